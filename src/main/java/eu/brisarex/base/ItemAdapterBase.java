package eu.brisarex.base;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters. BaseActivity forwards onResume/onPause; adapters that follow data
 * override startObserving/stopObserving and call super.
 */
public abstract class ItemAdapterBase extends BaseAdapter {

	protected Context context;
	/**
	 * The theme attribute or style of the rows, 0 for none.
	 */
	protected int lineStyle;
	protected boolean observing;

	public ItemAdapterBase(Context context, int lineStyle) {
		this.context = context;
		this.lineStyle = lineStyle;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void startObserving() {
		observing = true;
	}

	public void stopObserving() {
		observing = false;
	}

	public void onResume() {
		startObserving();
	}

	public void onPause() {
		stopObserving();
	}
}
