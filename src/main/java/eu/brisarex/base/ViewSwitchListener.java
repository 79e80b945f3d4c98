/*
 * Finishes a NavigableActivity adapter switch when the exit animation ends by applying the adapter
 * left in pendingAdapter.
 */
package eu.brisarex.base;

import android.view.animation.Animation;

import java.lang.ref.WeakReference;

public class ViewSwitchListener implements Animation.AnimationListener {

	protected WeakReference ownerRef;
	protected ItemAdapterBase pendingAdapter;

	public ViewSwitchListener(NavigableActivity parent) {
		ownerRef = new WeakReference(parent);
	}

	@Override
	public void onAnimationStart(Animation animation) {	}

	@Override
	public void onAnimationEnd(Animation animation) {
		NavigableActivity parent = (NavigableActivity)ownerRef.get();
		// The owner is held weakly and is cleared in onDestroy, so a callback after destruction
		// does nothing.
		if (parent == null) return;
		ItemAdapterBase adapter = pendingAdapter;
		pendingAdapter = null;
		parent.applyAdapter(adapter);
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

}
