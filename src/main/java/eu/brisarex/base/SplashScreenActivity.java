package eu.brisarex.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import eu.bl.common.R;

//
// The class responsible for showing a splash window
//
public class SplashScreenActivity extends Activity {

	Handler handler;
	SplashLoadTask loadTask;
	boolean resumed;

	//
	// The entry into the application
	// If it was not started yet, it prepares the data in separate thread 
	// and shows the splash layout in the meantime. After the program starts
	// the splash window redirects execution to the main one
	//
	public void onCreate( Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState);

		// When the app has already started, the splash is skipped. resumed is set so
		// launchNextScreen() passes its guard and finishes at once.
		if ( ScreenApplication.instance.isStarted()) {

			resumed = true;
			launchNextScreen();
		}
		else {
			// Stays true until onDestroy() clears it.
			ScreenApplication.instance.keepAlive = true;

			// Package names ending in ".landscape" get a full-screen splash.
			if ( ScreenApplication.instance.getPackageName().endsWith( ".landscape")) 
				getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView( R.layout.splashscreenlayout);
			setVolumeControlStream( AudioManager.STREAM_MUSIC);

			View fb = findViewById( R.id.facebook);
			if ( fb != null) {
				fb.setClickable( true);
				fb.setOnClickListener( new SplashClickListener( this));
			}

			// handler and loadTask are only created on this path. The other path finishes inside
			// onCreate(), so onResume() and onPause() never run for it.
			handler = new Handler(); 
			loadTask = new SplashLoadTask( this);
		}

	}

	// ----------------------------------------------------------------------------------------

	//
	// The method passes the activation to the main screen
	// Called from onCreate() or onResume()
	//
	public final void launchNextScreen() {

		// Both checks are needed. The splash forwards only while visible and after startup has
		// finished.
		if ( resumed && ScreenApplication.instance.isStarted()) {

			Intent newIntent = new Intent();
			Bundle bundle = this.getIntent().getExtras();
			Object extra = bundle != null? bundle.get( "intent") : null;
			// A forwarded intent is honoured only if it targets a BaseActivity of this package.
			// Otherwise the main activity opens.
			Intent intent = extra instanceof Intent && isRedirectTarget( (Intent)extra)? (Intent)extra : null;
			if ( intent == null)
				newIntent.setClass( this, ScreenApplication.instance.mainActivityClass);
			else {
				newIntent.setComponent( intent.getComponent());
				// Copies the original extras so the target gets its starting data.
				newIntent.putExtras( intent);
			}

			newIntent.putExtra( "time", SystemClock.uptimeMillis());
			newIntent.addFlags( Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

			startActivity( newIntent);
			finish();
		}

	}

	//
	// Only activities of this application that redirect to the splash window are continued
	//
	private boolean isRedirectTarget( Intent intent) {
		ComponentName cn = intent.getComponent();
		if ( cn == null || !getPackageName().equals( cn.getPackageName()))
			return false;
		try {
			// initialize=false loads the class without running its static initialisers.
			return BaseActivity.class.isAssignableFrom( Class.forName( cn.getClassName(), false, getClassLoader()));
		}
		catch ( Throwable t) {
			return false;
		}
	}


	public void onResume() {
		super.onResume();

		resumed = true;
		launchNextScreen();
		
		if ( !ScreenApplication.instance.isStarted()) {
			// The task is posted only while still pending. removeCallbacks() keeps repeated
			// resumes from posting it twice.
			if ( loadTask.getStatus() == AsyncTask.Status.PENDING) {
				handler.removeCallbacks( loadTask);
				handler.postDelayed( loadTask, 500);
			}
		}
	}

	// ----------------------------------------------------------------------------------------

	public void onPause() {
		resumed = false;
		// Stops a queued start while hidden. onResume() posts it again.
		handler.removeCallbacks( loadTask);
		super.onPause();
	}


	public void onDestroy() {
		loadTask = null;
		handler = null;

		View fb = findViewById( R.id.facebook);
		if ( fb != null) {
			fb.setOnClickListener( null);
		}

		// Pairs with the keepAlive = true set in onCreate().
		ScreenApplication.instance.keepAlive = false;

		super.onDestroy();
	}

}
