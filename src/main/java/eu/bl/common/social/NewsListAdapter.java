/*
 * Shows each shared news item as a row with its title, message and image, and reuses the row view
 * passed in when there is one.
 */
package eu.bl.common.social;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.ItemView;

import java.util.ArrayList;

/**
 * Shares SocialManager.instance.newsItems by reference, so rows follow changes to that list. Every
 * item is cast to ToastImageLoader.
 */
public class NewsListAdapter extends ItemAdapterBase {
	ArrayList items;

	public NewsListAdapter(Context context) {
		super(context, R.attr.SocialAchievementLine);

		items = SocialManager.instance.newsItems;
		// count is read once, so items added to the shared list during this loop get no image load
		// here.
		for (int i = 0, count = items.size(); i < count; ++i) {
			ToastImageLoader toast = (ToastImageLoader)items.get(i);
			// Starts every item's image load when the adapter is built.
			toast.loadImage();
		}
	}
 
	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		// An index past the end returns null instead of throwing.
		return index < items.size() ? items.get(index) : null;
	}

	public View getView(int index, View child, ViewGroup parent) {
		// A recycled row is cast to ItemView, so a child view of any other type throws
		// ClassCastException.
		ItemView view = (ItemView)child;
		if (view == null) 
			view = new ItemView(context, null, R.attr.SocialAchievementLine);

		ToastImageLoader toast = (ToastImageLoader)items.get(index);
		view.setMainText0(toast.title);
		view.setMinor1Text0(toast.message);
		// Items without their own image fall back to the shared news image.
		view.setMainImage(toast.image != null ? toast.image : SocialManager.instance.newsImage);
		
		return view;
	}
}
