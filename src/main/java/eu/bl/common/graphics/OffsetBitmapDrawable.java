package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import eu.brisarex.base.ScreenApplication;

/**
 * Draws its bitmap unscaled at the bounds' top-left plus a fixed offset, cancelling the canvas's
 * current translation.
 */
public class OffsetBitmapDrawable extends BitmapDrawable
{

  protected int offsetX, offsetY;
  protected Matrix matrix;
  protected float[] matrixValues;

  public OffsetBitmapDrawable( Bitmap bitmap, int offsetX, int offsetY ) {
    super( ScreenApplication.instance.getResources(), bitmap );
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    matrix = new Matrix();
    matrixValues = new float[9];
  }

  @Override
  public void draw( Canvas canvas )
  {
    Bitmap bitmap = getBitmap();
    if( bitmap != null ) {
      // The translation is subtracted from the position. Bounds left 10, offsetX 4 and translate X
      // 30 draw at -16, which ends up at device x 14.
      canvas.getMatrix( matrix );
      matrix.getValues( matrixValues );
      Rect r = getBounds();
      canvas.drawBitmap( bitmap, r.left + offsetX - matrixValues[Matrix.MTRANS_X], r.top + offsetY - matrixValues[Matrix.MTRANS_Y], getPaint() );
    }
  }

}
