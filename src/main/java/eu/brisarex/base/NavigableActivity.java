/*
 * Keeps a back stack of list adapters for one list view and swaps them with optional animations.
 * pushAdapter stacks the current adapter, while popAdapter and the back key unwind the stack.
 * switchAdapter either applies the new adapter at once or, when an exit animation is set, plays it
 * and leaves the swap to ViewSwitchListener, which calls applyAdapter when the animation ends.
 */
package eu.brisarex.base;

import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class NavigableActivity extends BaseActivity {

	protected Animation enterAnimation, exitAnimation;
	protected float enterAnimationOffset, exitAnimationOffset;
	/**
	 * Holds the adapters shown before the current one, newest on top.
	 */
	protected Stack adapterHistory = new Stack();
	protected ViewSwitchListener animationListener = new ViewSwitchListener(this);

	public boolean pushAdapter(ItemAdapterBase adapter) {
		if (adapter == null) return false;
		if (this.adapter != null) adapterHistory.push(this.adapter);
		switchAdapter(adapter);
		return true;
	}

	public boolean popAdapter() {
		// With an empty history this switches to null and returns false, so onBackPressed falls
		// back to the default back handling.
		ItemAdapterBase adapter = (adapterHistory.isEmpty()? null : (ItemAdapterBase) adapterHistory.pop());
		switchAdapter(adapter);
		return adapter != null;
	}

	public void resetAdapter() {
		// Dropping the pending adapter first means an exit animation that ends later applies null
		// rather than a stale adapter.
		animationListener.pendingAdapter = null;
		adapterHistory.clear();
		applyAdapter(null);
	}

	@Override
	public void onBackPressed() {
		if (!popAdapter()) super.onBackPressed();
	}

	public boolean switchAdapter(ItemAdapterBase adapter) {
		if (this.adapter == adapter) return false;
		if (this.adapter != null) {
			onAdapterHidden(this.adapter);
			if (exitAnimation != null) {
				// The outgoing adapter is set on the list again before its exit animation runs;
				// the list stays disabled until applyAdapter re-enables it when the animation
				// ends.
				listView.setAdapter(this.adapter);
				runAnimation(exitAnimation, exitAnimationOffset, true);

				animationListener.pendingAdapter = adapter;
				listView.setEnabled(false);
				return true;
			}
		}
		applyAdapter(adapter);
		return true;
	}

	void applyAdapter(ItemAdapterBase adapter) {
		this.adapter = adapter;
		if (listView != null) {
			listView.setAdapter(this.adapter);
			listView.setEnabled(true);
			runAnimation(enterAnimation, enterAnimationOffset, false);
			onAdapterShown(this.adapter, false);
		}
	}

	public void onAdapterHidden(ItemAdapterBase adapter) {
		// empty
	}

	public void onAdapterShown(ItemAdapterBase adapter, boolean isPush) {
		// empty
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (enterAnimation != null) enterAnimation.setAnimationListener(null);
		if (exitAnimation != null) exitAnimation.setAnimationListener(null);
		animationListener.ownerRef = new WeakReference(null);
		super.onDestroy();
	}

	protected void runAnimation(Animation animation, float offset, boolean notify) {
		if (animation == null) return;
		// Listeners are cleared first so an earlier animation cannot trigger a second adapter
		// swap.
		if (enterAnimation != null) enterAnimation.setAnimationListener(null);
		if (exitAnimation != null) exitAnimation.setAnimationListener(null);
		listView.setLayoutAnimationListener(null);

		if (offset == 0) {
			listView.setAnimation(animation);
			if (notify) animation.setAnimationListener(animationListener); 
			animation.startNow();
		} else {
			// A nonzero offset becomes a per-child delay and its sign picks the order, so -0.1
			// gives a 0.1 delay in reverse order.
			LayoutAnimationController controller = new LayoutAnimationController(animation, (offset > 0)? offset : -offset);
			controller.setOrder((offset > 0)? LayoutAnimationController.ORDER_NORMAL : LayoutAnimationController.ORDER_REVERSE);
			listView.setLayoutAnimation(controller);
			controller.start();
			if (notify) listView.setLayoutAnimationListener(animationListener);
		}
	}

}
