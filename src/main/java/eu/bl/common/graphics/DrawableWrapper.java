/*
 * Passes drawing and most Drawable settings to a wrapped drawable while keeping its own bounds.
 * The wrapped drawable always gets bounds starting at 0,0 with the wrapper's size. Dither, filter,
 * visibility and changing configurations are set on both; alpha and color filter go only to the
 * wrapped one.
 */
package eu.bl.common.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable
{

  protected Drawable wrapped;

  public DrawableWrapper( Drawable wrapped )
  {
    this.wrapped = wrapped;
    // wrapped must be assigned before this call, because the overridden four-int setBounds that
    // Drawable.setBounds(Rect) reaches uses it.
    setBounds( wrapped.getBounds() );
  }

  public void draw( Canvas canvas )
  {
    wrapped.draw( canvas );
  }

  public void setBounds( int l, int t, int r, int b )
  {
    // For bounds 10,20,110,70 the wrapped drawable gets 0,0,100,50; draw adds no translation of
    // its own.
    wrapped.setBounds( 0, 0, r - l, b - t );
    super.setBounds( l, t, r, b );
  }

  public void setChangingConfigurations( int configs )
  {
    wrapped.setChangingConfigurations( configs );
    super.setChangingConfigurations( configs );
  }

  public void setDither( boolean dither )
  {
    wrapped.setDither( dither );
    super.setDither( dither );
  }

  public void setFilterBitmap( boolean filter )
  {
    wrapped.setFilterBitmap( filter );
    super.setFilterBitmap( filter );
  }

  public void setAlpha( int alpha )
  {
    wrapped.setAlpha( alpha );
  }

  public void setColorFilter( ColorFilter cf )
  {
    wrapped.setColorFilter( cf );
  }

  public boolean isStateful()
  {
    return wrapped.isStateful();
  }

  public boolean setVisible( boolean visible, boolean restart )
  {
    wrapped.setVisible( visible, restart );
    return super.setVisible( visible, restart );
  }

  public int getOpacity()
  {
    return wrapped.getOpacity();
  }

  public Region getTransparentRegion()
  {
    return wrapped.getTransparentRegion();
  }

  protected boolean onStateChange( int[] state )
  {
    // Returning the wrapped drawable's result tells Drawable whether the new state changed its
    // look.
    return wrapped.setState( state );
  }

  public int getIntrinsicWidth()
  {
    return wrapped.getIntrinsicWidth();
  }

  public int getIntrinsicHeight()
  {
    return wrapped.getIntrinsicHeight();
  }

  /**
   * The minimum size is reported as zero whatever the wrapped drawable needs.
   */
  public int getMinimumWidth()
  {
    return 0;
  }

  public int getMinimumHeight()
  {
    return 0;
  }

  public boolean getPadding( Rect padding )
  {
    return wrapped.getPadding(padding);
  }

  public Drawable mutate()
  {
    // The wrapped drawable is swapped for its mutable instance, and the wrapper itself is
    // returned.
    wrapped = wrapped.mutate();
    return this;
  }

}
