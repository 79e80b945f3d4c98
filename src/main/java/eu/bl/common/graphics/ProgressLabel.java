package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;

public class ProgressLabel extends ImageLabel {
	public float progress;
	public Bitmap progressImage;
	
	public ProgressLabel() {
		// A negative progress means no progress is shown.
		progress = -1.0f;
	}
	
	public void apply(ItemTheme theme) {
		if(theme != null) {
			setImage(theme.progressPosition, theme.progressBackground);
			progressImage = theme.progressForeground;
		} else {
			// Clearing layout as well lets measure take its zero-height path.
			progress = -1.0f;
			progressImage = null;
			icon = null;
			layout = null;
		}
	}
	
	public void setProgress(float value) {
		// Re-measuring is skipped when the value is unchanged or moves between two negative
		// values.
		if(this.progress == value) {
			return;
		}
		if(this.progress < 0 && value < 0) {
			return;
		}
		this.progress = value;
		measure();
	}
	
	@Override
	protected float measure() {
		float yd = 0f;
		// Height is zero without a layout or icon, and for negative progress when BASELINE is set. A
		// negative progress under any other layout is still measured.
		if(layout == null || icon == null || (progress < 0 && (layout.flags & Alignment.BASELINE) != 0)) {
			height = 0;
			return yd;
		}
		// Unlike ImageLabel, this uses the x2 to y2 span.
		iconX = layout.align == Paint.Align.CENTER ? (x2 + y2 - icon.getWidth()) * 0.5f
					: (layout.align == Paint.Align.LEFT ? x2 : y2 - icon.getWidth());
		height = anchorY + icon.getHeight();
		if((layout.flags & Alignment.RELATIVE) == 0) {
			yd = height;
		}
		return yd;
	}	
}
