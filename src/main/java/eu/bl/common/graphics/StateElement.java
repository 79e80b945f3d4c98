/*
 * Draws one tile from one of two BitmapAtlas sets, chosen with its index by the low flag bit;
 * contains treats (left, top) as the tile's centre.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;

public class StateElement extends BaseElement {
	BitmapAtlas normalImage;
	int normalIndex;
	BitmapAtlas altImage;
	int altIndex;
	float size;
	
	public StateElement(float left, float top, float size, BitmapAtlas normalImage, int normalIndex, BitmapAtlas altImage, int altIndex) {
		this.left = left;
		this.top = top;
		this.size = size;
		this.normalImage = normalImage;
		this.normalIndex = normalIndex;
		this.altImage = altImage;
		this.altIndex = altIndex;
	}

	@Override
	public void draw(Canvas canvas, float alpha, Paint paint) {
		// Bit 0x1 swaps both the atlas and the tile index, and it does not overlap ACCEPT_ALPHA
		// (0x10) or ANIMATE (0x20).
		BitmapAtlas imageSet = (flags & 1) == 0 ? normalImage : altImage;
		int tileIndex = (flags & 1) == 0 ? normalIndex : altIndex;
		if(alpha < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			paint.setAlpha((int) (255 * alpha));
		}
		// The position is cut to whole pixels before the scaled tile is drawn.
		imageSet.drawTileScaled(canvas, (int) left, (int) top, tileIndex, size, paint);
		if(alpha < 1.0f && (flags & ACCEPT_ALPHA) != 0) {
			paint.setAlpha(255);
		}
	}
	
	@Override
	public boolean contains(float x, float y) {
		// The hit box uses the normal atlas's draw size even when the alternate is shown: drawW 40
		// at size 1.5 gives xPad 30, so x spans left-30 to left+30.
		float xPad = normalImage.drawW * size / 2f;
		float yPad = normalImage.drawH * size / 2f;
		return left - xPad <= x && x <= left + xPad && top - yPad <= y && y <= top + yPad;
	}
}
