/*
 * Keeps a typeface loaded from an asset path, a default text size and a scratch bounds rect.
 * applyStyle copies the typeface and the given drawing settings onto a Paint. The static
 * drawWrappedText lays out a range of text line by line between left and right, breaking at
 * spaces.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import eu.brisarex.base.ScreenApplication;

public class FontStyle {

  public Typeface typeface;
  public float textSize;
  public Rect bounds;

  public FontStyle( String path, float textSize ) {
    typeface = Typeface.createFromAsset( ScreenApplication.instance.getAssets(), path );
    bounds = new Rect();
    this.textSize = textSize;
  }

  /** rysuje tekst zawinięty do szerokości między left a right, wiersz po wierszu poniżej y */
  public static void drawWrappedText( Canvas canvas, String text, int start, int end, float left, float right, float y, float margin, Paint paint )
  {
    if( start <= 0 ) start = 0;
    // A negative end means the end of the text; an empty range draws nothing.
    if( end < 0 ) end = text.length();
    if( start >= end ) return;
    float x = left + margin;
    float w = right - left - 2*margin;
    // Line step is text size plus twice the margin; the first line lands one step below y.
    float hop = paint.getTextSize() + 2*margin;
    Paint.Align align = paint.getTextAlign();
    if( align == Paint.Align.CENTER )
      x = (left + right)/2;
    else if( align == Paint.Align.RIGHT )
      x = right - margin;
    while( true )
    { int count = paint.breakText( text, start, end, true, w, null );
      int tend = start + count;
      // Forces at least one character per line so the loop always advances.
      if( tend == start ) tend++;
      // wstecz do poprzedniej spacji
      if( tend != end )
      { int bspp = text.lastIndexOf( ' ', tend ); 
        if( bspp >= start ) tend = bspp+1;
      }
      // pomijaj końcowe spacje
      int ewd = tend; // end without ends
      // Trailing spaces are consumed but not drawn.
      while( ewd > start )
      { if( text.charAt( ewd-1 ) != ' ' ) break;
        ewd--;
      }
      canvas.drawText( text, start, ewd, x, y + hop, paint );
      y += hop;
      if( tend == end ) break;
      start = tend;
    }
  }

  public void applyStyle( Paint paint, float textSize, float lineWidth, int color, Paint.Style style, Shader shader )
  {
    paint.setTypeface( typeface );
    paint.setTextSize( textSize );
    paint.setStrokeWidth( lineWidth );
    paint.setColor( color );
    paint.setStyle( style );
    paint.setShader( shader );
  }
}
