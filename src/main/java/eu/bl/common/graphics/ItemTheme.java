/*
 * Loads a list item's look from a style resource. It sizes the item, loads the background and
 * progress bitmaps, and builds three FrameStyles and three TextStyles from consecutive attribute
 * groups. The order of themeAttrs fixes every index used here. itemHeight is the scale for all
 * percentages, so it must be settled, including the fallback to the background bitmap, before any
 * style is built.
 */
package eu.bl.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Bitmap;

import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;

public class ItemTheme {
	public int themeId, itemHeight, itemWidth;
	public Bitmap backgroundImage, backgroundImageSelected, progressBackground, progressForeground;
	public Alignment progressPosition;
	public int backgroundRes;
	FrameStyle mainImage, minor1Image, minor2Image; 
	TextStyle mainFont, minor1Font, minor2Font;
	
	/**
	 * Index 0 is the background, 1 to 4 are bitmaps, 5 is the progress position and 6 to 7 the
	 * size. Frame groups of four start at 8, 12 and 16, and text groups of five start at 20, 25
	 * and 30.
	 */
	public static final int [] themeAttrs = {
		  android.R.attr.background,
		  eu.bl.common.R.attr.BackgroundImage, eu.bl.common.R.attr.BackgroundImageSelected, eu.bl.common.R.attr.ProgressBackground, eu.bl.common.R.attr.ProgressForeground, eu.bl.common.R.attr.ProgressPosition,
		  eu.bl.common.R.attr.ItemHeight, eu.bl.common.R.attr.ItemWidth,
		  eu.bl.common.R.attr.MainImageSize, eu.bl.common.R.attr.MainImagePosition, eu.bl.common.R.attr.MainImageShading, eu.bl.common.R.attr.MainImageSelector,
		  eu.bl.common.R.attr.Minor1ImageSize, eu.bl.common.R.attr.Minor1ImagePosition, eu.bl.common.R.attr.Minor1ImageShading, eu.bl.common.R.attr.Minor1ImageSelector,
		  eu.bl.common.R.attr.Minor2ImageSize, eu.bl.common.R.attr.Minor2ImagePosition, eu.bl.common.R.attr.Minor2ImageShading, eu.bl.common.R.attr.Minor2ImageSelector,
		  eu.bl.common.R.attr.MainFontFace, eu.bl.common.R.attr.MainFontPosition, eu.bl.common.R.attr.MainFontDestination, eu.bl.common.R.attr.MainFontShading, eu.bl.common.R.attr.MainFontSelector,
		  eu.bl.common.R.attr.Minor1FontFace, eu.bl.common.R.attr.Minor1FontPosition, eu.bl.common.R.attr.Minor1FontDestination, eu.bl.common.R.attr.Minor1FontShading, eu.bl.common.R.attr.Minor1FontSelector,
		  eu.bl.common.R.attr.Minor2FontFace, eu.bl.common.R.attr.Minor2FontPosition, eu.bl.common.R.attr.Minor2FontDestination, eu.bl.common.R.attr.Minor2FontShading, eu.bl.common.R.attr.Minor2FontSelector
		};


	public ItemTheme(int resId) {
		this.themeId = resId;
		
		ScreenApplication app = ScreenApplication.instance;

		TypedArray theme = app.getApplicationContext().obtainStyledAttributes(resId, themeAttrs);
		// Adding 0.5 rounds to the nearest pixel; 0 means the attribute is unset.
		itemHeight = (int) (ImageUtils.getFloatAttr(theme, 6, 0.0f) + 0.5f);
		itemWidth = (int) (ImageUtils.getFloatAttr(theme, 7, 0.0f) + 0.5f);
		backgroundRes = theme.getResourceId(0, 0);
		backgroundImage = BitmapManager.getBitmap(theme.getResourceId(1, 0));
		if(backgroundImage != null) {
			// A zero dimension falls back to the background bitmap's size.
			itemHeight = itemHeight != 0 ? itemHeight : backgroundImage.getHeight();
			itemWidth = itemWidth != 0 ? itemWidth : backgroundImage.getWidth();
		}
		backgroundImageSelected = BitmapManager.getBitmap(theme.getResourceId(2, 0));
		progressBackground = BitmapManager.getBitmap(theme.getResourceId(3, 0));
		progressForeground = BitmapManager.getBitmap(theme.getResourceId(4, 0));
		// Alignment applies no percentage factor itself, so the 0.01 is applied here; FrameStyle
		// and TextStyle apply it internally and get the raw itemHeight.
		progressPosition = new Alignment(itemHeight * 0.01f, theme.getString(5));
		
		mainImage = new FrameStyle(itemHeight, theme, 8);
		minor1Image = new FrameStyle(itemHeight, theme, 12);
		minor2Image = new FrameStyle(itemHeight, theme, 16);
		mainFont = new TextStyle(itemHeight,theme, 20);
		minor1Font = new TextStyle(itemHeight,theme, 25);
		minor2Font = new TextStyle(itemHeight,theme, 30);
		// Recycling must wait until every style has read its strings from this array.
		theme.recycle();
	}
}
