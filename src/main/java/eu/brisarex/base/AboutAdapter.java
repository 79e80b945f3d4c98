/*
 * Extends the resource-driven item list with store rows: when an installer is identified, it grows
 * the titles, subtitles, icons and icon-style arrays by two or three entries, copies the old
 * entries and fills the tail with rate, more-apps and optional appwall rows. The subtitles hold
 * the link strings that ItemViewActivity opens on click.
 */
package eu.brisarex.base;

import android.content.Context;
import android.graphics.Bitmap;

import eu.bl.common.R;
import eu.bl.common.graphics.BitmapManager;

//
// The adapter of the About list; adds the market rows to the resource-given items
//
public class AboutAdapter extends ResourceItemAdapter {

	//
	// Creates AboutAdapter for the layout
	//
	public AboutAdapter( Context context, int resourceId) {
		super( context, resourceId);
		{
			int installerType = AboutActivity.getInstallerType();

			if ( installerType != AboutActivity.NOINSTALLER) {	// Only when an installer was identified

				boolean appwall = installerType == AboutActivity.MARKETINSTALLER 
									&& ScreenApplication.instance.adsKey != null
									&& ScreenApplication.instance.isNetworkAvailable();
					
				// Example: with itemCount 5 and an appwall, itemCount becomes 8; rate goes to
				// index 6, more-apps to 7 and the appwall to 5.
				itemCount += 2 + (appwall?1:0);
				
				
				// Add extra rows into the array

				String[] titles1 = titles;
				titles = new String[itemCount];
				for ( int j = 0, len = titles1.length; j < len; j++) {
					titles[ j] = titles1[ j];
				}
				int i = itemCount - 2;
				titles[ i++] = context.getString( R.string.about_market_rate);
				titles[ i++] = context.getString( R.string.about_market_others);

				String[] subtitles1 = subtitles;
				subtitles = new String[itemCount];
				for ( int j = 0, len = subtitles1.length; j < len; j++) {
					subtitles[ j] = subtitles1[ j];
				}
				
				int i1 = itemCount - 2;
				subtitles[ i1++] = AboutActivity.getMarketUrl( installerType);
				subtitles[ i1++] = AboutActivity.getMoreAppsUrl( installerType);
				
				Bitmap[] icons1 = icons; 
				icons = new Bitmap[itemCount];
				for ( int j = 0, len = icons1.length; j < len; j++) {
					icons[ j] = icons1[ j];
				}
				int i2 = itemCount - 2;
				icons[ i2++] = BitmapManager.instance.loadBitmap( R.drawable.about_rate, 2, false);
				icons[ i2++] = BitmapManager.instance.loadBitmap( R.drawable.about_market, 2, false);

				int[] iconResIds1 = iconResIds;
				iconResIds = new int[ itemCount];
				// The loop reaches only itemCount-1 slots, and the last two are overwritten just
				// below; slots past the old array get defaultIconRes.
				for ( int k = 0, len = itemCount - 1; k < len; k ++)
					iconResIds[ k] = k < iconResIds1.length? iconResIds1[ k] : defaultIconRes;
				iconResIds[ itemCount - 2] = R.style.Theme_ItemView_AboutLine_ImageBack;
				iconResIds[ itemCount - 1] = R.style.Theme_ItemView_AboutLine_ImageBack;

				// The appwall row takes the slot just before the two store rows, with the ads key
				// as its subtitle.
				if ( appwall) {
					titles[ itemCount - 3] = context.getString( R.string.about_appwall);
					subtitles[ itemCount - 3] = ScreenApplication.instance.adsKey;
					icons[ itemCount - 3] = BitmapManager.instance.loadBitmap( R.drawable.about_appwall, 2, false);
 
					iconResIds[ itemCount-3] = R.style.Theme_ItemView_AboutLine_ImageBack;
				}
			}
		}
		
		notifyDataSetChanged();
		
	}

}
