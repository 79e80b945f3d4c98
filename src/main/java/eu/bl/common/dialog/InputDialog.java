/*
 * A text-entry dialog. The constructor sets up the field according to inputType, takes the title
 * and button labels from string resources, and attaches one listener to both buttons. Clicking
 * button 0 reads the field into text, dismisses the dialog and reports to the owning activity.
 * Button 1 only dismisses it. The owner must be a BaseActivity, because the result is passed
 * through a cast to that type.
 */
package eu.bl.common.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import eu.bl.common.R;
import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.ItemView;
import eu.bl.common.graphics.BitmapManager;

public class InputDialog extends BaseDialog
{
	public String text;
	public int inputType;

	public InputDialog(Context context, int theme, int inputType, int titleId, int buttonId0, int buttonId1)
	{
		super(context, theme, 0);

		this.inputType = inputType;

		setContentView(R.layout.inputdialog);

		EditText editText = (EditText) findViewById(R.id.editText);
		// 12 px scaled by BitmapManager.scale. For example, a scale of 1.5 gives 18 px.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * BitmapManager.scale);
		editText.setTypeface(ScreenApplication.instance.gameFont.typeface);
		editText.setTextColor(ImageUtils.colors[8]);
		// inputType 1 selects the email keyboard; types 0 and 1 are single-line, and type 2 gives
		// a field of three to five lines.
		if (inputType == 1)
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editText.setSingleLine(inputType == 0 || inputType == 1);
		if (inputType == 2)
		{
			editText.setMinLines(3);
			editText.setMaxLines(5);
		}

		final Resources res = context.getResources();
		((ItemView) findViewById(R.id.titleLine)).setMainText0(res.getString(titleId));

		View.OnClickListener listener = new InputButtonListener(this);
		ItemView buttonView = (ItemView) findViewById(R.id.SocialButton0);
		// A button id of 0 keeps whatever label the layout already has.
		if (buttonId0 != 0)
			buttonView.setMainText0(res.getString(buttonId0));
		buttonView.setOnClickListener(listener);
		
		buttonView = (ItemView) findViewById(R.id.SocialButton1);
		if (buttonId1 != 0)
			buttonView.setMainText0(res.getString(buttonId1));
		buttonView.setOnClickListener(listener);
	}

	protected boolean readInput()
	{
		EditText editText = (EditText) findViewById(R.id.editText);
		if (editText != null)
			text = editText.getText().toString();
		// If the field is missing, text keeps its earlier value, and a null value becomes an empty
		// string, so text is never null after this returns.
		if (text == null)
			text = "";

		return true;
	}

	public void onButtonClicked(int btn)
	{
		// A subclass whose readInput returns false keeps the dialog open on button 0; button 1
		// skips reading entirely.
		if (btn != 0 || readInput())
		{
			dismiss();

			if (btn == 0)
				((BaseActivity) getOwnerActivity()).onDialogPrepared(this, null);
		}
	}

	public void setText(String text)
	{
		EditText editText = (EditText) findViewById(R.id.editText);
		if (editText != null)
			editText.setText(text);
		this.text = text;
	}
}
