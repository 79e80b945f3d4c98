/*
 * Lays out a string between horizontal limits that may change per line, and draws it with a Paint.
 * setText triggers measure, which computes the height. For multi-line or justified layouts,
 * measure also fills runs with five floats per run: start, end, alignment code, x and baseline y.
 * draw then renders either the whole string through drawSegment or each run inside the clip.
 * lineTop and lineBottom supply the limits, choosing among the inherited x1/x2/x3 and y1/y2/y3 by
 * layout flags and the line's vertical position.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class TextItem extends LayoutBounds {

	/** Text content */
	public String text = "";
	
	/** Text style */
	public TextStyle style;

	/** Layout runs, 5 values per run (if any) */
	public float[] runs;
	
	
	/**
	 * Position 0 takes the style's top layout and any other position its bottom layout. A negative
	 * marginTop becomes a positive offsetX, and a positive one a negative offsetY.
	 */
	public void applyStyle(TextStyle style, int linePos) {
		// apply margins
		super.setLayout(linePos == 0 ? style.topLayout : style.bottomLayout);
		this.style = style;
		float yp = this.style.marginTop;
		offsetX = yp < 0 ? -yp : 0;
		offsetY = yp > 0 ? -yp : 0;
	}
	
	public void setText(String value) {
		if (value == null) value = "";
		// Re-measures only when the content changes; null counts as empty.
		if (!text.contentEquals(value)) {
			text = value;
			measure();
		}		
	}
	
	public void draw(Canvas canvas, float x, float y, Paint paint) {
		Shader shader = paint.getShader();
		// Without runs, the shader's local matrix is shifted to the baseline y + anchorY, so the
		// gradient follows the single line.
		if (runs == null) {
			if (shader != null) {
				Matrix matrix = BitmapManager.instance.matrix;
				matrix.setTranslate(0, y + anchorY);
				shader.setLocalMatrix(matrix);		
			}
			// draw one line
			drawSegment(canvas, 0, text.length(), x, y + anchorY, paint);	
		} else {
			Rect bounds = BitmapManager.instance.srcRect;
			Matrix matrix = BitmapManager.instance.matrix;
			canvas.getClipBounds(bounds);
			// Runs whose baseline lies more than one lineHeight outside the clip are skipped.
			float top = bounds.top - style.lineHeight;
			float bottom = bounds.bottom + style.lineHeight;
			// draw split lines
			Paint.Align prevAlign = null;
			// A negative start index marks a paragraph marker, which is drawn as "- " instead of
			// text.
			for (int i = 0, len = runs.length; i < len; i += 5) {
				// skip if clipped
				float yp = y + runs[i + 4];
				if (yp >= top && yp <= bottom)  {
					// change align
					Paint.Align align = runs[i + 2] == 0 ? Paint.Align.CENTER : 
						(runs[i + 2] > 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
					// Alignment changes only when it differs from the previous run; the caller's
					// paint keeps the last alignment afterwards.
					if (align != prevAlign) {
						prevAlign = align;
						paint.setTextAlign(prevAlign);
					}
					// Each run gets its own gradient translation, placed relative to that run's
					// baseline.
					if (shader != null) {
						// correct gradient for sub-lines
						matrix.setTranslate(0, runs[i + 4] + y);
						shader.setLocalMatrix(matrix);
						paint.setShader(shader);		
					}
					// draw
					if (runs[i] >= 0) {
						// text
						canvas.drawText(text, (int)runs[i], (int)runs[i + 1], runs[i + 3] + x, yp, paint);	
					} else {
						// marker
						canvas.drawText("- ", runs[i + 3] + x, yp, paint);
					}
				}
			}
		}
	}

	public void drawSegment(Canvas canvas, int from, int to, float x, float y, Paint paint) {
		// lineTop(y) and lineBottom(y) act as the left and right x limits. LEFT draws at the left
		// limit, CENTER at their midpoint and RIGHT at the right limit.
		Paint.Align align = layout.align;
		paint.setTextAlign(align);
		switch (align) {
				case LEFT: {
					canvas.drawText(text, from, to, x + lineTop(y), y, paint);	
					break;
				}
				case CENTER: {
					canvas.drawText(text, from, to, x + (lineTop(y) + lineBottom(y)) / 2, y, paint);	
					break;
				}
				case RIGHT: {
					canvas.drawText(text, from, to, x + lineBottom(y), y, paint);	
					break;
				}
		}
	}
	
	/**
	 * Returns the index just past the last character of the line starting at lineStart. Example:
	 * "hello world" with room for 8 characters gives 8 from breakText; there is no newline, and
	 * the last space before index 8 is at 5, so the line ends at 6, giving "hello ".
	 */
	private int findLineEnd(int lineStart, float textWidth, Paint paint) {
		int lineEnd = paint.breakText(text, lineStart, text.length(), true, textWidth, null) + lineStart;
		// When at most five characters would remain and the whole remainder measures narrower than
		// the width, the rest joins this line.
		if ((lineEnd + 5 >= text.length()) && (paint.measureText(text, lineStart, text.length()) < textWidth)) {
			lineEnd = text.length();
		}
		// Each line takes at least one character, so the measuring loops always advance.
		if (lineEnd == lineStart) lineEnd++;
		int next = text.indexOf('\n', lineStart);
		// A newline inside the fitted part ends the line just after it. Otherwise the break backs
		// up to the last space in the line, and that space stays in this line.
		if ((next != -1) && (next <= lineEnd)) {
			lineEnd = next + 1;
		} else if (lineEnd != text.length()) {
			next = text.lastIndexOf(' ', lineEnd);
			if (next >= lineStart) lineEnd = next + 1;
		}
		return lineEnd;
	}
	
	/**
	 * Returns the height, or 0 when flag 0x40 is set, although height is still stored. Lines are
	 * laid out twice with the same steps. The first pass gives writeRun a null array so it only
	 * counts slots, and the second fills an array of that size, so both loops must make the same
	 * decisions.
	 */
	@Override
	protected float measure() {
		// With flag 0x80, empty text takes no height.
		if ((text.length() == 0) && ((layout.flags & 0x80) != 0)) return (height = 0);
		height = anchorY + style.lineHeight + style.totalHeight;
		if ((layout.flags & 0x02) != 0) {
			// add leading
			height += style.lineHeight / 2.0f;
		}
		// Multi-line layout needs one of flags 0x02, 0x08 or 0x20 plus non-degenerate limits;
		// otherwise the single-line height is returned.
		boolean floatingLayout = (layout.flags & 0x2a) != 0;
		if (!floatingLayout || (x2 >= y2) || (x1 >= y1) || (text.length() == 0)) {
			return (layout.flags & 0x40) != 0 ? 0 : height;
		}
		// multi-line mode
		boolean trimStart = (layout.flags & 0x200) != 0;
		boolean justify = (layout.flags & 0x08) != 0;
		boolean fitText = (layout.flags & 0x20) != 0;
		boolean overtop = (layout.flags & 0x02) != 0; 
		// lines counts array slots, five per run, not text lines.
		float leading = style.lineHeight / 2.0f;
		float y = anchorY;
		int lines = 0;
		// Measuring uses BitmapManager's shared filterPaint, set to the style's typeface and font
		// size.
		Paint paint = BitmapManager.instance.filterPaint;
		paint.setTypeface(style.typeface);
		paint.setTextSize(style.fontSize);
		for (int lineStart = 0, len = text.length(); ; ) {
			float top = lineTop(y);
			float bottom = lineBottom(y);
			float textWidth = bottom - top;
			// measure text			
			int lineEnd = findLineEnd(lineStart, textWidth, paint);
			// trim trailing spaces
			int trailingSpacesEnd = lineEnd;
			while ((trailingSpacesEnd > lineStart) && (text.charAt(trailingSpacesEnd - 1) == ' ' ||
					text.charAt(trailingSpacesEnd - 1) == '\n')) trailingSpacesEnd--;
			// add leading if overtop option
			if (overtop && (lineStart == 0) && (trailingSpacesEnd < len)) {
				// With 0x02 set, the first line moves up by half a lineHeight unless it holds the
				// whole text.
				y -= leading;
			}
			// add marker run
			if (trimStart && ((lineStart == 0) || (text.charAt(lineStart - 1) == '\n'))) {
				// With 0x200 set, each paragraph start gets a marker run, right aligned at the
				// left limit.
				lines += writeRun(null, lines, -1, -1, Paint.Align.RIGHT, top, y, top, bottom);
			}
			// add run(s)
			if (justify) {
				lines = layoutJustified(lineStart, trailingSpacesEnd, top, bottom, y, paint, null, lines);
			} else {
				lines += writeRun(null, lines, lineStart, trailingSpacesEnd, null, 0, y, top, bottom);
			}
			y += style.lineHeight;
			if (lineEnd == len) break;
			lineStart = lineEnd;
		}
		// With 0x20 set, the height follows the last line's y instead of the single-line estimate.
		if (fitText) {
			// height of all lines
			height = y + style.totalHeight;
		}
		// Runs are kept when the text is justified or holds more than one run (over 5 slots); a
		// single plain run is drawn through drawSegment instead.
		if (justify || (lines > 5)) {
			// write new runs
			if (this.runs == null || this.runs.length != lines) {
				// The previous array is reused when its length already matches.
				this.runs = new float[lines];		
			}
			float[] runs = this.runs;
			lines = 0;
			y = anchorY;
			for (int lineStart = 0, len = text.length(); ; ) {
				float top = lineTop(y);
				float bottom = lineBottom(y);
				float textWidth = bottom - top;
				// measure text
				int lineEnd = findLineEnd(lineStart, textWidth, paint);
				// trim trailing spaces
				int trailingSpacesEnd = lineEnd;
				while ((trailingSpacesEnd > lineStart) && (text.charAt(trailingSpacesEnd - 1) == ' ' ||
						text.charAt(trailingSpacesEnd - 1) == '\n')) trailingSpacesEnd--;
				// add leading if overtop option
				if (overtop && (lineStart == 0) && (trailingSpacesEnd < len)) {
					y -= leading;
				}
				// add marker run
				if (trimStart && ((lineStart == 0) || (text.charAt(lineStart - 1) == '\n'))) {
					lines += writeRun(runs, lines, -1, -1, Paint.Align.RIGHT, top, y, top, bottom);
				}
				// add run(s)
				if (justify) {
					lines = layoutJustified(lineStart, trailingSpacesEnd, top, bottom, y, paint, runs, lines);
				} else {
					lines += writeRun(runs, lines, lineStart, trailingSpacesEnd, null, 0, y, top, bottom);
				}
				y += style.lineHeight;
				if (lineEnd == len) break;
				lineStart = lineEnd;
			}
		} else {
			// single run, no split needed
			this.runs = null;
		}
		return (layout.flags & 0x40) != 0 ? 0 : height;
	}
	
	/**
	 * Flag 0x10 or equal limits give x1, and without 0x100 the result is x2. With 0x100 set, x3
	 * applies when the line's ascent-to-descent span, widened by style.padding, reaches above
	 * weight and below depth at once; otherwise x1.
	 */
	private float lineTop(float y) {
		if (((layout.flags & 0x10) != 0) || (x1 == x2)) return x1; 
		if ((layout.flags & 0x100) == 0) return x2;
		Paint.FontMetrics metrics = style.metrics;
		float yd = style.padding;
		if ((y + metrics.ascent - yd < weight) && (y + metrics.descent + yd > depth)) {
			return x3;
		}
		return x1;
	}
	
	/**
	 * Mirrors lineTop with y1, y2 and y3, using the same flags and vertical test.
	 */
	private float lineBottom(float y) {
		if (((layout.flags & 0x10) != 0) || (y1 == y2)) return y1; 
		if ((layout.flags & 0x100) == 0) return y2;
		Paint.FontMetrics metrics = style.metrics;
		float yd = style.padding;
		if ((y + metrics.ascent - yd < weight) && (y + metrics.descent + yd > depth)) {
			return y3;
		}			
		return y1;
	}
	
	/**
	 * Splits one line into word runs that fill the limits exactly, unless the line ends a
	 * paragraph or the text.
	 */
	private int layoutJustified(int lineStart, int lineEnd, float x1, float x2, float y,
			Paint paint, float[] runs, int lines) {
		int len = text.length();
		// goto first space after text
		int gapEnd = lineEnd;
		while ((gapEnd < len) && (text.charAt(gapEnd) == ' ')) gapEnd++;
		// If only spaces follow before the end or a newline, this is a last line and is written
		// with normal alignment.
		if ((gapEnd != len) && (text.charAt(gapEnd) != '\n')) {	
			int intendSpaces = 0;
			int gapSpaces = 0;
			int trailingSpaces = 0;
			boolean nonSpaceSeen = false;
			// Counts leading spaces, trailing spaces and all spaces; the interior gaps are the
			// total minus the first two.
			for (int i = lineStart; i < lineEnd; i++) {
				if (text.charAt(i) == ' ') {
					if (!nonSpaceSeen) {
						// space characters in front of text 
						intendSpaces++; 
					}
					trailingSpaces++;
					gapSpaces++;
				} else {
					trailingSpaces = 0; 
					nonSpaceSeen = true;
				}
			}
			if (!nonSpaceSeen) {
				// line of spaces only
				return lines;
			}
			// count number of space gaps
			gapSpaces -= intendSpaces + trailingSpaces;	
			if (gapSpaces == 0) {
				// no spaces for justify
				lines += writeRun(runs, lines, lineStart, lineEnd, null, 0, y, x1, x2);
			} else {
				// justify text
				float wSpace = (x2 - x1 - paint.measureText(text, lineStart, lineEnd)) / gapSpaces;
				// wSpace is the extra width per interior space; for example, limits 200 apart,
				// text 170 wide and 3 gaps give 10.
				float xp = x1;
				// find last space of this line
				int lineSpaceEnd = text.lastIndexOf(' ', lineEnd - trailingSpaces - 1);
				// last word aligned to the right
				lines += writeRun(runs, lines, lineSpaceEnd, lineEnd, Paint.Align.RIGHT, x2, y, x1, x2);
				// split line into words
				do {
					// The last word has already been written, right aligned at x2. The loop writes
					// each earlier word left aligned at xp, advancing by the word, its space and
					// wSpace, until lineStart reaches the last space. The first word's measured
					// width includes its leading spaces.
					int gap = text.indexOf(' ', lineStart + intendSpaces);
					lines += writeRun(runs, lines, lineStart, gap, Paint.Align.LEFT, xp, y, x1, x2);
					xp += paint.measureText(text, lineStart, gap + 1) + wSpace;
					intendSpaces = 0;
					lineStart = gap + 1;
				} while (lineStart < lineSpaceEnd);
			}
		} else {
			// end of line reached
			lines += writeRun(runs, lines, lineStart, lineEnd, null, 0, y, x1, x2);
		}
		return lines;
	}
	
	/**
	 * With rt null, nothing is written and only the slot count 5 is returned, which the counting
	 * pass of measure relies on. A null align takes layout.align, with x at x1, the midpoint or
	 * x2. The stored code 0, 1 or -1 is what draw decodes back to CENTER, LEFT or RIGHT.
	 */
	private int writeRun(float[] rt, int idx, int from, int to, Paint.Align align, float x, float y,
			float x1, float x2) {
		if (rt != null) {
			if (align == null) {
				align = layout.align;
				x = x1;
				if (align == Paint.Align.CENTER) {
					x = (x1 + x2) / 2;
				} else if (align != Paint.Align.LEFT) {
					x = x2;
				}
			}
			rt[idx] = from;
			rt[idx + 1] = to;
			rt[idx + 2] = align == Paint.Align.CENTER ? 0 : (align == Paint.Align.LEFT ? 1 : -1);
			rt[idx + 3] = x;
			rt[idx + 4] = y;
		}
		return 5;
	}
	
	/**
	 * Returns this when the 0x10 flag bit equals value (0 or 1) and the text is not empty;
	 * otherwise returns null.
	 */
	public TextItem ifFlag(int value) {
		return (((layout.flags & 0x10) != 0 ? 1 : 0) == value) && (text.length() > 0) ? 
				this : null;
	}

}
