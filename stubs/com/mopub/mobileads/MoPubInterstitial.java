// Stand-in for the MoPub ad library's interstitial (the real library is not available): it never
// has an ad ready and never calls its listener.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
	public interface MoPubInterstitialListener {
		void a();

		void b();
	}

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	/** Sets the listener; it is never called. */
	public void a(MoPubInterstitialListener listener) {
	}

	/** Load an ad: there is none. */
	public void a() {
	}

	/** Is an ad ready: never. */
	public boolean b() {
		return false;
	}

	/** Show the ad: there is none. */
	public void c() {
	}

	public void d() {
	}

	public void e() {
	}

	public void f() {
	}

	/** Is an ad shown: never. */
	public boolean g() {
		return false;
	}

	public void j() {
	}
}
