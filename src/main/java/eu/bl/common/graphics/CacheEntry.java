/*
 * Pairs a rendered text bitmap with the style object and the string it was drawn from.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;

public class CacheEntry {
	
	Bitmap bitmap;
	GradientStyle config;
	String key;
}
