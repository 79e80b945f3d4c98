/*
 * Backs a dialog list with a string array and a drawable id array. Entry 0 of each array belongs
 * to the title and the remaining entries become rows. getView shifts each position by one to skip
 * that entry, and it leaves the text or image null where an array is shorter. highlights uses the
 * same shifted indexing: a highlighted row is drawn highlighted and also reported as disabled.
 */
package eu.bl.common.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eu.brisarex.base.ImageUtils;
import eu.bl.common.graphics.ItemView;
import eu.bl.common.graphics.BitmapManager;

public final class ItemAdapter extends BaseAdapter
{
	protected Context context;

	protected int count;
	protected String[] texts;
	protected Bitmap[] images;
	protected boolean[] highlights;
	protected int itemStyle;

	public ItemAdapter(Context context, int itemStyle, int textNameId, int imageNameId)
	{
		this.context = context;
		this.itemStyle = itemStyle;

		texts = textNameId != 0 ? context.getResources().getStringArray(textNameId) : null;

		int[] resIds = ImageUtils.getDrawableIds(imageNameId);
		if (resIds != null)
		{
			images = new Bitmap[resIds.length];
			for (int i = 0, nCount = resIds.length; i < nCount; i++)
				images[i] = resIds[i] != 0 ? BitmapManager.instance.loadBitmap(resIds[i], 2, false) : null;
		}

		// The text array sets the size when present, otherwise the image array. One entry is
		// subtracted for the title, so five strings give four rows, and an empty or missing array
		// gives zero.
		count = texts != null ? texts.length : images != null ? images.length : 0;
		count = count > 0 ? count - 1 : 0;

		highlights = count > 0 ? new boolean[count + 1] : null;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Positions beyond the highlight array count as enabled; a highlighted row is disabled.
		return highlights == null || position + 1 >= highlights.length || !highlights[position + 1];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemView view = (ItemView) convertView;
		if (view == null)
			view = new ItemView(context, null, itemStyle);

		position++; // first array entry belongs to the title
		view.setMainText0(texts != null && position < texts.length ? texts[position] : null);
		view.setMainImage(images != null && position < images.length ? images[position] : null);
		view.setHighlight(highlights != null && position < highlights.length ? highlights[position] : false);
		return view;
	}

}
