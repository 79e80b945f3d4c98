/*
 * Lists the social settings: the local user's name and email in the first two rows, then one row
 * per configured provider with its icon and a login or pick label. refreshLabels compares the
 * stored values with SocialManager's current state and notifies the list only when one changed;
 * getView copies the three arrays into the row.
 */
package eu.bl.common.social;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.brisarex.base.ItemAdapterBase;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

public class SocialSettingsAdapter extends ItemAdapterBase {
	protected String loginLabel;
	protected String pickLabel;
	protected String[] labels;
	protected String[] values;
	protected Bitmap[] icons;
	
	public SocialSettingsAdapter(Context context) {
		super(context, R.attr.SocialSettingsLine);

		Resources res = context.getResources();
		
		loginLabel = res.getString(R.string.word_login);
		pickLabel = res.getString(R.string.social_setting_pick);

		String[] providers = res.getStringArray(R.array.social_providers);
		// Two fixed rows come first, so provider i sits at row i + 2.
		labels = new String[providers.length + 2];
		values = new String[labels.length];
		icons = new Bitmap[labels.length];

		// Fixed settings
		labels[0] = res.getString(R.string.social_settings_name);
		labels[1] = res.getString(R.string.social_settings_email);
		icons[0] = SocialManager.instance.noUserImage;
		icons[1] = BitmapManager.instance.loadBitmap(R.drawable.sn_settings_email, 2, false);
		
		// Providers
		TypedArray icon_ids = res.obtainTypedArray(R.array.social_providers_images);
		for (int i = 0, count = providers.length; i < count; i++) {
			labels[i + 2] = providers[i];
			// Provider icons come from a parallel array resource; an entry without a resource
			// passes id 0 to loadBitmap.
			icons[i + 2] = BitmapManager.instance.loadBitmap(icon_ids.getResourceId(i, 0), 2, false);
		}
		// The TypedArray is recycled once all ids are read.
		icon_ids.recycle();
		refreshLabels();
	}
	
	public void refreshLabels() {
		UserEntry User = SocialManager.instance.localUser;
		
		boolean refresh = false;
		
		// A null value or different text marks the row as changed.
		if (values[0] == null || !values[0].contentEquals(User.displayName)) {
			values[0] = User.displayName;
			refresh = true;
		}
		if (values[1] == null || !values[1].contentEquals(User.emailAddress)) {
			values[1] = User.emailAddress;
			refresh = true;
		}
		for (int i = 0, count = labels.length - 2; i < count; i++) {
			String state = SocialManager.instance.isProviderConnected(i) ? pickLabel : loginLabel;
			// Reference comparison is enough because a provider value is only ever one of the two
			// label fields assigned here.
			if (values[i + 2] != state) {
				values[i + 2] = state;
				refresh = true;
			}
		}
		
		// The list is notified only when at least one row changed.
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
			view = new ItemView(context, null, R.attr.SocialSettingsLine);

		view.setMainImage(icons[index]);
		view.setMainText0(labels[index]);
		view.setMinor1Text0(values[index]);
		
		return view;
	}
}
