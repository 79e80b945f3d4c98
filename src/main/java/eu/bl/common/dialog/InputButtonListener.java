/*
 * Routes clicks from both input dialog buttons to the dialog: SocialButton0 maps to 0 and any
 * other view to 1.
 */
package eu.bl.common.dialog;

import android.view.View;

import eu.bl.common.R;

class InputButtonListener implements View.OnClickListener
{
	final InputDialog dialog;

	InputButtonListener(InputDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.onButtonClicked(v.getId() == R.id.SocialButton0 ? 0 : 1);
	}
}
