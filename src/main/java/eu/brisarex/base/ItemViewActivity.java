/*
 * Shows a list activity filled from a resource array named by an intent extra, fades the list in
 * on each start, and opens the clicked row's subtitle as a link when a network is available.
 */
package eu.brisarex.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.view.animation.AlphaAnimation;

import eu.bl.common.R;

public class ItemViewActivity extends BaseActivity {

	protected void onCreate( Bundle savedInstanceState) {
	
		if ( redirectToSplash( savedInstanceState))
			return;
		if ( handler == null)
			handler = ScreenApplication.instance.createHandler( this);

		int arrayResId = getIntExtra( "eu.bl.default", 0);
		if ( adapter == null && arrayResId != 0)
			adapter = new ResourceItemAdapter( this, arrayResId);

		setContentView( R.layout.listlayout);
		super.onCreate( savedInstanceState);
	}

	public void onStart() {
		super.onStart();
		
        AlphaAnimation a = new AlphaAnimation(0, 1);
		a.setDuration(850);
		listView.setAnimation( a);
		a.start();

	}

	protected void onItemClicked( View v, int position, Object entry) {
		// The cast expects a ResourceItemAdapter, which both this class and AboutActivity install.
		String[] subtitles = ((ResourceItemAdapter)adapter).subtitles;
		if ( subtitles != null &&  position < subtitles.length && ScreenApplication.instance.isNetworkAvailable()) {
			String data = subtitles[ position];
			// Rows with a null or empty subtitle are plain text and do nothing; a failure to start
			// the activity, such as no app for the link, is ignored.
			if ( data != null && data.length() != 0) {
				
				Intent il=new Intent( Intent.ACTION_VIEW, Uri.parse( data));
				il.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				il.addCategory( Intent.CATEGORY_BROWSABLE);
				il.putExtra( Browser.EXTRA_APPLICATION_ID, getPackageName());
				try {
					startActivity( il);
				}
				catch ( Throwable t) {
				}
			}
		}
	}

}
