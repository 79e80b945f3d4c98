/*
 * Draws a Glyph scaled to a given width, keeping its aspect ratio, and on first draw renders it
 * into an offscreen bitmap that later draws reuse. With ANIMATE set and alpha below 1, it shrinks
 * about its centre. The glyph's shader is applied only when the glyph is drawn directly.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.ref.SoftReference;

public class CachedElement extends BaseElement {
	Glyph source;
	float width, height;
	
	public CachedElement(Glyph source, float x, float y, float width) {
		this.source = source;
		this.left = x;
		this.width = width;
		this.right = x + width;
		this.top = y;
		// Height keeps the source's aspect ratio: a 50x20 glyph drawn 100 wide is 40 high.
		this.height = this.source.height * width / this.source.width;
		this.bottom = this.top + height;
		cacheState = 0;
	}

	@Override
	public void draw(Canvas canvas, float alphaValue, Paint paint) {
		// render once into an offscreen bitmap, kept through a soft reference
		if((cacheState == 0 && (cache == null || cache.get() == null))) {
			// A cacheState of 1 stops the recursive draw below from entering this block. If the
			// build throws, the state stays 1 and no rebuild is tried until releaseCache.
			cacheState++;
			float oldLeft = left;
			float oldTop = top;
			try {
				// One extra pixel on each axis holds the fractional part that the int cast would
				// cut off.
				Bitmap b2 = Bitmap.createBitmap((int) (width + 1.0f), (int) (height + 1.0f), Bitmap.Config.ARGB_8888);
				Canvas c2 = BitmapManager.instance.scratchCanvas;
				c2.setBitmap(b2);
				this.top = 0;
				this.left = 0;
				// The recursive draw at the origin with alpha 4 (at least 1) takes the full-size
				// path; with no cache yet it draws the glyph itself into b2.
				draw(c2, 4f, paint);
				// Rebinding to the placeholder keeps the shared scratch canvas from holding on to
				// the cached bitmap.
				c2.setBitmap(BitmapManager.instance.placeholder);
				cache = new SoftReference(b2); 
				cacheState = 0;
			} catch (Throwable err) {
			} finally {
				// The real position comes back whether or not the build succeeded.
				this.left = oldLeft;
				this.top = oldTop;
			}
		}
		// The soft reference may have been cleared, in which case the glyph is drawn directly
		// below.
		Bitmap cacheCopy = cache != null ? (Bitmap) cache.get() : null;
		
		// A cached bitmap already carries the shader's output, so the shader is set only for
		// direct drawing.
		boolean setShader = (source.shader != null && cacheCopy == null);
		if(setShader) {
			paint.setShader(source.shader);
		}
		if(alphaValue < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			paint.setAlpha((int) (255 * alphaValue));
		}
		if(alphaValue >= 1.0f || (flags & ANIMATE) == 0) {
			if(cacheCopy != null) {
				canvas.drawBitmap(cacheCopy, left, top, paint);
			} else {
			source.draw(canvas, left, top, width, paint);
			}
		} else {
			// Example: alpha 0.6 gives dAlpha 0.2, so a 100x40 element is drawn 60x24, inset by 20
			// and 8 and so centred.
			float dAlpha = (1.0f - alphaValue) * 0.5f;
			if(cacheCopy != null) {
				Rect r = BitmapManager.instance.dstRect;
				// Adding 0.5 rounds each edge to the nearest pixel in the shared destination Rect.
				r.left = (int) (this.left + width * dAlpha + 0.5f);
				r.top = (int) (height * dAlpha + this.top + 0.5f);
				r.right = r.left + (int) (0.5f + width * alphaValue);
				r.bottom = r.top + (int) (0.5f + height * alphaValue);
				canvas.drawBitmap(cacheCopy, null, r, paint);
			} else {
			source.draw(canvas, left + width * dAlpha, top + height * dAlpha, width * alphaValue, paint);
			}
		}
		if(alphaValue < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			paint.setAlpha(255);
		}
		if(setShader) {
			paint.setShader(null);
		}
	}
}
