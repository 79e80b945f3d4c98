/*
 * Renders text strings into bitmaps and animates them as sprites on a canvas. addSprite measures
 * the text, where a '\n' splits it into two stacked lines. It then takes a Sprite from the pool or
 * creates one, and paints outlines and fill into either a shared cached bitmap or the sprite's own
 * reusable bitmap. arrange pushes apart the sprites that started at the latest time. drawSprites
 * fades, scales and rotates each sprite by its age and returns expired ones to the pool.
 * drawOutline relies on textBounds and outlineBounds as set by the addSprite call that invokes it.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.MersenneTwister;

public class SpriteBatch {

	/** Bitmap renderer */
	protected Canvas canvas = new Canvas();
	/** Sprite renderer */
	protected Paint spritePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Text renderer */
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	/** Temporary rect */
	protected Rect srcRect = new Rect();
	/** Temporary rect */
	protected Rect textBounds = new Rect();
	/** Temporary rect */
	protected Rect outlineBounds = new Rect();

	/** Visible sprites */
	protected ArrayList active = new ArrayList();
	/** Sprite bitmap pool */
	protected ArrayList pool = new ArrayList();
	/** Cached words */
	protected ArrayList cache = new ArrayList();
	
	/** Arrange position */
	protected int layoutX = 0;
	/** Arrange position */
	protected int layoutY = 0;
	/** Arrange row width */
	protected int layoutWidth = 0;

	public boolean hasSprites() {
		return !active.isEmpty();
	}
	
	/**
	 * Preallocates wordsCount pooled sprites whose bitmaps are sized for the whole text, so later
	 * uncached addSprite calls can reuse them when a word fits.
	 */
	public void prepareCache(String text, GradientStyle style, int wordsCount) {
		textPaint.setTextSize(style.baseSize);	
		textPaint.setTypeface(style.style.typeface);
		textPaint.setStyle(Paint.Style.STROKE);
		// measure full text
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		// Example: scaledY 3.0 gives (int)4.0 / 2 * 2 + 8 = 12 pixels of margin.
		int extraSpace = (int)(style.scaledY + 1) / 2 * 2 + 8;
		// & ~7 rounds down to a multiple of 8; for example, 105 becomes 104.
		int width = (textBounds.width() + extraSpace) & ~7;
		int height = (textBounds.height() + extraSpace) & ~7;
		for (int i = 0; i < wordsCount; i++) {
			Sprite sprite = new Sprite();
			sprite.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			pool.add(sprite);
		}		
	}
	
	public void addSprite(int centerX, int centerY, String text, int startTime, GradientStyle style, boolean useCache) {
		textPaint.setShader(null);
		// measure text
		textPaint.setTextSize(style.baseSize);	
		textPaint.setTypeface(style.style.typeface);
		textPaint.setStyle(Paint.Style.STROKE);
		// dynamic padding
		final int pad = (int)(style.scaledY + 1) / 2 + 1;
		// measure text (with overline)
		final int overline = text.indexOf('\n');
		// Pad example: scaledY 3.0 gives (int)4.0 / 2 + 1 = 3 on every side. With a newline, the
		// text before it is measured into textBounds and the text after it into outlineBounds,
		// which drawOutline places below.
		if (overline == -1) {
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			// Empty bounds have zero width and height, so the size comes from textBounds alone.
			outlineBounds.setEmpty();
		} else {
			textPaint.getTextBounds(text, 0, overline, textBounds);
			textPaint.getTextBounds(text, overline + 1, text.length(), outlineBounds);
			outlineBounds.left -= pad;
			outlineBounds.top -= pad;
			outlineBounds.bottom += pad;
			outlineBounds.right += pad;
		}
		textBounds.left -= pad;
		textBounds.top -= pad;
		textBounds.bottom += pad;
		textBounds.right += pad;
		// calculate size
		int width = textBounds.width() > outlineBounds.width() ? textBounds.width() : outlineBounds.width(); 
		// The lines are stacked, so their heights add, while the width is that of the wider line.
		int height = textBounds.height() + outlineBounds.height();
		// get sprite from pool
		int poolSize = pool.size();
		Sprite sprite;
		if (poolSize > 0) {
			// Takes the most recently pooled sprite; its old bitmap stays attached and may be
			// reused below.
			sprite = (Sprite)pool.get(poolSize - 1);
			pool.remove(poolSize - 1);
		} else {
			sprite = new Sprite();
		}
		sprite.init(centerX, centerY, width, height, startTime, style);
		active.add(sprite);
		Bitmap bmp;
		if (useCache) {
			int cacheSize = cache.size();
			for (int i = 0; i < cacheSize; i++) {
				CacheEntry entry = (CacheEntry)cache.get(i);
				// A hit needs the same style object by reference and equal text; the sprite then
				// shares the entry's bitmap and nothing is drawn.
				if ((entry.config == style) && (entry.key.contentEquals(text))) {
					// found in cache
					sprite.cachedBitmap = entry.bitmap;
					return;
				}
			}
			// add to cache
			CacheEntry entry = new CacheEntry();
			// Nothing in this class removes cache entries, so each distinct style-and-text pair
			// keeps its bitmap.
			cache.add(entry);
			entry.config = style;
			entry.key = text;
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			sprite.cachedBitmap = bmp;
			entry.bitmap = bmp;
		} else {
			// check current bitmap for reuse
			bmp = sprite != null ? sprite.bitmap : null;
			// A reusable bitmap must cover both dimensions. Otherwise a new bitmap takes the
			// larger of the old and needed size in each dimension, rounded by (n + 8) & ~7, which
			// always adds at least one pixel: 100 becomes 104, and 104 becomes 112.
			if ((bmp == null) || (bmp.getWidth() < width) || (bmp.getHeight() < height)) {
				if (bmp != null && bmp.getWidth() > width) width = bmp.getWidth();
				width = (width + 8) & ~7;
				if (bmp != null && bmp.getHeight() > height) height = bmp.getHeight();
				height = (height + 8) & ~7;
				// The replaced bitmap goes back to BitmapManager before the new one is allocated.
				if (bmp != null) BitmapManager.instance.recycleBitmap(bmp);
				bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} else {
				// A reused bitmap still holds the previous text, so it is cleared first.
				bmp.eraseColor(Color.TRANSPARENT);
			}
			sprite.bitmap = bmp;
		}
		// draw text on the canvas
		canvas.setBitmap(bmp);
		// draw border
		if (style.scaledY > 0) {
			// Layers are painted in order, each over the previous: a scaledY-wide stroke in
			// colorEnd, then a scaledX-wide stroke in colorStart, then the fill.
			textPaint.setColor(style.colorEnd);
			textPaint.setStrokeWidth(style.scaledY);
			drawOutline(text, overline);
		}
		if (style.scaledX > 0) {
			textPaint.setColor(style.colorStart);
			textPaint.setStrokeWidth(style.scaledX);
			drawOutline(text, overline);
		}
		// fill colors
		textPaint.setColor(style.index);
		// The fill uses style.index as its color plus style.shader, with the paint switched from
		// stroke to FILL.
		textPaint.setShader(style.shader);
		textPaint.setStrokeWidth(0);
		textPaint.setStyle(Paint.Style.FILL);
		drawOutline(text, overline);
		// Points the canvas at the placeholder, so the sprite bitmap stops being its target.
		canvas.setBitmap(BitmapManager.instance.placeholder);
	}
	
	/**
	 * Draws the text shifted by the negated bounds, so the measured top-left lands at the bitmap
	 * origin; the second line starts textBounds.height() lower. The narrower line is offset by
	 * half the width difference to center it; for example, widths 100 and 60 give diff 20.
	 */
	protected void drawOutline(String text, int overline) {
		if (overline == -1) {
			canvas.drawText(text, -textBounds.left, -textBounds.top, textPaint);
		} else {
			float diff = (textBounds.width() - outlineBounds.width()) * 0.5f;
			if (diff > 0) {
				// underline is smaller then overline
				canvas.drawText(text, 0, overline, -textBounds.left, -textBounds.top, textPaint);
				canvas.drawText(text, overline + 1, text.length(), -outlineBounds.left + diff, 
						textBounds.height() - outlineBounds.top, textPaint);
			} else {
				// overline is smaller then underline
				canvas.drawText(text, 0, overline, -textBounds.left - diff, -textBounds.top, textPaint);
				canvas.drawText(text, overline + 1, text.length(), -outlineBounds.left, 
						textBounds.height() - outlineBounds.top, textPaint);
			}
		}
	}
	
	/**
	 * Lays out only when the newest active sprite started at time, so a frame without new sprites
	 * does nothing. Sprites from the first one with that startTime to the end get up to 10 rounds
	 * of pairwise repel followed by moveWithin, stopping early once a round moves none.
	 */
	public void arrange(int time, int width, int height, int padding) {
		layoutX = 0;
		layoutY = 0;
		layoutWidth = 0;
		// arrange positions
		int count = active.size();
		if ((count == 0) || (time != ((Sprite)active.get(count - 1)).startTime)) {
			return;
		}
		// The seek below always ends, because the last sprite is known to match.
		MersenneTwister rnd = ImageUtils.random;
		// seek to time
		int idx = 0;
		while (((Sprite)active.get(idx)).startTime != time) idx++;
		// initialize positions and velocities
		for (int i = idx; i < count; i++) {
			((Sprite)active.get(i)).moveWithin(width, height);
		}
		// The first moveWithin pass above clamps positions and sets the edges that repel needs.
		boolean move = true;
		// perform physics
		for (int steps = 0; (steps < 10) && move; steps++) {
			// Each unordered pair is visited once, because repel updates both sprites.
			for (int i = idx; i < count; i++) {
				Sprite s1 = (Sprite)active.get(i);
				// check others
				for (int j = i + 1; j < count; j++) {
					Sprite s2 = (Sprite)active.get(j);
					s1.repel(s2, padding, rnd);
				}
			}
			move = false;
			// perform physics
			for (int i = idx; i < count; i++) {
				Sprite s = (Sprite)active.get(i);
				move |= s.moveWithin(width, height);
			}
		}
	}
	
	public void drawSprites(Canvas canvas, int time) {
		int count = active.size();
		for (int i = 0; i < count; ) {
			Sprite sprite = (Sprite)active.get(i);
			GradientStyle cfg = sprite.config;
			int idx = time - sprite.startTime;
			// check for ended animation
			if (idx >= cfg.radius) {
				// reuse sprite
				pool.add(sprite);
				// i is not advanced after a removal, since the next sprite shifts into slot i; a
				// pooled sprite keeps its bitmap for reuse by addSprite.
				active.remove(i);
				count--;
			} else {
				// animate alpha
				int alpha = 255;
				// Fades in over marginLeft frames and out over marginRight frames. With marginLeft
				// 4, age 0 gives alpha 63; with radius 30 and marginRight 5, age 28 gives 102.
				if (idx < cfg.marginLeft) alpha = 255 * (idx + 1) / cfg.marginLeft;
				if (idx > cfg.radius - cfg.marginRight) alpha = 255 * (cfg.radius - idx) / cfg.marginRight;
				spritePaint.setAlpha(alpha);
				// animate bitmap size
				float scaleY = 1;
				// The same ramps, using marginTop and marginBottom, scale both width and height.
				if (idx < cfg.marginTop) scaleY = 1f * (idx + 1) / cfg.marginTop;
				if (idx > cfg.radius - cfg.marginBottom) scaleY = 1f * (cfg.radius - idx) / cfg.marginBottom;
				// draw sprite
				Bitmap bmp = sprite.cachedBitmap != null ? sprite.cachedBitmap : sprite.bitmap;
				// Samples only the sprite's measured area, since its bitmap may be larger.
				srcRect.set(0, 0, sprite.width, sprite.height);
				int w = (int)(sprite.width * scaleY);
				int h = (int)(sprite.height * scaleY);
				int x = sprite.centerX - w / 2;
				int y = sprite.centerY - h / 2;
				textBounds.set(x, y, x + w, y + h);
				if (idx < cfg.flags) {
					// rotation at the start of the animation
					canvas.save();
					// For the first flags frames, the sprite is rotated around its center by
					// speed, scaled down linearly to zero at age flags.
					canvas.rotate(cfg.speed * (cfg.flags - idx) / cfg.flags, w / 2f + x, y + h / 2f);
				}
				canvas.drawBitmap(bmp, srcRect, textBounds, spritePaint);
				if (idx < cfg.flags) {
					canvas.restore();
				}
				i++;
			}
		}		
	}
	
}
