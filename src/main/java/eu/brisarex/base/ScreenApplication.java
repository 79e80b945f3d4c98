/*
 * Acts as an application-wide hub reachable through the static instance. It tracks the current
 * activity and per-activity visit counts, and it keeps a network flag that ConnectivityReceiver
 * updates. It reference-counts receiver registration, and isActive is true while that count is
 * positive or keepAlive is set. checkVersionChanged initializes ImageUtils, SoundManager,
 * SocialManager and ProgressManager and records the installed version; initModules and
 * releaseModules then load and release shared resources. setStartedState marks startup done and
 * sets appState to 7, the value ConnectivityReceiver checks before syncing.
 */
package eu.brisarex.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.mopub.mobileads.MoPubConversionTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import eu.bl.common.ads.BannerAd;
import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.FontStyle;
import eu.bl.common.placeholder.Placeholder;
import eu.bl.common.social.SocialManager;

public class ScreenApplication extends Application {

	public static ScreenApplication instance = null;

	public float versionNumber;
	public ArrayList modules = null;
	protected boolean keepAlive;
	protected int usageCount;
	protected byte[] cachedData = null;

	protected ConnectivityReceiver connectivityReceiver = null;
	boolean networkConnected;

	public Class mainActivityClass = null;
	public Class settingsActivityClass = null;
	public int dialogTheme = 0;
	public String bannerAdUnitId = null, interstitialAdUnitId = null;
	protected Class bannerAdClass = null;
	public String trackingId = null, storeName = null;
	protected String marketUrl = null, adsKey = null;
	public WeakReference currentActivityRef;
	protected HashMap activityCounts = null;

	public Placeholder placeholder = null;
	public FontStyle glyphFont = null, gameFont = null, descFont = null, logoFont = null;

	public int stateBufferSize = 16384;
	public int sessionCount = 0, appState = 0, christmasMode = 0;
	public boolean debugMode = false;

	public ScreenApplication() {
		super();
		instance = this;
		modules = new ArrayList();
		// -1 means not started; isStarted turns true once setStartedState stores a value of 0 or
		// more.
		startedState = -1;
	}

	public final void trackActivity(Activity activity) {
		// Only a change of foreground activity is counted, so resuming the same activity again
		// does not raise its count.
		if (activity != null && (currentActivityRef == null || currentActivityRef.get() != activity)) {
			String name = activity.getClass().getName();
			Integer count = (Integer) activityCounts.get(name);
			activityCounts.put(name, (count == null)? 1 : count.intValue() + 1);
			currentActivityRef = new WeakReference(activity);
		}
	}

	public final String activityReport() {
		if (activityCounts == null) return ""; else {
			String r = "", s;
			for (Object o : activityCounts.entrySet()) {
				s = (String)((Map.Entry)o).getKey();
				// The package prefix and the word Activity are stripped, so eu.x.MainActivity seen
				// 3 times adds Main3; to the report; HashMap order is not fixed.
				s = s.substring(s.lastIndexOf('.') + 1).replace("Activity", "");
				r += s + ((Map.Entry)o).getValue() + ";";
			}
			return r;
		}
	}

	public final String deviceInfo() {
		// Memory is reported in MiB, so a 268435456-byte heap limit prints as 256.
		return Build.MODEL + ":" + Build.VERSION.RELEASE + "/" + (Runtime.getRuntime().maxMemory() / 1048576L) + ";";
	}

	@Override
	public void onCreate() {
		ApplicationInfo appInfo = getApplicationInfo();
		// The application theme from the manifest is set on this context before super.onCreate
		// runs.
		if (appInfo.theme != 0) setTheme(appInfo.theme);

		super.onCreate();
		deviceInfo();
		activityCounts = new HashMap();
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		networkConnected = (ni != null && ni.isConnectedOrConnecting());

		com.a.a.f.a(true);
	}

	public boolean isNetworkAvailable() {
		return networkConnected && isActive();
	}

	public Handler createHandler(Activity activity) {
		// A plain Handler is returned when ads are disabled. It is also returned when bannerAdClass
		// cannot be instantiated, is not a BannerAd, or attach throws.
		if (ImageUtils.adsDisabled) return new Handler();
		try {
			BannerAd ba = (BannerAd)bannerAdClass.newInstance();
			ba.attach(activity);
			return ba;
		} catch (Throwable e) {
			return new Handler();
		}
	}

	public boolean isActive() {
		return (keepAlive || usageCount > 0);
	}

	protected void registerReceivers() {
		// Only the first registration, when the count goes from 0 to 1, creates and registers the
		// receiver, resets the social error count and requests a sync; each call must later be
		// matched by unregisterReceivers.
		if (usageCount++ <= 0) {
			connectivityReceiver = new ConnectivityReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
			SocialManager.instance.errorCount = 0;
			SocialManager.syncIfNeeded();
		}
	}

	protected void unregisterReceivers() {
		// The receiver is unregistered when the last holder releases it.
		if (--usageCount <= 0) {
			if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}

	public void refreshActivity() {
		SoundManager.resumeMusic();
		// Depends on trackActivity having run, since currentActivityRef is read without a null
		// check.
		Activity activity = (Activity)currentActivityRef.get();
		if (activity instanceof BaseActivity) ((BaseActivity)activity).refresh();
	}

	public Drawable getActivityBackground(Activity activity) {
		return null;
	}

	public Drawable getDialogBackground(Dialog dlg) {
		return null;
	}

	protected int startedState;

	public final boolean isStarted() {
		return startedState >= 0;
	}

	public boolean checkVersionChanged() {
		boolean changed = false;

		try {
			String id = ScreenApplication.instance.getPackageName();
			// A package name ending in .xmas turns on christmasMode.
			if (id.endsWith(".xmas")) christmasMode = 1;

			if (!ScreenApplication.instance.getSharedPreferences("mopubSettings", 0).getBoolean(id + " tracked", false))
				new MoPubConversionTracker().a(this); 
		} catch (Throwable e2) { }

		synchronized (this){
			ImageUtils.initialize();
			SoundManager.initialize();
			SocialManager.ensureInstance();
			ProgressManager.init();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		// The stored default of 0 differs from any real version, so a fresh install reports a
		// change; if the package lookup fails, 1.00 is used.
		String oldVersion = prefs.getString("version", "0"), newVersion = "1.00";
		try {
			newVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Throwable e1) { }
		changed = !oldVersion.equals(newVersion);
		if (changed) {
			prefs.edit().putString("version", newVersion).commit();
		}
		// The version name must parse as a float, so 1.05 gives 1.05f, while a name like 1.0.5
		// throws NumberFormatException.
		versionNumber = Float.parseFloat(newVersion);
		return changed;
	}

	public void initModules() {
		modules.add(new BitmapManager());
		ImageUtils.loadResources();
		SocialManager.instance.loadResources();
	}

	public void releaseModules() {
		ProgressManager.resume();
		BitmapManager.instance.release();
		SocialManager.instance.refresh2();
	}

	public final void setStartedState(int value) {
		startedState = value;
		appState = 7;
	}

	// only intents carrying FLAG_ACTIVITY_NEW_TASK are started from the application context
	@Override
	public void startActivity(Intent intent) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
			super.startActivity(intent);
	}

}
