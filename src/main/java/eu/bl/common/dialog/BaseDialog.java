/*
 * A dialog base that picks a window style, hides the title bar and, once a layout is set, restyles
 * it through the application's shared helpers. Subclasses call setContentView in their
 * constructors, so this styling runs before their own view lookups. The focused flag follows
 * window focus and is cleared in dismiss, so it reads false once the dialog is closed.
 */
package eu.bl.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.DrawableWrapper;

public class BaseDialog extends Dialog
{
	protected boolean focused;
	public int theme;

	public BaseDialog(Context context, int theme, int style)
	{
		// A style of 0 means none was given, so the application-wide dialog theme is used.
		super(context, style != 0 ? style : ScreenApplication.instance.dialogTheme);
		this.theme = theme;

		// Window features must be requested before any content is set, so this has to stay ahead
		// of the subclasses' setContentView calls.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);

		final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (content != null)
		{
			if (content.getParent() instanceof View && ((View) (content.getParent())).getBackground() instanceof NinePatchDrawable)
				((View) (content.getParent())).setBackgroundDrawable(new DrawableWrapper(((View) (content.getParent())).getBackground()));

			if (content.getChildCount() > 0)
			{
				View child = content.getChildAt(0);

				ImageUtils.styleView(child);
				// The application background is applied only where the layout's root view has none
				// of its own.
				if (child.getBackground() == null)
				{
					Drawable background = ScreenApplication.instance.getDialogBackground(this);
					if (background != null)
						child.setBackgroundDrawable(background);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		this.focused = hasFocus;
	}

	@Override
	public void dismiss()
	{
		this.focused = false;
		super.dismiss();
	}
}
