/*
 * Builds a state's tint from spec tokens: the token at index, split on '#', gives multiply, add
 * and color at positions 1 to 3, and the next two tokens are scaled offsets. The no-argument form
 * gives black, no filter and zero offsets.
 */
package eu.bl.common.graphics;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;

import eu.brisarex.base.ImageUtils;

public class ColorFilterStyle {
	public ColorFilter colorFilter;
	public int color;
	public float offsetX, offsetY;
	
	ColorFilterStyle() {
		color = 0xFF000000;
	}
	
	ColorFilterStyle(float scale, String[] parts, int index) {
		String[] colors = (parts.length > index ? parts[index] : "").split("\\#", -1);
		int mul = ImageUtils.parseColor(colors, 1, 0xFFFFFFFF);
		int add = ImageUtils.parseColor(colors, 2, 0);
		color = ImageUtils.parseColor(colors, 3, 0xFF000000);
		// A white multiply with zero add changes nothing, so no filter object is made.
		colorFilter = (mul == 0xFFFFFFFF && add == 0) ? null : new LightingColorFilter(mul, add);
		offsetX = parts.length > index + 1 ? Integer.parseInt(parts[index + 1]) * scale : 0.0f;
		offsetY = parts.length > index + 2 ? Integer.parseInt(parts[index + 2]) * scale : 0.0f;
	}
}
