/*
 * Reads and writes strings in the default shared preferences of ScreenApplication.instance; a null
 * key is ignored on write and returns the default on read.
 */
package eu.brisarex.base;

import android.preference.PreferenceManager;

public class PreferenceUtils {

	public static void putPreference(String key, String value) {
		if (key != null) PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance)
				.edit().putString(key, value).commit();
	}

	public static String getPreference(String key, String defValue) {
		return (key == null)? defValue : PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance)
				.getString(key, defValue);
	}
	
}
