/*
 * Base class for list adapters. It keeps the context, returns null items and uses positions as
 * ids. onResume and onPause map to startObserving and stopObserving, which do nothing here.
 */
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
	 * @param lineStyle the theme attribute or style of the rows, 0 for none (the rows apply it)
	 */
	public ItemAdapterBase(Context context, int lineStyle) {
		this.context = context;
	}

	public Object getItem(int position) {
		// Subclasses that hold data override this; the base adapter holds none.
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void startObserving() {
	}

	public void stopObserving() {
	}

	public void onResume() {
		startObserving();
	}

	public void onPause() {
		stopObserving();
	}
}
