/*
 * Parses a space-separated layout spec into a horizontal alignment, edge offsets, a width and a
 * set of option flags. The sign of the first number picks the alignment and the offset side, the
 * second number is scaled into width, and a third token of letters sets flags. The TypedArray form
 * reads a number pair at index 2*pos from one resource string, and the option letters plus an
 * optional right-offset override from the next string.
 */
package eu.bl.common.graphics;

import android.content.res.TypedArray;
import android.graphics.Paint;

public class Alignment {
	public static final int RELATIVE = 0x040;

	public static final int BASELINE = 0x0080;
	
	public static final int WRAP = 0x0020;
	public static final int TOP = 0x0010;
	public static final int JUSTIFIED = 0x0008;
	public static final int MONOSPACE = 0x0004;
	public static final int ELLIPSIZE = 0x0002;

	public static final int HIGHLIGHT = 0x0100;
	public static final int SHADOW = 0x0200;

	public Paint.Align align;
	public int flags;
	public float leftOffset, rightOffset, width;
	
	/**
	 * Example: scale 2 and "-5 10 tw" give RIGHT alignment, rightOffset -10, width 20 and
	 * TOP|WRAP; a missing second number defaults to 1 before scaling.
	 */
	public Alignment(float scale, String str) {
		String[] parts = str.split("\\ ", -1);
		float d0 = parts.length > 0 ? Integer.parseInt(parts[0]) : 1;
		width = scale * (parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
		applyLayout(scale * d0, parts.length > 2 ? parts[2] : "");
	}

	public Alignment(float scale, TypedArray xml, int resId, int pos) {
		// pos picks a token pair, so pos 1 reads indices 2 and 3 of both resource strings.
		pos *= 2;
		String[] parts = xml.getString(resId).split("\\ ", -1);
		float d0 = parts.length > pos ? Integer.parseInt(parts[pos]) : 1;
		width = scale * (parts.length > pos + 1 ? Integer.parseInt(parts[pos + 1]) : 1);
		parts = xml.getString(resId + 1).split("\\ ", -1);
		applyLayout(scale * d0, parts.length > pos ? parts[pos] : "");		
		// This runs after applyLayout, which resets rightOffset, so a second token in this pair
		// replaces the offset the first number set.
		rightOffset = parts.length > pos + 1 ? Integer.parseInt(parts[pos + 1]) * scale : rightOffset;
	}
	
	private void applyLayout(float d0, String str) {
		rightOffset = leftOffset = 0;
		align = Paint.Align.CENTER;
		// A negative value aligns right with rightOffset, a positive one aligns left with
		// leftOffset, and zero centres with both offsets 0.
		if(d0 < 0) {
			align = Paint.Align.RIGHT;
			rightOffset = d0;
		} else if(d0 > 0) {
			align = Paint.Align.LEFT;
			leftOffset = d0;
		}
		// each letter in the option string adds one flag to those already set
		if(str != null && str.length() > 0) {
			flags |= (str.indexOf('t') == -1 ? 0 : TOP) | 
					(str.indexOf('j') == -1 ? 0 : JUSTIFIED) |
					(str.indexOf('d') == -1 ? 0 : ELLIPSIZE) |
					(str.indexOf('m') == -1 ? 0 : MONOSPACE) |
					(str.indexOf('w') == -1 ? 0 : WRAP) |
					(str.indexOf('b') == -1 ? 0 : RELATIVE) |
					(str.indexOf('e') == -1 ? 0 : BASELINE) |
					(str.indexOf('i') == -1 ? 0 : HIGHLIGHT) |
					(str.indexOf('l') == -1 ? 0 : SHADOW);
		}
	}
}
