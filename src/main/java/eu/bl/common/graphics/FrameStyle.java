/*
 * Reads an image frame's geometry from four consecutive resource strings: size, scale, shape
 * (radius, border, margins, color) and the focused and pressed filters. All numbers are
 * percentages of the given scale. A positive radius builds a rounded clip path and an ALPHA_8 mask
 * drawn through the shared scratch canvas; a border without a radius gives a rectangular clip
 * path. computeHeight adds up the vertical space the frame takes.
 */
package eu.bl.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import eu.brisarex.base.ImageUtils;

public class FrameStyle {
	public float width, height, scaleX, scaleY, borderWidth, radius, marginTop, marginBottom;
	public ColorFilterStyle focusedFilter, pressedFilter;
	public int color;
	public Bitmap cornerMask;
	public Path clipPath;

	public static final ColorFilterStyle DEFAULT_FILTER = new ColorFilterStyle();
	

	FrameStyle(float scale, TypedArray xml, int resId) {
		// Numbers are percentages: with scale 200, a value of 50 becomes 100.
		scale *= 0.01f;
		String[] axis = xml.getString(resId).split("\\ ", -1);
		this.width = scale * (axis.length > 0 ? Integer.parseInt(axis[0]) : 0);
		this.height = scale * (axis.length > 1 ? Integer.parseInt(axis[1]) : 0);
		axis = xml.getString(resId + 1).split("\\ ", -1);
		// Missing scale entries default to 1 before scaling, that is one percent.
		this.scaleX = scale * (axis.length > 0 ? Integer.parseInt(axis[0]) : 1);
		this.scaleY = scale * (axis.length > 1 ? Integer.parseInt(axis[1]) : 1);

		axis = xml.getString(resId + 2).split("\\ ", -1);
		radius = scale * (axis.length > 0 ? Integer.parseInt(axis[0]) : 0);
		borderWidth = scale * (axis.length > 1 ? Integer.parseInt(axis[1]) : 0);
		marginTop = scale * (axis.length > 2 ? Integer.parseInt(axis[2]) : 0);
		marginBottom = scale * (axis.length > 3 ? Integer.parseInt(axis[3]) : 0);
		// The first character of the fifth token is dropped before the color is parsed.
		color = (axis.length > 4 ? ImageUtils.parseColor(axis[4].substring(1)) : 0xFF000000);
		
		axis = xml.getString(resId + 3).split("\\ ", -1);
		this.focusedFilter = new ColorFilterStyle(scale, axis, 0);
		// Without a second filter group, pressed shares the focused instance.
		this.pressedFilter = axis.length > 3 ? new ColorFilterStyle(scale, axis, 3) : focusedFilter;
		if(radius > 0) {
			clipPath = new Path();
			BitmapManager loader = BitmapManager.instance;
			final RectF r = loader.dstRectF;
			r.set(0, 0, width, height);
			clipPath.addRoundRect(r, radius, radius, Path.Direction.CW);
			// One extra pixel on each axis keeps the rounded edge from being cut by the int cast.
			cornerMask = Bitmap.createBitmap((int) width + 1, (int) height + 1, Bitmap.Config.ALPHA_8);
			Canvas cache = loader.scratchCanvas;
			cache.setBitmap(cornerMask);
			cache.drawPath(clipPath, loader.filterPaint);
			// Rebinding to the placeholder keeps the scratch canvas from holding the mask.
			cache.setBitmap(loader.placeholder);
		} else if(borderWidth > 0) {
			clipPath = new Path();
			clipPath.addRect(0, 0, width, height, Path.Direction.CW);			
		}
	}

	/**
	 * Zero when either dimension is unset; otherwise height + scaleY + marginBottom + borderWidth
	 * plus any downward offset, e.g. 100 + 2 + 4 + 1 + 3 = 110.
	 */
	public float computeHeight() {
		if(width <= 0 || height <= 0) {
			return 0;
		}

		float result = height + scaleY + marginBottom;
		result += borderWidth;
		// Takes the larger of the default and focused offsets and counts it only when positive, so
		// an upward offset adds nothing.
		float value = DEFAULT_FILTER.offsetY > focusedFilter.offsetY ? DEFAULT_FILTER.offsetY : focusedFilter.offsetY;
		result += (value > 0) ? value : 0;
		return result;
	}
}
