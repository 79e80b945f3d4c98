/*
 * Builds list rows from a typed array resource whose first four entries name a title string array,
 * an array of per-row resource ids, an array of icon drawables and a subtitle string array; any of
 * these may be 0. Each row is an ItemView styled with its id, labelled with its title and showing
 * its preloaded bitmap.
 */
package eu.brisarex.base;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import eu.bl.common.R;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.ItemView;

public class ResourceItemAdapter extends ItemAdapterBase {
	protected String[] titles;
	protected int[] iconResIds;
	protected int defaultIconRes;
	protected Bitmap[] icons;
	protected String[] subtitles;
	
	protected int itemCount;

	public ResourceItemAdapter(Context context, int arrayResId) {
		super(context, 0);
		Resources rs = context.getResources();

		// read data
		TypedArray array = rs.obtainTypedArray(arrayResId);
		int resId = array.getResourceId(0, 0);
		if (resId != 0) titles = rs.getStringArray(resId);
		resId = array.getResourceId(1, 0);
		if (resId != 0) {
			TypedArray idArray = rs.obtainTypedArray(resId);
			int n = idArray.length();
			if (n > 0) {
				iconResIds = new int[n];
				for (int i = 0; i < n; i++) iconResIds[i] = idArray.getResourceId(i, 0);
				// The last id doubles as the fallback for rows past the end of this array.
				defaultIconRes = iconResIds[iconResIds.length - 1];
			}
			idArray.recycle();
		}
		resId = array.getResourceId(2, 0);
		if (resId != 0) {
			TypedArray iconArray = rs.obtainTypedArray(resId);
			int n = iconArray.length();
			if (n > 0) {
				icons = new Bitmap[n];
				for (int i = 0; i < n; i++) 
					icons[i] = BitmapManager.instance.loadBitmap(iconArray.getResourceId(i, 0), 2, false);
			}
			iconArray.recycle();
		}
		resId = array.getResourceId(3, 0);
		if (resId != 0) subtitles = rs.getStringArray(resId);
		array.recycle();

		// apply data
		itemCount = 0;
		// The row count is the longer of titles and icons, so 5 titles and 3 icons give 5 rows,
		// the last two with no image.
		if (titles != null && titles.length > itemCount) itemCount = titles.length;
		if (icons != null && icons.length > itemCount) itemCount = icons.length;	
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView iv = (ItemView) convertView;
		if (iv == null) iv = new ItemView(context, null, R.style.Theme_ItemView_ImageToast_Long);
		// Recycled views are restyled on every bind, so each field is set even when its value is
		// null.
		iv.applyStyle((iconResIds == null || position >= iconResIds.length)? defaultIconRes : iconResIds[position]);
		iv.setMainText0((titles == null || position >= titles.length)? null : titles[position]);
		iv.setMainImage((icons == null || position >= icons.length)? null : icons[position]);
		return iv;
	}
}
