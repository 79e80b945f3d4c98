/*
 * Passes a list item click to the activity's onItemClicked together with the adapter's item at
 * that position.
 */
package eu.brisarex.base;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final BaseActivity activity;

	ItemClickListener( BaseActivity activity) {
		this.activity = activity;
	}

    public void onItemClick( AdapterView parent, View view, int position, long id) {
		activity.onItemClicked( view, position, activity.adapter.getItem( position));
	}

}
