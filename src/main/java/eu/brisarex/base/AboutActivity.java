/*
 * Shows the About list and works out which store installed the app, so that the rate and more-apps
 * rows can point at the matching store. getInstallerType checks the installer package name first,
 * then device hints for Amazon; getMarketUrl and getMoreAppsUrl turn its result into link strings
 * that AboutAdapter places as row subtitles, and onCreate sets up that adapter before the list
 * activity builds its view.
 */
package eu.brisarex.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import eu.bl.common.R;

public class AboutActivity extends ItemViewActivity {

	static public final int NOINSTALLER = 0;
	static public final int MARKETINSTALLER = 1;
	static public final int AMAZONINSTALLER = 2;

	//
	// Identify, what type of installer has installed our app
	// Returns NOINSTALLER, MARKETINSTALLER, AMAZONINSTALLER 
	//
	public static int getInstallerType() {
		PackageManager pm = ScreenApplication.instance.getPackageManager();
		String packageName = pm.getInstallerPackageName( ScreenApplication.instance.getPackageName());
		if ( packageName!=null && ( packageName.equalsIgnoreCase( "com.google.android.feedback")
								|| packageName.equalsIgnoreCase( "com.android.vending")) )
			return MARKETINSTALLER;

		try {
			// Exact Amazon distro detection is currently hard to implement

			if ( android.os.Build.MANUFACTURER.equalsIgnoreCase( "amazon")
				 || Build.MODEL.toLowerCase().contains("kindle fire") )
				return AMAZONINSTALLER;

			// getPackageInfo throws when the package is absent; the catch below turns that into
			// NOINSTALLER.
			if ( pm.getPackageInfo( "com.amazon.venezia", 0) != null)
				return AMAZONINSTALLER;
		}
		catch ( Throwable t) {
		}

		return NOINSTALLER;
	}

	//
	// The request for this depends on identified installer
	// Called from AboutAdapter
	//
	public static String getMarketUrl( int installerType) {
		
		// Any type other than the two store constants, NOINSTALLER included, yields the empty
		// string, which ItemViewActivity ignores on click.
		String field = "";
		switch ( installerType) {
		case MARKETINSTALLER:
			field = "market://details?id=" + ScreenApplication.instance.getPackageName();
			break;
		case AMAZONINSTALLER:
			field = "http://www.amazon.com/gp/mas/dl/android?p=" + ScreenApplication.instance.getPackageName();
			break;
		}
		return field;
	}

    public static String getMoreAppsUrl( int installerType) {
        String field = "";
        switch ( installerType) {
            case MARKETINSTALLER:
                field = "market://search?q=pub:Sample Studio";
                break;
            case AMAZONINSTALLER:
                field = "http://www.amazon.com/gp/mas/dl/android?p=" + ScreenApplication.instance.getPackageName() + "&showAll=1";
                break;
        }
        return field;
    }

	// -----------------------------------------------------------------------
	
	protected void onCreate( Bundle savedInstanceState) {

		if ( redirectToSplash( savedInstanceState))
			return;

		int aboutArrayId = getIntExtra( "eu.bl.default", R.array.about_array);
		if ( aboutArrayId != 0)
			adapter = new AboutAdapter( this, aboutArrayId);

		// The adapter must exist before the superclass onCreate, because ItemViewActivity builds
		// its default adapter only when none is set.
		super.onCreate( savedInstanceState);
		
	}


}
