// Stand-in for the MoPub ad library's install tracker (the real library is not available); does nothing.
package com.mopub.mobileads;

import android.content.Context;

public class MoPubConversionTracker {
	public void a(Context context) {
	}
}
