/*
 * Builds one text-state style from split tokens: a '#'-separated list of fill, gradient end,
 * outline and shadow colours, plus x and y offsets multiplied by scale. When the first two colours
 * differ, a vertical mirrored gradient from the font's top to its bottom takes the place of the
 * flat fill.
 */
package eu.bl.common.graphics;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import eu.brisarex.base.ImageUtils;

public class TextStateStyle {

	public Shader gradient;
	public int fillColor, outlineColor, shadowColor;
	public float offsetX, offsetY;
	
	/**
	 * parts[index] holds the colour list. A missing token falls back to a default, and a
	 * non-numeric offset token throws NumberFormatException from Integer.parseInt.
	 */
	TextStateStyle(float scale, String[] parts, int index, boolean solidFill, Paint.FontMetrics metrics) {
		// The x and y offsets are the two tokens that follow the colour token.
		offsetX = parts.length > index + 1 ? Integer.parseInt(parts[index + 1]) * scale : 0.0f;
		offsetY = parts.length > index + 2 ? Integer.parseInt(parts[index + 2]) * scale : 0.0f;
		// Splitting on '#' leaves an empty element before the first '#', which is why colour
		// indexes start at 1.
		String[] colors = (parts.length > index ? parts[index] : "#ffffffff").split("\\#", -1);
		// Solid styles default to opaque white. The others default to the transparent colour,
		// which the check below treats as unstyled.
		int defaultColor = solidFill ?  0xFFFFFFFF  : 0x00FFFFFF;
		fillColor = ImageUtils.parseColor(colors, 1, defaultColor);
		// The gradient end and the outline default to the fill colour, so a list with one colour
		// gives no gradient and an outline that matches the fill.
		int gradientEnd = ImageUtils.parseColor(colors, 2, fillColor);
		outlineColor = ImageUtils.parseColor(colors, 3, fillColor);
		defaultColor = solidFill ?  0xFF000000  : 0x00FFFFFF;
		shadowColor = ImageUtils.parseColor(colors, 4, defaultColor);
		
		// No gradient is made when the second colour repeats the first or the top colour is the
		// transparent default. Otherwise fillColor is set to opaque white so the paint adds no tint
		// or transparency under the shader.
		if(gradientEnd == fillColor || fillColor == 0x00FFFFFF) {
			return;
		}
		gradient = new LinearGradient(0, metrics.top, 0, metrics.bottom, fillColor, gradientEnd, Shader.TileMode.MIRROR);
		fillColor = 0xFFFFFFFF;
	}

}
