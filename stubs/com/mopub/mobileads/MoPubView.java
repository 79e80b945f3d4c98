// Stand-in for the MoPub ad library's banner view (the real library is not available): an empty
// view that never loads or shows an ad.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** Load an ad: there is none. */
	public void b() {
	}

	/** Release the view. */
	public void c() {
	}
}
