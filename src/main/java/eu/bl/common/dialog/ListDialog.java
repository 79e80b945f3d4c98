/*
 * A dialog that shows an ItemAdapter list and sends row clicks to ListItemClickListener. The first
 * string and the first image of the adapter's arrays go into the title line instead of the list.
 */
package eu.bl.common.dialog;

import android.content.Context;
import android.widget.ListView;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.bl.common.graphics.ItemView;

public class ListDialog extends BaseDialog
{
	protected ItemAdapter adapter;

	public ListDialog(Context context, int theme, int style, int layoutId, int textNameId, int imageNameId)
	{
		super(context, theme, style);

		setContentView(layoutId);

		ListView listView = (ListView) findViewById(android.R.id.list);
		// The row style comes from the Line attribute, resolved in the list view's own context.
		int itemStyle = ImageUtils.resolveStyle(listView.getContext(), R.attr.Line);
		adapter = new ItemAdapter(context, itemStyle, textNameId, imageNameId);
		if (listView != null)
		{
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ListItemClickListener(this));
		}

		// load initial string/image from array to title bar
		ItemView titleView = (ItemView) findViewById(R.id.titleLine);
		if (titleView != null)
		{
			if (adapter.texts != null && adapter.texts.length > 0)
				titleView.setMainText0(adapter.texts[0]);
			if (adapter.images != null && adapter.images.length > 0)
				titleView.setMainImage(adapter.images[0]);
		}
	}
}
