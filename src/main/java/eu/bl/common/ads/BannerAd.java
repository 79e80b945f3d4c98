package eu.bl.common.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;

import java.lang.ref.WeakReference;

//
// A class for showing advertisements at the bottom of the screen
//
public class BannerAd extends Handler {
	
	protected boolean active = true;
	static protected long lastShownTime = 0;

	protected WeakReference activityRef;
	protected WeakReference adViewRef;

	//
	// Prepare advertisement for the activity - remember the activity and add the ad to its content
	// Called from BaseActivity.onContentChanged()
	//
	public final boolean attach( Activity owner) {

		// adViewRef is set only by a subclass's addAdTo(), so attaching again is a no-op until
		// detach() clears it.
		if ( adViewRef != null)		// Already attached
			return false;

		activityRef = new WeakReference( owner);
		boolean attached = false;

		// The ad goes into the first child of the content frame, the root of the layout given to
		// setContentView(). An empty content frame gets no ad and returns false.
		View content = owner.findViewById( android.R.id.content);
		if ( content instanceof ViewGroup && ((ViewGroup)content).getChildCount() != 0) {
			attached = addAdTo( (ViewGroup)((ViewGroup)content).getChildAt( 0));
		}

		return attached;
	}

	//
	// Creates the ad view and adds it to the content view; overridden by subclasses
	//
	protected boolean addAdTo( ViewGroup contentView) {
		return false;
		}

	//
	// Placing the BannerAd on screen
	//
	protected void layoutAd( ViewGroup contentView, View adView) {

		// Position the advertisement at the bottom right corner 

		adView.setId( R.id.ad);
		// The view must be added before getLayoutParams(): addView() gives it the parent's own
		// LayoutParams type, which the casts below rely on.
		contentView.addView( adView);
		ViewGroup.LayoutParams adl = adView.getLayoutParams();
		if ( contentView instanceof RelativeLayout) {
			((RelativeLayout.LayoutParams)adl).addRule( RelativeLayout.ALIGN_PARENT_BOTTOM);
			((RelativeLayout.LayoutParams)adl).addRule( RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else if ( contentView instanceof LinearLayout) {
			((LinearLayout.LayoutParams)adl).gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}

		// The banner is 320x50 dp in pixels. At density 1.5 that is 480x75.
		float scale = ScreenApplication.instance.getResources().getDisplayMetrics().density;
		adl.width = (int)(320.0f * scale);
		adl.height = (int)(50.0f * scale);
	}

	//
	// To clear the viewhierarchy of the ad for releasing some memory
	// Called from BaseActivity.prepareContentView()
    //
	public void clearAd() {

		Activity owner = null;
		if ( activityRef != null)
			owner = (Activity)activityRef.get();
		if ( owner != null) {

			// May be null when the current layout has no ad view. It is passed to clearView() as
			// is.
			View adView = owner.findViewById( R.id.ad);
			clearView( adView);
		}
	}

	//
	// Clears the viewhiererachy of any advertisement view for releasing memory
	// Called from clearAd() and detach()
    //
	public void clearView( View av) {
		ImageUtils.releaseBitmaps( av);
		ImageUtils.unbindView( av);
	}


	//
	// Release the ad- stop the management of it and release some memory for garbage collector
	// Called from BaseActivity.onDestroy()
    //
	public void detach() {

		if ( adViewRef != null) {
			View adView = (View)adViewRef.get();
			if ( adView != null) {
				// Only a ViewGroup parent can remove the view, so any other parent leaves it in
				// place.
				if ( adView.getParent() instanceof ViewGroup)
					((ViewGroup)adView.getParent()).removeView( adView);
				clearView( adView);
			}
		}
		// Both are cleared even when the view was already collected, so attach() can run again
		// later.
		adViewRef = null;
		activityRef = null;
	}

	//
	// Simple active/inactive control
	// Called from BaseActivity.onPause() resp. onResume()
    //
	public void pause() {
		active = false;
	}

	public void resume() {
		active = true;
	}

}
