/*
 * Opens the Facebook address from the string resources when a splash view is clicked.
 */
package eu.brisarex.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import eu.bl.common.R;

/**
 * Opens the game's Facebook page from the splash screen. SocialManager may not exist yet, so the
 * address comes straight from the resources.
 */
public class SplashClickListener implements View.OnClickListener {

	protected SplashScreenActivity activity;

	public SplashClickListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		try {
			// The address is opened by whatever app handles ACTION_VIEW for it; with no such app
			// the click does nothing.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.facebook_url))));
		} catch (ActivityNotFoundException e) {
			// no browser
		}
	}
}
