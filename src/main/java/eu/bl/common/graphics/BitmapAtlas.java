package eu.bl.common.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.lang.ref.SoftReference;

import eu.brisarex.base.ScreenApplication;

/**
 * Tile atlas built from a drawable whose resource name ends in "_CxN". The scaled atlas is held
 * softly so it can be rebuilt on demand after the GC drops it, unless cacheBitmap has pinned it.
 */
final public class BitmapAtlas {

  /**
   * Scratch rects shared by every atlas, so the draw methods must not run on several threads at
   * once.
   */
  private static Rect tmpSrc = new Rect(), tmpDst = new Rect();
  /**
   * A reference whose get() always returns null, so the first draw always builds the atlas.
   */
  private static SoftReference emptyRef = new SoftReference<Object>( null );
  public BitmapAtlas shared;
  public int resId, altResId;
  public int tileCount;
  public int columns;
  public int[] tileX, tileY;
  public int tileW, tileH;
  public int drawW, drawH;
  private Bitmap bitmap;
  private SoftReference bitmapRef;

  /** Konstruktor tworzy nowy atlas bitmapowy.
   * sPts oraz dpi określają docelowy wymagany przez grę rozmiar tile'i w pixelach,
   * wyliczany w zależności od dpi urządzenia.
   */
  public BitmapAtlas( int iResId, int iAltResId, int sPts, int dpi ) {
    resId = iResId;
    altResId = iAltResId;
    readLayout();
    // Rounded value of sPts*density*drawW/(dpi*320); adding dpi*160 (half the divisor) rounds to
    // nearest. With sPts 48, density 320, drawW 100 and dpi 160 this is 1561600/51200 = 30.
    int nw = (sPts * BitmapManager.densityDpi * drawW + dpi*160) / (dpi*320);
    // Height keeps the source aspect ratio, rounded: drawW 100, drawH 50 and nw 30 give
    // (1500+50)/100 = 15.
    int nh = (nw * drawH + drawW/2) / drawW;
    // Stored tiles only ever shrink. If the target is larger than the source, tiles keep the
    // source size and are stretched to drawW x drawH when drawn.
    tileW = nw < tileW ? nw : tileW;
    tileH = nh < tileH ? nh : tileH;
    drawW = nw;
    drawH = nh;
    // Offsets depend on tileW and tileH, so they must be recomputed after the clamp.
    computeOffsets();
  }

  /** kompiluje nowy atlas bitmapowy podanego pliku z zasobów */
  protected Bitmap createAtlas()
  {
    // A softly held atlas that is still alive is reused; otherwise the source is taken from the
    // shared atlas if possible, else decoded.
    Bitmap srcbmp = (Bitmap) bitmapRef.get();
    try
    {
      // Under low memory, collect before the large decode so softly held bitmaps can be reclaimed
      // first.
      if( BitmapManager.lowMemory && srcbmp == null ) System.gc();
      // pobierz bitmapę źródłową atlasu
      if( srcbmp == null ) {
        // Taking the shared atlas's bitmap avoids a second decode. It is not released below while
        // the shared atlas still holds it.
        if( shared != null && shared.bitmapRef.get() != null )
          srcbmp = (Bitmap) shared.bitmapRef.get();
        else
        if( altResId <= 0 )
          srcbmp = BitmapManager.instance.loadBitmap( resId, 0, true );
        else
          srcbmp = BitmapManager.instance.loadBitmapWithOptions( resId, altResId, 0 );
      }
      // Rows round up: 10 tiles in 4 columns need 3 rows.
      int trows = (tileCount + columns - 1) / columns;
      // Rebuild when the size is not tileW*columns x tileH*trows, or when an opaque source is not
      // RGB_565. A matching source is used as is.
      if( srcbmp.getWidth() != tileW*columns || srcbmp.getHeight() != tileH*trows ||
          !srcbmp.hasAlpha() && srcbmp.getConfig() != Bitmap.Config.RGB_565 )
      { // jeśli bitmapa nie ma wymaganej wielkości lub formatu, to przerób ją
        // Opaque atlases use RGB_565, half the memory of ARGB_8888.
        Bitmap newbmp = Bitmap.createBitmap( tileW*columns, tileH*trows, srcbmp.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565 );
        Canvas cnv = new Canvas( newbmp );
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
        // SRC copies pixels and alpha as they are, instead of blending them over the new bitmap.
        paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC ) );
        // przerób bitmapy oryginalne na skalowalne, jeżeli są duże
        Bitmap bmp2 = null;
        Canvas cnv2 = null;
        Rect bmpsrc = null;
        int orgtw = srcbmp.getWidth()/columns, orgth = srcbmp.getHeight()/trows;
        // Sources more than three times the target on both sides are first drawn at half size into
        // a one-tile scratch bitmap, so downscaling is filtered in two steps. For example, a 300px
        // tile goes to 150px, then to 64px.
        if( orgtw > tileW*3 && orgth > tileH*3 ) // kryterium wyboru, kiedy oryginały skalowane są przez pośrednią bitmapę
        { bmp2 = Bitmap.createBitmap( orgtw/2, orgth/2, Bitmap.Config.ARGB_8888 );
          cnv2 = new Canvas( bmp2 );
          bmpsrc = new Rect( 0, 0, orgtw/2, orgth/2 );
		}
        // rysuj bitmapę docelową z kafelków bitmapy srcbmp
        Rect src = new Rect( 0, 0, orgtw, orgth );
        Rect dst = new Rect( 0, 0, tileW, tileH );
        for( int row = 0; row < trows; row++ )
        { for( int col = 0; col < columns; col++ ) 
          { src.offsetTo( col*orgtw, row*orgth );
            dst.offsetTo( col*tileW, row*tileH );
            if( bmp2 != null )
            { bmp2.eraseColor( Color.TRANSPARENT );
              cnv2.drawBitmap( srcbmp, src, bmpsrc, paint );
              cnv.drawBitmap( bmp2, bmpsrc, dst, paint );
            }
            else
              cnv.drawBitmap( srcbmp, src, dst, paint );
          }
        }
        // Both canvases are pointed at the loader's blank bitmap, so they drop newbmp and bmp2
        // before bmp2 is released.
        cnv.setBitmap( BitmapManager.instance.placeholder );
        if( bmp2 != null ) {
          cnv2.setBitmap( BitmapManager.instance.placeholder );
          BitmapManager.instance.recycleBitmap(bmp2);
        }
        // porzuć odniesienie do oryginalnej bitmapy źródłowej
        if( srcbmp != null && (shared == null || shared.bitmapRef.get() != srcbmp ) )
          BitmapManager.instance.recycleBitmap( srcbmp );
        srcbmp = newbmp;
      }
      // zapamiętaj nową bitmapę w miękkiej referencji (i w twardej, jeśli jest trzymana)
      if( bitmapRef.get() != srcbmp ) {
        // The reference is replaced only when the bitmap changed. The hard reference is updated
        // only if cacheBitmap had set one.
        bitmapRef = new SoftReference( srcbmp );
        if( bitmap != null ) bitmap = srcbmp;
      }
      return srcbmp;
    }
    catch( OutOfMemoryError ex ) {
      // Both errors are rethrown after this call, so callers still see the failure.
      com.a.a.f.a( "BLError", ScreenApplication.instance.deviceInfo() + ScreenApplication.instance.activityReport(), "createAtlas" );
      throw ex;
    }
    catch( NullPointerException ex ) {
      com.a.a.f.a( "BLError", ScreenApplication.instance.deviceInfo() + ScreenApplication.instance.activityReport(), "createAtlas" );
      throw ex;
    }

  }

  /** zmienia wielkość rysowanych kafelków na f * (bieżący rozmiar kafelka).
   * pdens - density, do którego włącznie atlas jest przebudowywany w nowym rozmiarze */
  public void scale( int f, int pdens )
  {
    // Draw size always changes. Stored tiles are rebuilt at the new size only when density is at
    // most pdens; otherwise they are stretched when drawn.
    drawW = tileW*f;
    drawH = tileH*f;
    if( BitmapManager.densityDpi <= pdens )
    { tileW = drawW;
      tileH = drawH;
      computeOffsets();
      // The held bitmap no longer matches tileW x tileH, so createAtlas rebuilds it.
      createAtlas();
    }
  }

  /** trzyma twardą referencję do atlasu, żeby nie został zwolniony przez garbage collector */
  public void cacheBitmap() {
    // Pins the atlas. Later rebuilds in createAtlas move this pin to the new bitmap.
    bitmap = getBitmap();
  }

  /** odczytuje układ kafelków w bitmapie źródłowej.
   * Ta informacja jest zakodowana w nazwie zasobu.
   * Ma ona postać "_CxN"
   * gdzie C - liczba kolumn, N - liczba kafelków.
   */
  protected void readLayout()
  {
    // A name like ".../tiles_4x10" gives 4 columns and 10 tiles. A name without an 'x' after the
    // last slash gives 1 column and 1 tile. If there is such an 'x', the text after it must be a
    // number or parseInt throws.
    String resname = ScreenApplication.instance.getResources().getResourceName( resId );

    // format szukany jest tylko po ostatnim slashu /
    int lastslash = resname.lastIndexOf('/');
    int lastx = resname.lastIndexOf('x');
    int lastlit = -1;
    // liczba kolumn zaczyna się po ostatnim '_' przed 'x'
    if( lastx > lastslash ) lastlit = resname.lastIndexOf( '_', lastx - 1 );
    
    if( lastlit != -1 )
      columns = Integer.parseInt( resname.substring( lastlit + 1, lastx ) );
    if( columns <= 0 ) columns = 1;
    if( lastx > lastslash )
      tileCount = Integer.parseInt( resname.substring( lastx + 1 ) );
    // At least one full row: a tileCount below columns is raised to columns.
    if( tileCount <= columns ) tileCount = columns;
    tileX = new int[tileCount];
    tileY = new int[tileCount];
    // oblicz wymiary tile na podstawie rozmiarów bitmapy
    BitmapFactory.Options opt = BitmapManager.instance.getResourceSize( resId );
    // Tile size comes from the decoded bounds without loading pixels. With 10 tiles in 4 columns,
    // the height is divided by 3 rows.
    tileW = drawW = opt.outWidth/columns;
    tileH = drawH = opt.outHeight / ((tileCount + columns - 1)/columns);
    // In the fallback, the whole bitmap's size becomes the tile size, not divided by columns.
    if( drawW <= 0 || drawH <= 0 )
    { // rozmiary nie zostały odczytane, więc wczytaj bitmapę i weź jej wymiary
      Bitmap bmp = BitmapManager.instance.loadBitmap( resId, 0, false );
      tileW = drawW = bmp.getWidth();
      tileH = drawH = bmp.getHeight();
      bmp.recycle();
    }
    // Marks the atlas as not built yet; the first draw calls createAtlas.
    bitmapRef = emptyRef;
  }

  /** oblicza adresy tile wewnątrz atlasu */
  protected void computeOffsets()
  {
    for( int tid = 0; tid < tileCount; tid++ )
    {
      // Row-major layout: with 4 columns, tile 6 is at (2*tileW, 1*tileH).
      tileX[tid] = (tid % columns) * (tileW);
      tileY[tid] = (tid / columns) * tileH;
    }
  }

  /** rysuje dany tile z atlasu w podanym miejscu. Tile o indeksie tileid */
  public void drawTile( Canvas canvas, int x, int y, int tileid, Paint paint )
  {
    // Ids at or past tileCount wrap around: id 12 in a 10-tile atlas draws tile 2.
    if( tileid >= tileCount ) tileid = tileid % tileCount;
    int sx = tileX[tileid];
    int sy = tileY[tileid];
    Rect src = tmpSrc;
    Rect dst = tmpDst;
    src.left = sx;
    src.top = sy;
    src.right = sx + tileW;
    src.bottom = sy + tileH;
    dst.left = x;
    dst.top = y;
    // The source is tileW x tileH and the destination is drawW x drawH, so the tile is scaled
    // whenever they differ.
    dst.right = drawW + x;
    dst.bottom = drawH + y;
    Bitmap bmp = bitmap != null ? bitmap : (Bitmap) (bitmapRef.get());
    if( bmp == null )
    { bmp = createAtlas();
      if( bmp == null ) return;
    }
    canvas.drawBitmap( bmp, src, dst, paint );
  }

  /**
   * Draws a tile centred on (x, y) at drawW*scale x drawH*scale, with alpha 0..255.
   */
  public void drawTileAlpha( Canvas canvas, int x, int y, int tileId, float scale, int alpha )
  {
    tileId = tileId % tileCount;
    int sx = tileX[tileId];
    int sy = tileY[tileId];
    tmpSrc.left = sx;
    tmpSrc.top = sy;
    tmpSrc.right = sx + tileW;
    tmpSrc.bottom = sy + tileH;
    int tw = (int) (drawW*scale + 0.5f), th = (int) (drawH*scale + 0.5f);
    x -= tw/2;
    y -= th/2;
    tmpDst.left = x;
    tmpDst.top = y;
    tmpDst.right = tw + x;
    tmpDst.bottom = th + y;
    Bitmap bmp = bitmap != null ? bitmap : (Bitmap) (bitmapRef.get());
    if( bmp == null ) {
      bmp = createAtlas();
      if( bmp == null ) return;
    }
    // Draws without a paint only when the width is unchanged and alpha is 255. Otherwise it uses
    // the loader's shared paint and sets its alpha back to 255 afterwards.
    if( tmpSrc.width() == tmpDst.width() && alpha == 255 )
      canvas.drawBitmap( bmp, tmpSrc, tmpDst, null );
    else
    { Paint paint = BitmapManager.instance.filterPaint;
      paint.setAlpha( alpha );
      canvas.drawBitmap( bmp, tmpSrc, tmpDst, paint );
      paint.setAlpha( 255 );
    }
  }

  /**
   * Centred and scaled like drawTileAlpha, but with the caller's paint.
   */
  public void drawTileScaled( Canvas canvas, int x, int y, int tileId, float scale, Paint paint )
  {
    tileId = tileId % tileCount;
    int sx = tileX[tileId];
    int sy = tileY[tileId];
    tmpSrc.left = sx;
    tmpSrc.top = sy;
    tmpSrc.right = sx + tileW;
    tmpSrc.bottom = sy + tileH;
    int tw = (int) (drawW*scale + 0.5f), th = (int) (drawH*scale + 0.5f);
    x -= tw/2;
    y -= th/2;
    tmpDst.left = x;
    tmpDst.top = y;
    tmpDst.right = tw + x;
    tmpDst.bottom = th + y;
    Bitmap bmp = bitmap != null ? bitmap : (Bitmap) (bitmapRef.get());
    if( bmp == null ) {
      bmp = createAtlas();
      if( bmp == null ) return;
    }
    canvas.drawBitmap( bmp, tmpSrc, tmpDst, paint );
  }
  
  /**
   * Returns the pinned or softly held atlas, building it if neither is alive.
   */
  public Bitmap getBitmap()
  {
    Bitmap bmp = bitmap != null ? bitmap : (Bitmap) (bitmapRef.get());
    if( bmp == null ) bmp = createAtlas();
    return bmp;
  }
  
}
