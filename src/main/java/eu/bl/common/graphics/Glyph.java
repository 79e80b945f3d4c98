/*
 * Fits one character into a target box by searching for a text size, and records offsets that
 * centre it. draw later renders it with that typeface and size, optionally scaled to a width. The
 * bitmap variant sizes the glyph to the bitmap and keeps a clamped BitmapShader of it. The shared
 * filterPaint and the style's bounds rect serve as scratch.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

public class Glyph {

	public Typeface typeface;
	public float glyphSize;
	public int offsetX, offsetY;
	public int width, height;
	public Shader shader;
	public String text;
	
	public void setGlyph(char c, FontStyle style, int _width, int _height)
	{
		text = String.valueOf(c);
		Paint paint = BitmapManager.instance.filterPaint;
		paint.setTypeface(style.typeface);
		Rect bounds = style.bounds;
		float glyphSize = 1024;
		// Each pass measures at the current size and rescales for width and height, keeping the
		// smaller nonzero result. Example: at 1024 with bounds 500x700 and a 50x35 target, 102.4
		// and 51.2 give 51.2.
		for (int i = 0; i < 3; i++)
		{
			paint.setTextSize(glyphSize);
			paint.getTextBounds(text, 0, 1, bounds);
			float size1 = (glyphSize * _width) / bounds.width();
			glyphSize = (glyphSize * _height) / bounds.height();
			if ((glyphSize == 0.0f) || ((size1 <= glyphSize) && (size1 != 0.0f))) glyphSize = size1;
		}
		paint.setTextSize(glyphSize);
		paint.getTextBounds(text, 0, 1, bounds);
		width = (_width != 0 ? _width : bounds.width());
		height = (_height != 0 ? _height : bounds.height());
		typeface = style.typeface;
		this.glyphSize = glyphSize;
		// The bounds are moved to the origin and centred, rounding up. Width 50, bounds width 47
		// and left 2 give -2 + 2 = 0.
		offsetX = -bounds.left + (_width != 0 ? ((_width - bounds.width()) + 1) / 2 : 0);
		offsetY = -bounds.top + (_height != 0 ? ((_height - bounds.height()) + 1) / 2 : 0);
	}
	
	public void setBitmapGlyph(char c, FontStyle style, Bitmap bitmap)
	{
		setGlyph(c, style, bitmap.getWidth(), bitmap.getHeight());
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	}
	
	public void draw(Canvas canvas, float x, float y, float charWidth, Paint paint)
	{
		paint.setTypeface(typeface);
		paint.setTextSize(glyphSize);
		// save, translate and restore are skipped when drawing at the origin at natural width.
		boolean needRestore = !(x == 0.0f && y == 0.0f && charWidth == width);
		if (needRestore)
		{
			canvas.save();
			canvas.translate(x, y);
			if (charWidth != width)
			{
				// The scale is uniform and derived from width alone.
				float scale = charWidth / width;
				canvas.scale(scale, scale);
			}
		}
		canvas.drawText(text, offsetX, offsetY, paint);
		if (needRestore) canvas.restore();
	}
}
