/*
 * Builds a fixed three-row menu for a friend's profile: row 0 adds or removes the friendship, row
 * 1 offers achievements or a recommendation next to the progress summary, and row 2 opens the
 * friends list with the buddy count. refresh compares the current SocialUserProgress state with
 * cached labels, values and icons and calls notifyDataSetChanged only when something differs;
 * getView copies those arrays into the row.
 */
package eu.bl.common.social;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

public class FriendSummaryAdapter extends ItemAdapterBase implements ProgressListener {
	protected SocialUserProgress socialData;
	protected String[] labels;
	protected String[] values;
	protected Bitmap[] icons;
	protected int friendCount;
	protected boolean connected;

	protected Bitmap removeIcon;
	protected Bitmap addIcon;
	protected Bitmap recommendIcon;
	protected Bitmap achievementsIcon;

	public FriendSummaryAdapter(Context context, SocialUserProgress target) {
		super(context, R.attr.SocialFriendLine);

		socialData = target;

		addIcon = BitmapManager.getScaledBitmap(R.drawable.sn_friend_add, 1);
		removeIcon = BitmapManager.getScaledBitmap(R.drawable.sn_friend_remove, 1);
		achievementsIcon = BitmapManager.getScaledBitmap(R.drawable.sn_friend_achievements, 1);
		recommendIcon = BitmapManager.getScaledBitmap(R.drawable.sn_friend_recommend, 1);

		labels = new String[3];
		values = new String[labels.length];
		icons = new Bitmap[labels.length];
		// -1 never equals a list size, so the first refresh always fills the friend count.
		friendCount = -1;
		// Placeholder summary; labels[1] and icons[1] stay null until a summary differing from it
		// arrives.
		values[1] = "-";

		// Starting from the opposite of the current friendship state makes the first refresh set
		// row 0's label and icon.
		connected = !socialData.isFriend(); // Force initial update
		
		Resources res = this.context.getResources();

		// Fix menu options
		labels[2] = res.getString(R.string.social_friends);
		icons[2] = BitmapManager.getScaledBitmap(R.drawable.sn_friend_list, 1);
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
	
	/* ItemAdapterBase methods */

	public void refresh() {
		Resources res = context.getResources();
		boolean refresh = false;
		
		// Update friendship status
		boolean friend = socialData.isFriend();
		if (connected != friend) {
			connected = friend;
			labels[0] = res.getString(friend ? R.string.social_friend_remove : R.string.social_friend_add);
			icons[0] = friend ? removeIcon : addIcon;
			refresh = true;
		}

		// Update achievement progress
		String summary = socialData.buildSummary(true);
		boolean achieving = socialData.highlighted;
		// Strings are compared by reference first, then by content; a null on only one side counts
		// as a change, two nulls as none.
		if (summary != values[1] && (summary == null || values[1] == null || !values[1].contentEquals(summary))) {
			// Whether the row offers achievements or a recommendation follows the highlighted flag
			// read alongside the summary.
			labels[1] = res.getString(achieving ? R.string.social_achievements : R.string.social_friend_recommend);
			icons[1] = achieving ? achievementsIcon : recommendIcon;
			values[1] = summary;
			refresh = true;
		}

		// Update buddy list entry
		if (friendCount != socialData.buddies.size()) {
			friendCount = socialData.buddies.size();
			values[2] = String.valueOf(friendCount);
			refresh = true;
		}

		// One notification covers all three rows, and none is sent when nothing changed.
		if (refresh)
			notifyDataSetChanged();
	}

	/* ItemView methods */

	public int getCount() {
		return labels.length;
	}

	public View getView(int index, View child, ViewGroup parent) {
		ItemView view = (ItemView)child;
		if (view == null) 
			view = new ItemView(context, null, R.attr.SocialFriendLine);

		view.setMainImage(icons[index]);
		view.setMainText0(labels[index]);
		view.setMinor1Text1(values[index]);
		
		return view;
	}
}
