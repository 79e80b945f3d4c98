/*
 * Reacts to three system broadcasts registered by ScreenApplication.registerReceivers. Unlocking
 * the device resumes music through SoundManager.updateMusic, and screen off pauses it. A
 * connectivity change refreshes the app's networkConnected flag and, once appState is 7, requests
 * a social sync.
 */
package eu.brisarex.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.bl.common.social.SocialManager;

public final class ConnectivityReceiver extends BroadcastReceiver {

	final ScreenApplication app;

	protected ConnectivityReceiver(ScreenApplication app) {
		super();
		this.app = app;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_USER_PRESENT)) {
			SoundManager.updateMusic();
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			SoundManager.pauseMusic();
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as connected; no active network (null)
			// means offline.
			app.networkConnected = (ni != null && ni.isConnectedOrConnecting());
			if (app.appState == 7) SocialManager.syncIfNeeded();
		}
	}
}
