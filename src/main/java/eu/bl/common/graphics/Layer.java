/*
 * Plain data holder for one background layer: its bitmap or nine-patch source, tiling, tint and
 * colour matrix, blend mode, stamp positions, placement and density scaling. It has no behaviour
 * of its own; other code fills the public fields and reads them while drawing.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.nio.IntBuffer;

/**
 * One background layer, as built by BitmapManager.parseLayer and drawn by renderLayers.
 */
public class Layer {
	public int resId, maskId;
	/** 0xFFFFFF means no tint. */
	public int color = 0xFFFFFF;
	public int addColor;
	public int tileX, tileY;
	public int[] tileOrder;
	public Matrix shaderMatrix, transform;
	public float alpha = 1f;
	public ColorMatrix colorMatrix;
	public Bitmap stampBitmap;
	public IntBuffer stampPositions;
	public Xfermode xfermode;
	/** BitmapManager.POS_UNDEF: an unplaced layer fills the screen. */
	public int x = -16384, y = -16384;
	public NinePatch patch;
	public Rect patchBounds;
	public int captureMode;
	public Bitmap bitmap;
	public int sourceDensity, targetDensity;
}
