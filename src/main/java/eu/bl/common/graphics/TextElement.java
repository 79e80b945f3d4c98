/*
 * Text drawn between left and right at top in a FontStyle typeface. An optional outline pass runs
 * before the fill pass, and both go through FontStyle.drawWrappedText over start..end. Colors and
 * shader come from setFill or copyFrom; the paint's color, alignment and shader are reset after
 * drawing.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;

public class TextElement extends BaseElement {
	public Shader shader;
	public int fillColor, strokeColor;
	public float strokeWidth, textSize;
	
	public FontStyle style;
	public int end, start;
	public String text;
	public Align align; 
	
	
	public TextElement(FontStyle style, Align align, String text, float left, float right, float top, float fontSize, float strokeScale) {
		// Top and bottom are equal, so the box has zero height.
		setBounds(left, top, right, top);
		this.style = style;
		this.align = align;
		this.text = text;
		// start and end of -1 are passed through unchanged to drawWrappedText.
		this.end = -1;
		this.start = -1;
		this.textSize = fontSize;
		// Stroke width scales with font size: size 20 with strokeScale 0.1 gives 2.
		this.strokeWidth = textSize * strokeScale;
		this.strokeColor = 0xFFFFFFFF;
		this.fillColor = 0xFFFFFFFF;
	}
	
	public void setFill(int shadowColour, int fillColour, int strokeColour, Shader shader) {
		this.shader = shader;
		this.fillColor = fillColour;
		this.strokeColor = strokeColour;
	}
	
	public void copyFrom(TextElement that) {
		this.shader = that.shader;
		this.fillColor = that.fillColor;
		this.strokeColor = that.strokeColor;
	}
	
	@Override
	public void draw(Canvas canvas, float alphaValue, Paint paint) {
		Shader shader = this.shader;
		int fillColor = this.fillColor;
		// strokeColor is the color of the outline pass.
		int shadowColor = this.strokeColor;
		
		paint.setTypeface(style.typeface);
		paint.setTextSize(textSize);
		if(align != null) {
			paint.setTextAlign(align);
		}
		
		// The outline is drawn first so the fill drawn over it covers the inner half of the
		// stroke.
		if(strokeWidth > 0) {
			paint.setStyle(Style.STROKE);
			paint.setColor(shadowColor);
			paint.setStrokeWidth(strokeWidth);
			FontStyle.drawWrappedText(canvas, text, start, end, left, right, top, strokeWidth, paint);
		}
		
		paint.setColor(fillColor);
		if(shader != null) {
			paint.setShader(shader);
		}
		paint.setStyle(Style.FILL);
		FontStyle.drawWrappedText(canvas, text, start, end, left, right, top, strokeWidth, paint);
		// Color, alignment and shader are reset, but typeface, text size and stroke width stay on
		// the paint.
		paint.setColor(0xFFFFFFFF);
		if(align != null) {
			paint.setTextAlign(Align.LEFT);
		}
		if(shader != null) {
			paint.setShader(null);
		}		
	}
}
