/*
 * Lists the buddies of a SocialUserProgress as ItemView rows with name and picture, redrawing all
 * rows whenever the observed progress calls refresh.
 */
package eu.bl.common.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.ItemView;

public class FriendsListAdapter extends ItemAdapterBase implements ProgressListener {
	protected SocialUserProgress socialData;

	public FriendsListAdapter(Context context, SocialUserProgress target) {
		super(context, R.attr.SocialFriendsLine);
		socialData = target;
		notifyDataSetChanged();
	}

	/* listener methods */
	public void refresh() {
		notifyDataSetChanged();
	}

	/* observer methods */

	public void startObserving() {
		socialData.setObserver(this);
		super.startObserving();
	}

	public void stopObserving() {
		socialData.removeObserver(this);
		super.stopObserving();
	}

	/* ItemView methods */

	public int getCount() {
		return socialData.buddies.size();
	}

	public View getView(int index, View child, ViewGroup parent) {
		ItemView view = (ItemView)child;
		if (view == null) 
			view = new ItemView(context, null, R.attr.SocialFriendsLine);

		// Buddies are read by position straight from the shared list, so row count and content
		// follow its current size.
		UserEntry entry = (UserEntry)socialData.buddies.get(index);

		view.setMainText0(entry.displayName);
		view.setMainImage(entry.getImage());
		// The row shows whatever image the entry holds now; loadImage(false) is called afterwards
		// for the same entry.
		entry.loadImage(false);
		
		return view;
	}
}
