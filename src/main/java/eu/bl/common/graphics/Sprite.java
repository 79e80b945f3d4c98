/*
 * Models a rectangular text sprite with a center, a size and a pending velocity, which SpriteBatch
 * uses to spread sprites apart. init sets the geometry and zeroes the velocity. repel adds
 * opposing velocity to two overlapping sprites. moveWithin applies the velocity, clamps the box
 * inside the area, recomputes the edges and zeroes the velocity again. Only moveWithin sets the
 * edge fields, so it must run before repel can test overlap.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;

import eu.brisarex.base.MersenneTwister;

public class Sprite {
	
	/** Configuration */
	protected GradientStyle config;
	/** Start time */
	protected int startTime;
	
	/** Single bitmap reuse */
	protected Bitmap bitmap;
	
	/** Cache allocated bitmap */
	protected Bitmap cachedBitmap;
	
	
	/** Position */
	protected int centerX;
	/** Position */
	protected int centerY;
	/** Size */
	protected int width;
	/** Size */
	protected int height;
	/** Half size */
	protected int halfWidth;
	/** Half size */
	protected int halfHeight;
	
	
	/** Area = halfWidth * halfHeight */
	protected int area;
	/** Limits */
	protected int left;
	/** Limits */
	protected int top;
	/** Limits */
	protected int right;
	/** Limits */
	protected int bottom;
	/** Velocity */
	protected int velocityX;
	/** Velocity */
	protected int velocityY;
	
	/**
	 * Clears any cached bitmap left from a previous use, so a pooled sprite draws its own bitmap
	 * unless addSprite records a cache hit.
	 */
	void init(int centerX, int centerY, int width, int height, int startTime, GradientStyle config) {
		cachedBitmap = null;
		this.centerX = centerX;
		this.centerY = centerY;
		this.width = width;
		this.height = height;
		this.startTime = startTime;
		this.config = config;
		velocityY = 0;
		velocityX = 0;
		// Halves round up; for example, width 5 gives halfWidth 3, so the span from left to right
		// covers at least the full width.
		halfWidth = (width + 1) / 2;
		halfHeight = (height + 1) / 2;
		area = halfWidth * halfHeight;
	}
	
	boolean moveWithin(int areaWidth, int areaHeight) {
		int oldx = centerX;
		int oldy = centerY;
		centerX += velocityX;
		centerY += velocityY;
		if (centerX < halfWidth) {
			centerX = halfWidth;
		} else if (centerX > areaWidth - halfWidth) {
			centerX = areaWidth - halfWidth;
		}
		if (centerY < halfHeight) {
			centerY = halfHeight;
		} else if (centerY > areaHeight - halfHeight) {
			centerY = areaHeight - halfHeight;
		}
		left = centerX - halfWidth;
		right = centerX + halfWidth;
		top = centerY - halfHeight;
		bottom = centerY + halfHeight;
		velocityX = 0;
		velocityY = 0;
		// True when the position changed; arrange uses this to stop iterating once nothing moves.
		return !((oldx == centerX) && (oldy == centerY));
	}
	
	void repel(Sprite sprite, int padding, MersenneTwister rnd) {
		// The test is inclusive, so boxes that only share an edge still push each other.
		if ((right >= sprite.left) && (left <= sprite.right) &&
				(bottom >= sprite.top) && (top <= sprite.bottom)) {
			// perform repelling
			int dx = centerX - sprite.centerX;
			int dy = centerY - sprite.centerY;
			int dist = (dx > 0 ? dx : -dx) + (dy > 0 ? dy : -dy);
			// Coincident centers give no direction, so a random offset is drawn instead; shifting
			// non-negative values up by one keeps each component nonzero.
			if (dist == 0) {
				dx = rnd.nextInt(padding * 2) - padding;
				dx += dx >= 0 ? 1 : 0;
				dy = rnd.nextInt(padding * 2) - padding;
				dy += dy >= 0 ? 1 : 0;
				dist = (dx > 0 ? dx : -dx) + (dy > 0 ? dy : -dy);
			}
			// Each sprite is pushed in proportion to the other sprite's area, divided by the
			// Manhattan distance, so a larger sprite moves less. Example: areas 100 and 300,
			// padding 10, dx 4 and dy 0 give den 1600; this sprite gains 3000*4/1600 = 7 and the
			// other loses 1000*4/1600 = 2, since integer division truncates.
			int den = dist * (area + sprite.area);
			int a1 = area * padding;
			int a2 = sprite.area * padding;
			velocityX += (a2 * dx) / den;
			velocityY += (a2 * dy) / den;
			sprite.velocityX -= (a1 * dx) / den;
			sprite.velocityY -= (a1 * dy) / den;
		}
	}
	
}
