/*
 * On a row click, closes the list dialog and passes the row position to the owning BaseActivity.
 * The position already excludes the title entry, because the adapter skips it.
 */
package eu.bl.common.dialog;

import android.view.View;
import android.widget.AdapterView;

import eu.brisarex.base.BaseActivity;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final ListDialog dialog;

	ListItemClickListener(ListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		dialog.dismiss();
		((BaseActivity) dialog.getOwnerActivity()).onDialogPrepared(dialog, Integer.valueOf(position));
	}
}
