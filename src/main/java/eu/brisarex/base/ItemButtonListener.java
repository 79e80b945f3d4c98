/*
 * Forwards a button click to the activity with the view's index in its clickableViews list,
 * matched by identity, or -1 when it is absent.
 */
package eu.brisarex.base;

import android.view.View;

class ItemButtonListener implements View.OnClickListener {
	
	final BaseActivity activity;
	
	ItemButtonListener( BaseActivity activity) {
		this.activity = activity;
	}
		
	public void onClick( View v) {
		
		int i = -1;
		for ( int j = 0, len = activity.clickableViews.size(); j < len; j++) {
			if ( activity.clickableViews.get( j) == v) {
				i = j;
				break;
			}	
		}
		activity.onButtonClicked( v, i);
	}
}
