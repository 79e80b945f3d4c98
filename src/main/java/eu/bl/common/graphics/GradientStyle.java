/*
 * Stores text-effect parameters for a FontStyle at a base size scaled per axis. It then builds a
 * vertical linear gradient shader from a color array.
 */
package eu.bl.common.graphics;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientStyle {

	protected int marginLeft, marginRight, marginTop, marginBottom;
	protected int radius;
	protected FontStyle style;
	protected int index;
	protected float speed;
	protected int flags;
	protected Shader shader;
	protected int colorStart, colorEnd;
	protected float scaledX, scaledY;
	protected float baseSize;
	
	public GradientStyle(FontStyle style, float baseSize, float scaleX, float scaleY, int colorStart, int colorEnd)
	{
		this.style = style;
		this.baseSize = baseSize;
		scaledX = baseSize * scaleX; 
		scaledY = baseSize * scaleY;
		this.colorStart = colorStart;
		this.colorEnd = colorEnd;
		// index starts at -1 and is reset to -1 on every buildGradient.
		index = -1;
		flags = 0;
		speed = 0;
		marginLeft = 3;
		marginTop = 5;
		marginRight = 5;
		marginBottom = 0;
		radius = 15;
	}
	
	public void setParams(int _radius, int _marginLeft, int _marginRight, int _marginTop, int _marginBottom, int _flags, float _speed)
	{
		radius= _radius;
		marginLeft = _marginLeft;
		marginRight = _marginRight;
		marginTop = _marginTop;
		marginBottom = _marginBottom;
		flags = _flags;
		speed = _speed;
	}
	
	public void buildGradient(int[] intColors)
	{
		index = -1;
		// Example: scaledY 20 gives 21/2 + 1 = 11, so the gradient spans y 11 to 11 + baseSize.
		// Colors are evenly spaced because positions are null, and CLAMP repeats the end colors
		// beyond that span.
		float gradHeight = (int)(scaledY + 1.0f) / 2 + 1;
		shader = new LinearGradient(0, gradHeight, 0, gradHeight + baseSize, intColors, null, Shader.TileMode.CLAMP);
	}
	
}
