/*
 * Lists the connected social providers with a check box each and posts a message to the chosen
 * ones. Each provider has a bit field in states: bit 1 is set by refreshChecks when SocialManager
 * reports it connected, bit 2 is the check, set for all at the start and toggled by clicks. Only
 * connected providers get rows, so getItemId maps row positions to provider indices, and getView
 * and onItemClick both rely on that mapping.
 */
package eu.bl.common.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import eu.bl.common.R;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

public final class ProviderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	protected Context context;
	protected Bitmap checkedIcon;
	protected Bitmap emptyIcon;
	protected String[] names;
	protected int[] states;
	protected int connectedCount;

	public ProviderAdapter(Context context) {
		this.context = context;
		checkedIcon = BitmapManager.instance.loadBitmap(R.drawable.sn_checkbox_checked, 2, false);
		emptyIcon = BitmapManager.instance.loadBitmap(R.drawable.sn_checkbox_empty, 2, false);
		names = context.getResources().getStringArray(R.array.social_providers);
		states = new int[names.length];
		for (int i = 0, count = states.length; i < count; i++) {
			states[i] |= 2; // Default check state
		}
	}
	
	/** Refresh the icon state to match the provider state in the social manager. */
	public void refreshChecks() {
		connectedCount = 0;
		for (int i = 0, count = states.length; i < count; i++) {
			if (SocialManager.instance.isProviderConnected(i)) {
				states[i] |= 1;
				connectedCount++;
			}
			else
				states[i] &= ~1;
		}
		notifyDataSetChanged();
	}
	
	/** Post the given message to a set of providers. */
	public void postMessage(String message) {
		// Mask 3 covers both the connected and the checked bit.
		SocialManager.instance.sendMessageToProviders(states, 3, message);
	}

	/* BaseAdapter -- member methods */

	public int getCount() {
		// Zero until refreshChecks has run, so the list stays empty before that.
		return connectedCount;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int index) {
		int count = states.length;
		int i = -1;
		// Find the index-th connected provider
		do {
			i++;
			while (i < count && (states[i] & 1) == 0)
				i++;
		} while (--index >= 0 && i < count);
		return i >= count ? -1 : i;
	}

	public View getView(int index, View child, ViewGroup parent) {
		ItemView view = (ItemView)child;
		if (view == null)
			view = new ItemView(context, null, R.attr.SocialProviderLine);

		int item = (int)getItemId(index);
		view.setMainText0(item != -1 ? names[item] : null);
		view.setMainImage(item != -1 && (states[item] & 2) != 0 ? checkedIcon : emptyIcon);
		return view;
	}

	/* AdapterView.OnItemClickListener -- member methods */

	public void onItemClick(AdapterView parent, View child, int index, long id) {
		// The id is the provider index from getItemId, so a click toggles that provider's check
		// bit.
		states[(int)id] ^= 2;
		notifyDataSetChanged();
	}
}
