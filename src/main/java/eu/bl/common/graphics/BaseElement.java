/*
 * Drawable base with a bounding box, visibility, flags and a soft-referenced bitmap cache;
 * subclasses override draw, and releaseCache frees the cache so a later draw can rebuild it.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.ref.SoftReference;

public class BaseElement {
	public static final int ACCEPT_ALPHA = 0x10;
	public static final int ANIMATE = 0x20;
	
	int flags;
	SoftReference cache;
	public float left, right, top, bottom;
	public boolean visible = true;
	int cacheState = -1;
	
	public void draw(Canvas canvas, float alphaValue, Paint paint) {
	}
	/**
	 * Inclusive on every edge, so points on the border count as inside.
	 */
	public boolean contains(float x, float y) {
		return left <= x && x <= right && top <= y && y <= bottom;
	}
	public void setBounds(float left, float top, float right, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}
	public void releaseCache() {
		if(cache != null && cache.get() != null) {
			((Bitmap) cache.get()).recycle();
			cache = null;
		}
		// A positive state drops to 0 so a subclass may rebuild; -1 and 0 are left unchanged.
		cacheState = cacheState > 0 ? 0 : cacheState;
	}
}
