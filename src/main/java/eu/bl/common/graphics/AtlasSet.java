/*
 * Builds one BitmapAtlas for each entry of a typed-array resource. Each atlas is paired with the
 * entry at the same index of an optional alternate array, and refreshAll pins every atlas bitmap
 * in memory at once.
 */
package eu.bl.common.graphics;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

import eu.brisarex.base.ScreenApplication;

public class AtlasSet
{

  public BitmapAtlas[] atlases;
  public int backgroundColor = 0xFF000000;
  public int lastIndex = -1, currentIndex = -1;
  public SparseArray cache = new SparseArray();

  public AtlasSet( int resId, int altResId, int frameSize, int tileSize )
  {
    Resources r = ScreenApplication.instance.getResources();
    TypedArray resIds = r.obtainTypedArray( resId );
    // An altResId of zero or less means there is no alternate array, so each atlas gets alternate
    // id 0.
    TypedArray altResIds = altResId > 0 ? r.obtainTypedArray( altResId ) : null;
    int count = resIds.length();
    atlases = new BitmapAtlas[count];
    for( int i = 0; i < count; i++ )
      atlases[i] = new BitmapAtlas( resIds.getResourceId( i, 0 ), altResIds != null ? altResIds.getResourceId( i, 0 ) : 0, frameSize, tileSize );
    resIds.recycle();
    if( altResIds != null ) altResIds.recycle();

  }

  public void refreshAll()
  {
    int count = atlases.length;
    // cacheBitmap builds the atlas bitmap if needed and keeps a hard reference to it, so the soft
    // reference alone no longer decides its lifetime.
    for( int i = 0; i < count; i++ ) atlases[i].cacheBitmap();
  }

}
