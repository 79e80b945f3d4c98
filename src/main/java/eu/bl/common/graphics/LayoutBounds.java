/*
 * Bounds placed relative to another Bounds using offsets from its Alignment; place re-measures
 * only when the shifted position changed, and adjustTop re-anchors RELATIVE layouts. setLayout
 * must come first because both read layout.
 */
package eu.bl.common.graphics;

public class LayoutBounds extends Bounds {
	public float offsetX, offsetY, anchorY;
	public float height;
	public Alignment layout;  
	public void setLayout(Alignment dimens) {
		this.layout = dimens;
		anchorY = layout.width;
	}
	public float place(Bounds that) {
		// The horizontal shift is leftOffset + offsetX and the vertical one is rightOffset +
		// offsetY; when nothing moved, the stored height is returned the same way measure would
		// return it.
		if(matches(that, layout.leftOffset + offsetX, layout.rightOffset + offsetY)) {
			return (layout.flags & Alignment.RELATIVE) != 0 ? 0 : height;
		}
		assignOffset(that, layout.leftOffset + offsetX, layout.rightOffset + offsetY);
		return measure();
	}
	
	public float adjustTop(float value) {
		if((layout.flags & Alignment.RELATIVE) != 0) {
			// Only RELATIVE layouts follow a new top: anchorY becomes width plus the given value
			// before re-measuring.
			anchorY = layout.width + value;
			measure();
		}
		return height;
	}
	
	protected float measure() {
		height = 0;
		return 0.0f;
	}
}
