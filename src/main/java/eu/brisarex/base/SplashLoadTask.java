/*
 * Runs startup loading for the splash screen. It checks the version on the main thread,
 * initializes modules in the background, then records the start time and opens the next screen
 * back on the main thread. run lets it be posted as a Runnable.
 */
package eu.brisarex.base;

import android.os.AsyncTask;
import android.os.SystemClock;

public class SplashLoadTask extends AsyncTask<Void, Void, Void> implements
		Runnable {
	final SplashScreenActivity splashActivity;
	protected long startTime;

	// Initialize with a reference to the splash screen activity
	public SplashLoadTask(SplashScreenActivity a) {
		splashActivity = a;
	}

	public void run() {
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		startTime = SystemClock.uptimeMillis();
		ScreenApplication.instance.checkVersionChanged();
		ScreenApplication.instance.appState |= 1;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ScreenApplication.instance.initModules();

		ScreenApplication.instance.appState |= 4;
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		finishLoading(v);
	}

	protected void finishLoading(Void v) {
		ScreenApplication a = ScreenApplication.instance;
		a.releaseModules();

		ScreenApplication.instance.appState |= 2;

		// startTime now holds the milliseconds elapsed since onPreExecute.
		startTime = SystemClock.uptimeMillis() - startTime;
		a.setStartedState((int) startTime);

		// Cleared before launching, so the activity no longer refers to this finished task.
		splashActivity.loadTask = null;

		splashActivity.launchNextScreen();
	}

}
