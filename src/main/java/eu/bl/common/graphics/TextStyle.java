/*
 * Builds a text style from five consecutive resource strings: font name, size and padding; two
 * alignments; margins with the main and highlight states; and the focused and pressed states. Font
 * size is a percentage of scale times the chosen font's textSize. Metrics measured through the
 * shared filterPaint give the line height. totalHeight is the largest positive state offsetY plus
 * a metrics adjustment.
 */
package eu.bl.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;

import eu.brisarex.base.ScreenApplication;

public class TextStyle {
	public Typeface typeface;
	public TextStateStyle mainStyle, highlightStyle, focusedStyle, pressedStyle;
	public float fontSize, padding, totalHeight;
	public float marginLeft, marginTop, marginRight;
	public float lineHeight;
	public Paint.FontMetrics metrics;
	public Alignment topLayout, bottomLayout;
	
	TextStyle(float scale, TypedArray xml, int resId) {
		// Numbers are percentages: itemHeight 200 makes scale 2.
		scale *= 0.01f;
		String[] textParts = xml.getString(resId).split("\\ ", -1);
		String fontName = textParts.length > 0 ? textParts[0] : "";
		float scaleF = applyFont(fontName);
		
		float fontSizePercent = textParts.length > 1 ? Integer.parseInt(textParts[1]) : 100.0f;
		// Example: scale 2, size 50 and a font textSize of 1 give fontSize 100; a padding of 10
		// then gives padding 10.
		this.fontSize = fontSizePercent * scale * scaleF;
		float padPercent = textParts.length > 2 ? Integer.parseInt(textParts[2]) : 0.0f;
		this.padding = padPercent * this.fontSize * 0.01f;
		
		// The shared paint keeps this typeface and size after the metrics are read.
		Paint tmp = BitmapManager.instance.filterPaint;
		tmp.setTypeface(typeface);
		tmp.setTextSize(fontSize);
		this.metrics = tmp.getFontMetrics();
		// Ascent is negative, so descent - ascent is the glyph height, plus padding above and
		// below.
		lineHeight = metrics.descent - metrics.ascent + 2 * padding;
		
		// The top and bottom layouts read token pairs 0 and 1 of the next two strings.
		topLayout = new Alignment(scale, xml, resId + 1, 0); 
		bottomLayout = new Alignment(scale, xml, resId + 1, 1); 

		textParts = xml.getString(resId + 3).split("\\ ", -1);
		// Token 0 belongs to the main state; the three margins come from tokens 1 to 3.
		marginLeft = (textParts.length > 1 ? Integer.parseInt(textParts[1]) : 0.0f) * scale;
		marginTop = (textParts.length > 2 ? Integer.parseInt(textParts[2]) : 0.0f) * scale;
		marginRight = (textParts.length > 3 ? Integer.parseInt(textParts[3]) : 0.0f) * scale;
		
		mainStyle = new TextStateStyle(scale, textParts, 0, true, metrics);
		// The main state never shifts, and highlight shares it unless token 4 exists.
		mainStyle.offsetX = mainStyle.offsetY = 0;
		highlightStyle = textParts.length > 4 ? new TextStateStyle(scale, textParts, 4, true, metrics) : mainStyle;

		textParts = xml.getString(resId + 4).split("\\ ", -1);
		// split always yields at least one token, so focusedStyle is always built from this
		// string.
		focusedStyle = textParts.length > 0 ? new TextStateStyle(scale, textParts, 0, false, metrics) : mainStyle;
		pressedStyle = textParts.length > 3 ? new TextStateStyle(scale, textParts, 3, false, metrics) : focusedStyle;
		
		
		// The result is the largest of 0 and the four state offsets, so upward offsets never
		// reduce it.
		totalHeight = 0.0f;
		totalHeight = (totalHeight >= mainStyle.offsetY) ? totalHeight : mainStyle.offsetY;
		totalHeight = (totalHeight >= highlightStyle.offsetY) ? totalHeight : highlightStyle.offsetY;
		totalHeight = (totalHeight >= focusedStyle.offsetY) ? totalHeight : focusedStyle.offsetY;
		totalHeight = (totalHeight >= pressedStyle.offsetY) ? totalHeight : pressedStyle.offsetY;
		// Adds bottom - descent plus the negative ascent.
		totalHeight += metrics.bottom - metrics.descent + metrics.ascent;
	}
	
	/**
	 * The names game, desc, glyph and logo select fonts from the application; an unknown name or a
	 * null typeface falls back to Typeface.DEFAULT with factor 1, otherwise the font's textSize is
	 * the factor.
	 */
	private float applyFont(String fontName) {
		FontStyle newStyle = null;
		if(fontName.contentEquals("game")) {
			newStyle = ScreenApplication.instance.gameFont;
		}
		if(fontName.contentEquals("desc")) {
			newStyle = ScreenApplication.instance.descFont;
		}		
		if(fontName.contentEquals("glyph")) {
			newStyle = ScreenApplication.instance.glyphFont;
		}
		if(fontName.contentEquals("logo")) {
			newStyle = ScreenApplication.instance.logoFont;
		}
		if (newStyle != null && newStyle.typeface != null) {
			typeface = newStyle.typeface;
			return (newStyle.textSize);
		} else {
			typeface = Typeface.DEFAULT;
			return (1.0f);
		}
	}
}
