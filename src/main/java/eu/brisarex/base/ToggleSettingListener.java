/*
 * Flips one boolean preference when a row is tapped and keeps the row's label in step with it.
 * bindView shows the stored state and attaches the listener. onClick inverts and commits the
 * value, relabels the row, shows the on or off toast when its id is nonzero, and asks the current
 * activity to refresh.
 */
package eu.brisarex.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import eu.bl.common.R;
import eu.bl.common.graphics.ItemView;
import eu.bl.common.social.SocialManager;

public class ToggleSettingListener implements View.OnClickListener {

	protected String prefKey;
	protected boolean defaultValue;
	protected String onText, offText;
	protected int onMessageId, offMessageId;

	public ToggleSettingListener(String prefKey, boolean defaultValue, String onText, String offText, int onMessageId, int offMessageId){
		this.prefKey = prefKey;
		this.defaultValue = defaultValue;
		this.onText = onText;
		this.offText = offText;
		this.onMessageId = onMessageId;
		this.offMessageId = offMessageId;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance);
		boolean on = !prefs.getBoolean(prefKey, defaultValue);
		prefs.edit().putBoolean(prefKey, on).commit();
		String s = (on)? onText : offText;
		// A null label leaves the text unchanged; a non-null one requires the view to be an
		// ItemView.
		if (s != null) ((ItemView)v).setMainText0(s);
		int messageId = (on)? onMessageId : offMessageId;
		if (messageId != 0) SocialManager.instance.showResToast(messageId, null, R.style.Theme_ItemView_MessageToast, 0, false);
		ScreenApplication.instance.refreshActivity();
	}
	
	public void bindView(View v) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance);
		boolean on = prefs.getBoolean(prefKey, defaultValue);
		String s = (on)? onText : offText;
		if (s != null) ((ItemView)v).setMainText0(s);
		v.setOnClickListener(this);
	}

}
