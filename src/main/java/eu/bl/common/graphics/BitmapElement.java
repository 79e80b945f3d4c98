/*
 * Draws one bitmap scaled into its bounds, optionally centred on the given point, and applies the
 * caller's alpha only when ACCEPT_ALPHA is set.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapElement extends BaseElement {
	Bitmap bitmap;
	float scale;
	
	public BitmapElement(Bitmap bitmap, float left, float top, float scale, boolean centered) {
		// Centring shifts the origin back by half the scaled size: a 40x20 bitmap at scale 2
		// centred on (100, 50) gets bounds 60..140 by 30..70.
		if(centered) {
			left -= 0.5f * scale * bitmap.getWidth();
			top -= 0.5f * scale * bitmap.getHeight();
		}
		this.left = left;
		right = left + scale * bitmap.getWidth();
		this.top = top;
		bottom = top + scale * bitmap.getHeight();
		this.scale = scale;
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas, float alpha, Paint paint) {
		if(alpha < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			paint.setAlpha((int) (255 * alpha));
		}
		// At scale 1 it draws directly at the top-left corner and skips the destination rectangle.
		if(scale == 1.0f) {
			canvas.drawBitmap(bitmap, left, top, paint);
		} else {
			// This RectF is shared from BitmapManager and is overwritten on every scaled draw.
			final RectF tmp = BitmapManager.instance.dstRectF;
			tmp.set(left, top, right, bottom);
			canvas.drawBitmap(bitmap, null, tmp, paint);
		}
		if(alpha < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			// Alpha goes back to 255 so the paint is opaque for whatever draws with it next.
			paint.setAlpha(255);
		}
	}
}
