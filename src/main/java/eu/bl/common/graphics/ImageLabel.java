/*
 * Label that places an icon horizontally in its x1..y1 span by alignment; measure sets height to
 * anchorY plus the icon height and returns it as the vertical advance unless RELATIVE is set.
 */
package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class ImageLabel extends LayoutBounds {
	public float iconX;
	public Bitmap icon;

	public void setImage(Alignment dimens, Bitmap icon) {
		super.setLayout(dimens);
		this.icon = icon;
	}

	@Override
	protected float measure() {
		float yd = 0f;
		if (icon == null) {
			height = 0;
			return yd;
		}
		// x1 and y1 serve as the left and right edges: centred, with x1 0, y1 100 and a 40-wide
		// icon, iconX is 30.
		iconX = layout.align == Paint.Align.CENTER ? (x1 + y1 - icon.getWidth()) * 0.5f
					: (layout.align == Paint.Align.LEFT ? x1 : y1 - icon.getWidth());
		height = anchorY + icon.getHeight();
		if((layout.flags & Alignment.RELATIVE) == 0) {
			yd = height;
		}
		return yd;
	}
}
