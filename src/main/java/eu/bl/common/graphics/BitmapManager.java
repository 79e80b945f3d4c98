package eu.bl.common.graphics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;

/**
 * Bitmap manager singleton. Loads, caches, recycles and composites bitmaps.
 */
public class BitmapManager {

  /** Manager instance. */
  public static BitmapManager instance;
  
  /** Display density in dpi. */
  public static int densityDpi;
  /** Density of device display compared to 160dpi baseline display. */
  public static float density;
  /** Screen size of shorter side. */
  public static int screenSize;
  /** Reference size that scale mode 2 maps onto the screen size. */
  public static int          designWidth   = 800;
  
  public static float scale;
  public static float dpUnit;
  /** Half the screen size of the shorter side, the span of large banners. */
  public static float unit;
  
  public static int  tileW, tileH;
  public static float tileWRatio = 0.25f, tileHRatio = 0.15f;
  public static int   layerCount = 0;
  public  static boolean  lowMemory;
  public static boolean  preferRgb565 = false;
  
  /** Android context reference. */
  public WeakReference contextRef;
  
  public Bitmap screenBitmap;
  public Bitmap layerBitmap;
  public  int version;
  
  public Canvas  scratchCanvas;
  public  Matrix  matrix;
  public float[]  matrixValues;
  public Rect    srcRect;  
  public Rect    dstRect;
  public RectF   srcRectF;
  public RectF   dstRectF;
  public Bitmap placeholder;
  
  protected BitmapFactory.Options decodeOptions;
  
  public long cacheBytes;
  public ArrayList recycleList;
  public int       cachedResId;
  public Bitmap    cachedBitmap;
  /** Blending paint. */
  protected Paint blendPaint;
  
  protected ColorMatrix colorMatrix;
  /** Filter for grayscale decolorization. */
  protected ColorFilter grayFilter;
  /** Filter for brightening. */
  protected ColorFilter brightFilter;
  /** Multiply without color shift. */
  protected Paint multiplyPaint;
  /** Brightening paint. */
  protected Paint brightPaint;
  /** Plain blitting. */
  public  Paint plainPaint;
  /** Blitting with filtering. */
  public  Paint filterPaint;
  /** Blitting with source mode . */
  public  Paint srcPaint;
  /** Source clipped inside opaque destination. */
  public  Paint srcInPaint;
  /** Darken blend mode. */
  public  Paint darkenPaint;
  
  /** Internal cache. */
  protected SparseArray bitmaps;    
  /** Cache for soft references. */
  protected SparseArray softCache;
  protected SparseArray extraCache;
  /** Atlases by id.*/
  protected SparseArray atlases;
  /** Cache for scaled soft references. */
  protected SparseArray scaledSoftCache;
  /** Item themes by style id. */
  protected SparseArray themes;
  
  /** Frames by id. */
  public ArrayList  frameList;
  
  /**
   * Constructs Bitmap manager.
   */
  public BitmapManager() {
    instance = this;      
    initMetrics();
    scratchCanvas = new Canvas();
    matrix = new Matrix();
    matrixValues = new float[9];
    srcRect = new Rect();
    dstRect = new Rect();
    srcRectF = new RectF();
    dstRectF = new RectF();
        
    // This is the target for scratchCanvas between uses.
    placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    
    decodeOptions = new BitmapFactory.Options();
    decodeOptions.inInputShareable = true;
    cacheBytes = 0;
    recycleList = new ArrayList();
    cachedResId = -1;

    // White output, alpha taken from the green channel of the source
    blendPaint = new Paint();
    blendPaint.setColorFilter(
      new ColorMatrixColorFilter(
        new ColorMatrix(new float[] {
          0, 0, 0, 0, 255,
          0, 0, 0, 0, 255,
          0, 0, 0, 0, 255,
          0, 1, 0, 0, 0
        })));
    blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

    colorMatrix = new ColorMatrix();    
    // Each output channel becomes the average of R, G and B, and alpha is kept.
    grayFilter   = new ColorMatrixColorFilter(
      new float[] {.333f, .333f, .333f, 0, 0,
                   .333f, .333f, .333f, 0, 0,
                   .333f, .333f, .333f, 0, 0,
                   0    , 0    , 0    , 1, 0});
    // Each color channel is doubled, and results above 255 clamp.
    brightFilter = new ColorMatrixColorFilter(
      new float[] { 2   , 0    , 0    , 0, 0,
                   0    , 2   ,  0    , 0, 0,
                   0    , 0    , 2   , 0, 0,
                   0    , 0    , 0    , 1, 0});
    
    multiplyPaint = new Paint();
    multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    
    brightPaint = new Paint();
    brightPaint.setColorFilter(brightFilter);
    
    plainPaint = new Paint();
    filterPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | 
                            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    srcPaint = new Paint();
    srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    srcInPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    darkenPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    darkenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    // Multiply 0 and add white turn the source RGB white while its alpha is kept.
    darkenPaint.setColorFilter(new LightingColorFilter(0, 0xFFFFFF));
        
    bitmaps = new SparseArray(8);
    softCache = new SparseArray(8);
    extraCache = new SparseArray(8);
    atlases = new SparseArray(8);
    scaledSoftCache = new SparseArray(32);
    themes = new SparseArray(8);
    
    frameList = new ArrayList();       
  }
  
  /**
   * Initializes screen metrics. 
   */  
  protected void initMetrics() {
    Resources res = ScreenApplication.instance.getResources();
    DisplayMetrics metrics = res.getDisplayMetrics();
    density = metrics.density;
    densityDpi = metrics.densityDpi;    
    // Uses the shorter side, so the metrics do not change with orientation.
    screenSize = 
      metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : 
                                                   metrics.widthPixels;
    if (ImageUtils.reducedScreen) screenSize = screenSize*9/10;
    
    // Example: a short side of 1080 gives scale 1.35, dpUnit 3.375, tileW 270 and tileH 162.
    scale = screenSize / (float)designWidth;
    dpUnit = screenSize / 320f;
    unit = screenSize / 2f;
    tileW = (int)(screenSize*tileWRatio + 0.5f);
    tileH = (int)(screenSize*tileHRatio + 0.5f);
    
    long memoryLimit = Runtime.getRuntime().maxMemory() / (1024*1024);
    long pixels = metrics.widthPixels*metrics.heightPixels;
    if (memoryLimit <= 16 && pixels > 320*480) { 
      lowMemory = true;
    } else if (memoryLimit <= 24 && pixels >= 1024*768) {
      lowMemory = true;
    } else if (memoryLimit <= 64 && pixels >= 1600*1440) {
      lowMemory = true;
    }
  }
  
  /**
   * Sets main activity current context. Note that this class holds only weak reference
   * and therefore will not cause leaks if forgotten. 
   * @param c context to reference.
   */  
  public void setContext(Context c) {
    // A new reference is made only when the context differs.
    if (contextRef == null || contextRef.get() != c) contextRef = new WeakReference(c);
  }
  
  /**
   * Allocates screen and layer bitmaps when the display size changed.
   */
  public void ensureScreenBitmap() {
    Resources res = ScreenApplication.instance.getResources();
    DisplayMetrics metrics = res.getDisplayMetrics();
    // The screen and layer bitmaps are rebuilt only when the display size differs. The layer
    // bitmap is freed only together with the screen bitmap.
    if (screenBitmap == null || 
        screenBitmap.getHeight() != metrics.heightPixels || 
        screenBitmap.getWidth()  != metrics.widthPixels) {
      if (screenBitmap != null) {
        recycleBitmap(screenBitmap);
        screenBitmap = null;
        if (layerBitmap != null) {
          recycleBitmap(layerBitmap);
          layerBitmap = null;
        }
      }
      Bitmap.Config config = Bitmap.Config.ARGB_8888;
      if (lowMemory || preferRgb565) config = Bitmap.Config.RGB_565;
      // Queued bitmaps are released before the large allocations.
      flushRecycled();
      screenBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, config);
      if (layerCount != 0) 
        layerBitmap = Bitmap.createBitmap(tileW, tileH*layerCount, config);
      // version changes whenever the bitmaps are replaced, and again on each render.
      version ++;
    }
  }

  /**
   * Sets the app's background as the window background of the activity. The background layers
   * are rendered into the screen bitmap only when it is missing or the display was resized.
   * @param activity activity to give the background.
   */
  public void applyBackground(Activity activity) {
    int oldVersion = version;
    ensureScreenBitmap();
    if (version != oldVersion) {
      ArrayList layers = new ArrayList();
      parseLayer(layers, R.drawable.bkgrnd, 0, null, 0xFFFFFF, 0);
      renderLayers(layers);
    }
    activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), screenBitmap));
  }

  /**
   * Renders layers into the screen bitmap and captures tiles into the layer bitmap.
   * @param   layers layers to render.
   */
  public void renderLayers(ArrayList layers) {
    try {
      ensureScreenBitmap();    
      
      version ++;    
      screenBitmap.eraseColor(0);
      Canvas canvas = new Canvas(screenBitmap);
      Canvas lcanvas = null;
      if (layerBitmap != null) { 
        layerBitmap.eraseColor(0);
        lcanvas = new Canvas(layerBitmap);
      }
      
      // order is not reset between layers. Once a layer sets tileOrder, it applies to every later
      // layer that has none. It supplies one offset index per tile row, so it needs at least
      // layerCount entries.
      int[]    order = {0, 1, 2, 3};
      Rect     src = new Rect();
      Rect     dst = new Rect();
      Matrix   fillMatrix = new Matrix();
      float[]  mvals = new float[9];
      Paint    paint = new Paint();
      int      size = layers.size();
      for (int i = 0; i < size; i ++) {
        Layer layer = (Layer)layers.get(i);
        if (layer.tileOrder != null) { 
          order = layer.tileOrder;          
        }

        Bitmap bitmap = loadLayerBitmap(layer);
        // The paint is reused across layers, so filtering is set on every pass. It is on only when
        // one tiling direction is ZERO.
        boolean filter = bitmap != null && (layer.tileX == 0 || layer.tileY == 0);
        paint.setFilterBitmap(filter);
        paint.setAntiAlias(filter);
        
        BitmapShader shader = null;        
        if (bitmap != null) {
          // Every tiling code other than TILE_REPEAT maps to MIRROR, including ZERO, SINGLE and
          // DOUBLE.
          shader = new BitmapShader(
            bitmap, 
            layer.tileX == BitmapManager.TILE_REPEAT ? 
              Shader.TileMode.REPEAT : 
              Shader.TileMode.MIRROR, 
            layer.tileY == BitmapManager.TILE_REPEAT ? 
              Shader.TileMode.REPEAT : 
              Shader.TileMode.MIRROR);          
          shader.setLocalMatrix(layer.shaderMatrix);          
          paint.setShader(shader);
        }
        // Rounds to nearest. Alpha 1.0 gives 255.5, which truncates to 255, so the clamp only acts
        // above 1.
        int alpha = (int)(layer.alpha*255 + 0.5f);
        if (alpha >= 256) alpha = 255;
        paint.setAlpha(alpha);

        if (layer.color != 0xFFFFFF || layer.addColor != 0) {
          paint.setColorFilter(
            new ColorMatrixColorFilter(
              buildColorMatrix(null, layer.color, layer.addColor)));
        }
        // A layer's own color matrix replaces the tint filter built above.
        if (layer.colorMatrix != null) {
          paint.setColorFilter(new ColorMatrixColorFilter(layer.colorMatrix));
        }
        int x = screenBitmap.getWidth()  / 2;
        int y = screenBitmap.getHeight() / 2;
        
        // stampPositions holds x,y pairs. The shader is shifted to each stamp's origin so its
        // texture starts at the stamp's corner. The xfermode is cleared afterwards because the
        // paint carries over.
        if (layer.stampBitmap != null) {
          IntBuffer tokens = layer.stampPositions;
          paint.setXfermode(layer.xfermode);
          for (int j = 0, jlen = tokens.limit(); j < jlen; j += 2) {
            int tx = tokens.get(j);
            int ty = tokens.get(j + 1);
            if (shader != null) {
              fillMatrix.setTranslate(-tx, -ty);
              shader.setLocalMatrix(fillMatrix);
            }
            canvas.drawBitmap(layer.stampBitmap, tx, ty, paint);            
          }
          paint.setXfermode(null);
        } else {
          int dy = 0, dx = 0;
          if (layer.x != BitmapManager.POS_UNDEF) dx = layer.x;
          if (layer.y != BitmapManager.POS_UNDEF) dy = layer.y;
          int h = screenBitmap.getHeight(), w = screenBitmap.getWidth();
          // SINGLE and above act as repeat counts, so the area spans that many bitmap widths or
          // heights.
          if (layer.tileX  >= BitmapManager.SINGLE && bitmap != null) w = layer.tileX * bitmap.getWidth();          
          if (layer.tileY  >= BitmapManager.SINGLE && bitmap != null) h = layer.tileY * bitmap.getHeight();
          // With both directions ZERO, the shader is stretched over the whole screen instead.
          if (layer.tileX  == BitmapManager.ZERO &&
              layer.tileY  == BitmapManager.ZERO && shader != null) {
            fillMatrix.setScale(
              screenBitmap.getWidth() / (float)bitmap.getWidth(), 
              screenBitmap.getHeight() / (float)bitmap.getHeight());
            shader.setLocalMatrix(fillMatrix);
          } else if (layer.transform != null) {
            // The transform's translation is taken as the layer center. dx and dy become the
            // top-left corner of a w by h area around it, and x and y are kept for the tile
            // capture below.
            layer.transform.getValues(mvals);
            x = dx = (int)mvals[Matrix.MTRANS_X];
            y = dy = (int)mvals[Matrix.MTRANS_Y];
            dx -= w/2;
            dy -= h/2;
            if (shader != null) {
              if (!shader.getLocalMatrix(fillMatrix)) fillMatrix.reset();
              fillMatrix.postTranslate(dx, dy); 
              shader.setLocalMatrix(fillMatrix);
            }
          }  
          // A nine-patch takes precedence. A bitmap is drawn directly only when both positions are
          // set; otherwise the shader fills the rectangle.
          if (layer.patch != null) {
            layer.patch.draw(canvas, layer.patchBounds, paint);
          } else if (layer.x != POS_UNDEF && layer.y != POS_UNDEF) {          
            canvas.drawBitmap(bitmap, dx, dy, paint);
          } else {
            canvas.drawRect(dx, dy, dx + w, dy + h, paint);
          }
        }
        // Tiles are stacked in layerBitmap, with row j starting at tileH*j. Mode 1 redraws the
        // layer through its shader into each row; any other nonzero mode copies the rendered
        // screen area at each tile offset.
        if (layer.captureMode != 0) {
          if (layer.captureMode == 1) { //single drawing                  
            android.graphics.Matrix mat = new android.graphics.Matrix();
            if (shader != null) shader.getLocalMatrix(mat);
            if (layer.transform != null) mat.preConcat(layer.transform);
            for (int j = 0; j < layerCount; j ++) {
              int dx2 = computeOffset(offsetX[order[j]], tileW, x, screenBitmap.getWidth());
              int dy2 = computeOffset(offsetY[order[j]], tileH, y, screenBitmap.getHeight());
              int dly = tileH*j;
              if (shader != null) {
                fillMatrix.set(mat);
                fillMatrix.postTranslate(dx2, dy2);
                shader.setLocalMatrix(fillMatrix);
              }            
              lcanvas.drawRect(0, dly, tileW, dly + tileH, paint);
            }    
          } else {
            for (int j = 0; j < layerCount; j ++) {
              int dx2 = computeOffset(offsetX[order[j]], tileW, x, screenBitmap.getWidth());
              int dy2 = computeOffset(offsetY[order[j]], tileH, y, screenBitmap.getHeight());
              int dly = tileH*j;
              src.set(dx2, dy2, tileW + dx2, tileH + dy2);
              dst.set(0, dly, tileW, tileH + dly);
              lcanvas.drawBitmap(screenBitmap, src, dst, paint);
            }
          }
        }        
        paint.setColorFilter(null);
        paint.setShader(null);
        // A bitmap is recycled here only when the layer holds none of its own, so bitmaps handed
        // in with the layer stay usable.
        if (layer.bitmap == null && bitmap != null) {
          recycleBitmap(bitmap);        
          flushRecycled();
        }
      }    
    } catch (OutOfMemoryError e) {
      // The error is rethrown after the device and activity details are handed off, so callers
      // still see it.
      String info = String.valueOf(ScreenApplication.instance.deviceInfo()) + ScreenApplication.instance.activityReport();
      com.a.a.f.a("BLError", info, "MemoryError");
      throw e;
    }
  }
  
  /**
   * Builds color matrix for colorization by using Color parameter. 
   * @param cm if not null, it will be reused 
   * @param color - R, G, B scale the channels, the alpha byte brightens them further
   * @param addColor value 0x00 - 0xFF - R, G, B meaning value to add to filtered color 
   * @return built bitmap color manipulation matrix
   */          
  public static ColorMatrix buildColorMatrix(
    ColorMatrix cm, int color, int addColor) {
    // With cm null, the instance's shared matrix is reset and refilled, so its contents only hold
    // until the next such call.
    if (cm == null) cm = instance.colorMatrix;
    cm.reset();
    // The alpha byte of color sets a brightening factor from 1 (alpha 0) to 2.5 (alpha 0xFF). Each
    // addColor byte becomes that channel's offset, and the scale is reduced by it so a full input
    // channel still lands at color*factor. Example: color 0x00FFFFFF with addColor 0x00200000
    // gives red offset 32 and scale (255-32)/255 ≈ 0.875, so red 0 maps to 32 and red 255 stays
    // 255.
    float tintAlpha = ((color >> 24) & 0xFF) / 170f + 1f;
    float[] cells = cm.getArray();
    cells[4]  = (addColor >> 16) & 0xFF;
    cells[0]  = ((color >> 16) & 0xFF)*tintAlpha - cells[4];
    cells[0] /= (float)0xFF;
    cells[9]  = (addColor >> 8) & 0xFF;
    cells[6]  = ((color >> 8) & 0xFF)*tintAlpha - cells[9];
    cells[6] /= (float)0xFF;
    cells[14] = (addColor) & 0xFF;
    cells[12] = ((color) & 0xFF)*tintAlpha - cells[14];
    cells[12] /= (float)0xFF;
    return cm;
  }

  /**
   * Inserts preloaded bitmap for later use.
   * @param idx - bitmap cache index.
   * @param bitmap to insert.
   */
  public void putBitmap(int idx, Bitmap bitmap) {
    bitmaps.put(idx, bitmap); 
  }

  /**
   * Removes preloaded bitmap from the cache without recycling it.
   * @param idx - bitmap cache index.
   */
  public void removeBitmap(int idx) {
    // Removing does not recycle, so the caller keeps ownership.
    Bitmap bitmap = (Bitmap)bitmaps.get(idx);
    if (bitmap != null) {      
      bitmaps.remove(idx);
    }
  }
  
  /**
   * Attempts to obtain previously loaded bitmap.
   * @param idx - bitmap cache index.
   * @return loaded bitmap or null if not found.
   */
  public Bitmap getCachedBitmap(int idx) {
    return (Bitmap)bitmaps.get(idx);
  } 
   
  /** 
   * Gets cached bitmap or loads it from resources.
   * @param idx - bitmap resource index
   */
  public static Bitmap getBitmap(int idx) {
    BitmapManager self = instance;
    if (idx == 0) return null;
    // Strong entries from putBitmap take priority. A failed decode is cached as a soft reference
    // to null, so the next call decodes again.
    Bitmap bitmap = (Bitmap)self.bitmaps.get(idx);
    if (bitmap == null) {
      SoftReference soft = (SoftReference)self.softCache.get(idx);
      if (soft != null) bitmap = (Bitmap)soft.get();
      else              bitmap = null;
      if (bitmap == null) {
        bitmap = self.loadBitmap(idx, 2, false);
        self.softCache.put(idx, new SoftReference(bitmap));
      }      
   }
    return bitmap;
  }
      
  /**
   * Gets bitmap atlas.
   * @param id index of atlas
   * @return loaded bitmap atlas
   */
  public static BitmapAtlas getAtlas(int id) {
    return (BitmapAtlas)instance.atlases.get(id);
  }

  /**
   * Gets the item theme of a style. Each theme is built once, so the same object comes back.
   * @param styleId style resource id
   * @return cached theme, or null for id 0
   */
  public ItemTheme getTheme(int styleId) {
    if (styleId == 0) return null;
    ItemTheme theme = (ItemTheme)themes.get(styleId);
    if (theme == null) {
      theme = new ItemTheme(styleId);
      themes.put(styleId, theme);
    }
    return theme;
  }
  
  /**
   * Gets scaled loaded bitmap.
   * @param idx    index of resource
   * @param scale  scale mode
   * @return loaded scaled bitmap with correct density depending on scale mode.
   */
  public static Bitmap getScaledBitmap(int idx, int scale) {
    BitmapManager self = instance;
    // Keyed by idx only. The scale mode of the first load is kept for later calls that pass
    // another mode.
    SoftReference soft = (SoftReference)self.scaledSoftCache.get(idx);
    Bitmap bitmap;
    if (soft != null) bitmap = (Bitmap)soft.get();
    else              bitmap = null;
    if (bitmap == null && idx != 0) {
      bitmap = self.loadBitmap(idx, scale, false);
      self.scaledSoftCache.put(idx, new SoftReference(bitmap));
    }
    return bitmap;
  }

  /**
   * Scales simple value or coordinate by current scale mode.
   * @param v value to scale
   * @param mode scale mode; mode 2 scales by screen size to design width
   * @return scaled value
   */
  public static int scaleValue(int v, int mode) {
    switch (mode) {
    // Rounds to nearest: v 100 with a short side of 1080 gives (108000+400)/800 = 135.
    case 2: v = (v * screenSize + designWidth/2) / designWidth; break;

    default: break;
    }
    return v;
  }
  
  /** Tiling direction for full fill. */
  private static final int TILE_REPEAT     = -2;
  /** Tiling direction for full fill. */
  private static final int TILE_MIRROR     = -1;
  /** Tiling direction for full fill. */
  private static final int ZERO            = 0;
  /** Single fill with correct dimensions or according to given size or unit.  */
  private static final int SINGLE          = 1;  
  /** Single fill with double dimensions.  */
  private static final int DOUBLE          = 2;
  /** Undefined position. */
  private static final int POS_UNDEF         = -16384;
      
  /**
   * Used pairwise by index. Entries 6 to 8 are above the 0.4 threshold of computeOffset, so they
   * are anchored to the screen middle rather than the layer center.
   */
  public static final float[] offsetX = new float[] {-0.01f,  0.01f, -0.01f, 0.01f, 0f, 0f,  -0.45f, 0.45f, 0f};
  public static final float[] offsetY = new float[] {-0.01f, -0.01f,  0.01f, 0.01f, -0.01f, 0.01f, 0.45f, 0.45f, 0.45f};
  
  /**
   * Recycles bitmap, bitmap may be no more used. While the byte counter is 
   * negative the bitmap is only queued for later recycling.
   * @param bitmap bitmap to recycle
   */
  public void recycleBitmap(Bitmap bitmap) {    
    if (bitmap == null || bitmap.isRecycled()) {
      flushRecycled();
      return;
    }    
    // The counter only grows here and recycleAll resets it to zero. A bitmap is therefore recycled
    // at once unless cacheBytes was set negative; in that case bitmaps are queued until the added
    // sizes bring it back to zero. ARGB_8888 counts 4 bytes per pixel and every other config
    // counts 2, so 100x100 ARGB adds 40000.
    long sum = cacheBytes;
    int  size = bitmap.getWidth()*bitmap.getHeight();
    sum += (bitmap.getConfig() == Bitmap.Config.ARGB_8888)?4*size:2*size; 
    cacheBytes = sum;  
    if (cacheBytes >= 0) {
      bitmap.recycle();
      recycleAll();
    } else {
      // Queued through a soft reference, so the bitmap may be collected before recycleAll reaches
      // it; such entries are skipped there.
      recycleList.add(new SoftReference(bitmap));
    }
  }

  /**
   * Recycles all bitmaps.
   */
  public void recycleAll() {
    int nsize = recycleList.size();
    for (int i = 0; i < nsize; i ++) {
      Bitmap bitmap = (Bitmap)((SoftReference)recycleList.get(i)).get();
      if (bitmap != null) bitmap.recycle();
    }
    recycleList.clear();
    cacheBytes = 0;
  }

  /**
   * Flushes if cache exceeded.
   */
  public void flushRecycled() {
    if (cacheBytes >= 0) recycleAll();
  }
  
  /**
   * Sets cache state. No caching by default. If enabled,
   * decodeScaled keeps the last loaded mask bitmap. 
   * @param enable if this cache should be enabled.
   */
  public void setCacheEnabled(boolean enable) {
    if (enable) {
      if (cachedResId < 0) cachedResId = 0;
    } else {
      cachedResId = -1;
      if (cachedBitmap != null) {
        recycleBitmap(cachedBitmap);
        cachedBitmap = null;
        flushRecycled();
      }
    }
  }

  /**
   * Frees what loading held: the cached mask bitmap and the queued recycles.
   */
  public void release() {
    setCacheEnabled(false);
    recycleAll();
  }

  /**
   * Applies bitmap decode options for image loading.
   * @param scaleMode scale mode, flag 0x10 makes the bitmap purgeable
   * @param highQuality if it is loaded as high quality image
   */
  public void applyDecodeOptions(int scaleMode, boolean highQuality) {
    decodeOptions.inPurgeable         = (scaleMode & 0x10) != 0;
    // The purgeable flag is stripped before the mode is compared, so 0x12 behaves as mode 2.
    scaleMode &= ~0x10;
    decodeOptions.inPreferredConfig = highQuality ? 
      Bitmap.Config.ARGB_8888 : 
      Bitmap.Config.RGB_565;
    // Dithering is off only for high quality with mode 0.
    decodeOptions.inDither            = !highQuality || scaleMode != 0;
    decodeOptions.inScaled            = scaleMode != 0;
    // Only mode DOUBLE sets explicit densities, scaling by screenSize/designWidth. A source 400
    // pixels wide on a 1080 short side decodes 540 wide.
    decodeOptions.inDensity           = scaleMode != DOUBLE ? 0 : designWidth;
    decodeOptions.inTargetDensity     = scaleMode != DOUBLE ? 0 : screenSize;
  }

  /**
   * Gets size of bitmap without loading data for the resource.
   * @param resId resource Id to decode size for
   * @return options with filled decoding properties
   */
  public BitmapFactory.Options getResourceSize(int resId) {
    applyDecodeOptions(0, false);
    // This is a bounds-only decode under mode 0, so outWidth and outHeight are unscaled. The flag
    // is cleared afterwards so that later decodes return pixels.
    decodeOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), resId, decodeOptions);
    decodeOptions.inJustDecodeBounds = false;
    if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0)
      com.a.a.f.a("BLError", "" + resId, "BitmapSize");
    return decodeOptions;
  }
  
  public Bitmap loadBitmap(int resId, int scaleMode, boolean highQuality) {
    if (resId <= 0) return null;
    Bitmap bitmap;
    flushRecycled();    
    applyDecodeOptions(scaleMode, highQuality);
    bitmap = BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), resId, decodeOptions);
    if (bitmap != null) bitmap.setDensity(0);
    return bitmap;
  }
  
  /**
   * Utility method to load 9-patch. It does NOT attempt to find it in cache automatically.
   * @param resId source requested resource id
   * @param scaleMode scale mode
   * @param highQuality if need high quality bitmap (larger memory footprint)
   * @return loaded 9-patch or null if the bitmap has no 9-patch chunk
   */
  public NinePatch loadNinePatch(
    int resId, int scaleMode, boolean highQuality) {
    NinePatch patch;
    Bitmap bitmap = loadBitmap(resId, scaleMode, highQuality);
    if (bitmap.getNinePatchChunk() != null) {
      patch = new NinePatch(
        bitmap, bitmap.getNinePatchChunk(), null);
    } else {
      patch = null;
    }
    return patch;
  }
    
  /**
   * Decodes resource with given options. If a mask id is given, the decoded bitmap
   * is copied into an ARGB bitmap and the mask is blended over it.
   */
  public Bitmap decodeScaled(int bitmapId, int maskId, BitmapFactory.Options options) {
    flushRecycled();
    
    Bitmap bitmap = BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), bitmapId, options);
    if (bitmap != null) bitmap.setDensity(0);    
    // The image is copied into ARGB_8888 because the decoded bitmap may lack alpha. Through
    // blendPaint, the mask's green channel scales the image's alpha and color: green 0 clears a
    // pixel and full green keeps it.
    if (maskId > 0) {
      Bitmap clone = Bitmap.createBitmap(
        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      scratchCanvas.setBitmap(clone);
      scratchCanvas.drawBitmap(bitmap, 0, 0, null);
      recycleBitmap(bitmap);
      Bitmap mask;
      if (cachedResId == maskId && cachedBitmap != null && !cachedBitmap.isRecycled()) {
        mask = cachedBitmap;
      } else {
        mask = BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), maskId, options);        
      }
      mask.setDensity(0);
      scratchCanvas.drawBitmap(mask, 0, 0, blendPaint);
      // cachedResId -1 means caching is off. At 0 or above the last mask is kept, and a previous
      // mask with another id is recycled.
      if (cachedResId >= 0) {
        if (cachedResId != maskId && cachedBitmap != null) recycleBitmap(cachedBitmap);
        cachedResId  = maskId;
        cachedBitmap = mask;
      } else {
        recycleBitmap(mask);
      }
      // Parking the scratch canvas on the placeholder keeps it from holding the clone.
      scratchCanvas.setBitmap(placeholder);
      bitmap = clone;
    }
    return bitmap;
  }

  /**
   * Loads asset from application assets directory by given name.
   * @param name asset name
   * @param scaleMode scale mode,
   * @param highQuality if it is loaded as high quality image
   * @return decoded bitmap from asset file or null if not found
   */
  public Bitmap loadAsset(String name, int scaleMode, boolean highQuality) {
    Bitmap bitmap;
    InputStream inp = null;
    try {
      inp = ScreenApplication.instance.getAssets().open(name);
      applyDecodeOptions(scaleMode, highQuality);
      bitmap = BitmapFactory.decodeStream(inp, null, decodeOptions);
      inp.close();
    } catch (Throwable e) {
      bitmap = null;
      if (inp != null) {
        try { inp.close(); } catch (Throwable ee) {}
      }
    }
    return bitmap;
  }
      
  /**
   * Loads bitmap resource by following options.
   * @param resId    bitmap resource Id to load
   * @param maskId   bitmap resource Id for blending the bitmap with resource
   * @param options  scale mode used for decoding
   * @return         loaded and processed bitmap
   */ 
  public Bitmap loadBitmapWithOptions(int resId, int maskId, int options) {
    applyDecodeOptions(options, true);
    return decodeScaled(resId, maskId, decodeOptions);
  }
    
  /**
   * Loads bitmap and resizes width and height by their own modes
   * (2: by screen size, 1: by display density).
   */
  public Bitmap loadScaledBitmap(
    int resId, int maskId, int scale, int originalScale) {
    applyDecodeOptions(scale, true);
    getResourceSize(resId);
    int outx = decodeOptions.outWidth;
    int outy = decodeOptions.outHeight;   
    // Width and height use separate modes, so the aspect ratio may change. Example for 400 by 300
    // at a 1080 short side and 480 dpi: scale 2 gives width 540, scale 1 gives (400*480+120)/240 =
    // 800, and originalScale 1 gives height (300*960+400)/800 = 360.
    if (scale == 2) {      
      outx = (outx*screenSize + designWidth/2) / designWidth;
    } else if (scale == 1) {
      outx = (outx*densityDpi + 120) / 240;
    }
    if (originalScale == 2) {
      outy = (outy*screenSize + designWidth/2) / designWidth;
    } else if (originalScale == 1) {
      outy = (outy*densityDpi*2 + designWidth/2) / designWidth;
    }
    Bitmap obj = loadBitmapWithOptions(resId, maskId, 0);
    Bitmap rsz = Bitmap.createScaledBitmap(obj, outx, outy, true);
    rsz.setDensity(0);
    // createScaledBitmap may return the same object when the size already matches, so only a
    // distinct source is recycled.
    if (rsz != obj) recycleBitmap(obj);
    return rsz;
  }
  
  /**
   * Loads bitmap for specified density.
   * @param resId    bitmap to load
   * @param density  density ratio to device density
   */
  public Bitmap loadDensityBitmap(int resId, float density) {
    flushRecycled();
    applyDecodeOptions(2, false);
    // Mode 2 sets the target to screenSize, which density then scales: 1080 with 1.5 gives 1620.
    decodeOptions.inTargetDensity = (int)(decodeOptions.inTargetDensity*density + 0.5f);
    Bitmap bitmap = BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), resId, decodeOptions);        
    bitmap.setDensity(0);
    return bitmap;
  }
  
  public Bitmap loadLayerBitmap(Layer layer) {
    Bitmap bitmap;
    if (layer.resId <= 0) {
      bitmap = layer.bitmap;
    } else {        
      flushRecycled();
      Resources res = ScreenApplication.instance.getResources();
      // This sets the shared options directly, so inPurgeable keeps whatever the last
      // applyDecodeOptions call left. Masked layers always decode as ARGB_8888.
      decodeOptions.inPreferredConfig = 
        lowMemory && layer.maskId <= 0 ?
        Bitmap.Config.RGB_565 : 
        Bitmap.Config.ARGB_8888;
      decodeOptions.inDither = false;
      decodeOptions.inScaled = layer.targetDensity != 0;
      decodeOptions.inDensity = layer.sourceDensity;
      decodeOptions.inTargetDensity = layer.targetDensity;
      bitmap = BitmapFactory.decodeResource(res, layer.resId, decodeOptions);
      bitmap.setDensity(0);
      
      if (layer.maskId <= 0) {
        decodeOptions.inSampleSize = 0;
      } else {        
        Bitmap clone = Bitmap.createBitmap(
          bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        clone.setDensity(0);
        scratchCanvas.setBitmap(clone);
        scratchCanvas.drawBitmap(bitmap, 0, 0, null);
        recycleBitmap(bitmap);
        // The mask uses the same density settings, so it matches the image's scaled size.
        Bitmap mask = BitmapFactory.decodeResource(res, layer.maskId, decodeOptions);
        mask.setDensity(0);
        scratchCanvas.drawBitmap(mask, 0, 0, blendPaint);
        recycleBitmap(mask);
        scratchCanvas.setBitmap(placeholder);
        bitmap = clone;
      }
    }
    return bitmap;
  }
  
  /**
   * Parses layer or layers. This method can create a second layer if needed
   * and returns the first one.
   * The fields can be set in any order:
   * <ul>
   *   <li>lb/ld/lh/lr - select source and target density
   *   <li>t + two codes - X and Y tiling mode (s, m, r, 2, otherwise single)
   *   <li>fo - offset shader by a third of the screen size
   *   <li>fh - add a second layer at half alpha
   *   <li>s + four digits - tile order
   * </ul>
   */
   public static Layer parseLayer(
     ArrayList layers, int firstResId, int secondResId, String staticSpec, int color, int addColor) {
    Layer layer = new Layer(); 
    layer.resId = firstResId; 
    layer.maskId = secondResId;
    layer.color = color;
    layer.addColor = addColor;      
    int len = staticSpec == null ? 0 : staticSpec.length();
    boolean halfFade  = false;
    boolean polarFade = false;      
    // Each code consumes the characters after it, so a spec cut short throws
    // StringIndexOutOfBoundsException. Unknown letters are skipped. Example: "trmlb" gives X
    // repeat, Y mirror and designWidth-to-screenSize density.
    for (int i = 0; i < len; i ++) {
      char c = staticSpec.charAt(i);
      if        (c == 'f') { // f(aded end)
        char ch = staticSpec.charAt(++ i);
        if (ch == 'o') {
          polarFade = true;
          layer.shaderMatrix = new Matrix();
          layer.shaderMatrix.postTranslate(screenSize/3, screenSize/3);
        }
        else if (ch == 'h') halfFade = true;                
      } else if (c == 'l') { // select layer density
        switch (staticSpec.charAt(++ i)) {
        case 'd':           
          layer.sourceDensity = 0;
          layer.targetDensity = densityDpi;
          break;
        case 'r':
          layer.sourceDensity = densityDpi;
          layer.targetDensity = densityDpi;
          break;
        case 'h':
          layer.sourceDensity = designWidth;
          layer.targetDensity = screenSize*2;
          break;
        case 'b':
          layer.sourceDensity = designWidth;
          layer.targetDensity = screenSize;
          break;
        }
      } else if (c == 't') { //tiling set
        layer.tileX = parseOffsetCode(staticSpec.charAt(++ i));
        layer.tileY = parseOffsetCode(staticSpec.charAt(++ i));
      } else if (c == 's') { //remapping
        layer.tileOrder = new int[4];
        for (int j = 0; j < 4; j ++) {          
          // Each digit is used as an index into offsetX and offsetY.
          layer.tileOrder[j] = staticSpec.charAt(++ i) - '0';
        }
      }
    }
    layers.add(layer);
    // The fade copy is made after the whole spec is read, so "fh" may come before or after the
    // tiling and density codes. It decodes at 0.77 of the target density and half alpha. With
    // "fo", its shader sits at two thirds of the screen size instead of one third.
    if (halfFade) {
      Layer fadeLayer = new Layer();
      fadeLayer.resId = firstResId; 
      fadeLayer.maskId = secondResId;
      fadeLayer.color = color;
      fadeLayer.addColor = addColor;           
      fadeLayer.tileX = layer.tileX;
      fadeLayer.tileY = layer.tileY;
      fadeLayer.transform = layer.transform;
      fadeLayer.sourceDensity = layer.sourceDensity;
      fadeLayer.targetDensity = (int)(layer.targetDensity * 0.77f);
      fadeLayer.alpha = 0.5f;
      if (polarFade) {
        fadeLayer.shaderMatrix = new Matrix();
        fadeLayer.shaderMatrix.postTranslate(screenSize*2/3, screenSize*2/3);
      }
      layers.add(fadeLayer);
    }
    return layer;
  }
  
  static int parseOffsetCode(char c) {
    // Any other character, including '1', yields SINGLE.
    int offset = 1;
    switch (c) {
    case 'm': offset = TILE_MIRROR; break;
    case 'r': offset = TILE_REPEAT; break;
    case 's': offset = ZERO; break;
    case '2': offset = DOUBLE; break;
    default: break;
    }
    return offset;
  }

  protected static int computeOffset(
    float offs, int tile, int center, int dim) {
    // Offsets above 0.4 in magnitude are anchored to the middle of the dimension, smaller ones to
    // the given center. Small negative and large positive offsets put the tile's far edge on the
    // point, and zero centers the tile. Example with dim 1000, tile 250 and center 500: 0.45 gives
    // 950-250 = 700, -0.01 gives 490-250 = 240, 0 gives 375 and 0.01 gives 510.
    boolean large = Math.abs(offs) > 0.4f;    
    int dx = Math.round(dim*offs) + (large ? dim/2 : center);    
    if (offs == 0) dx -= tile/2;
    if (offs < 0 && !large ||
        offs > 0 && large) dx -= tile;
    return dx;
  }
  
  /**
   * A missing id creates and registers a new Frame, so this never returns null.
   */
  public Frame getFrame(int idx) {
    int sz = frameList.size();
    for (int i = 0; i < sz; i ++) {
      if (((Frame)frameList.get(i)).id == idx)
        return (Frame)frameList.get(i);
    }
    Frame frame = new Frame(idx);
    frameList.add(frame);
    return frame;
  }
  
  public AtlasSet[] grid, slots;
    
  public synchronized void allocateSlots(int width, int height) {
    slots = new AtlasSet[width];
    grid  = new AtlasSet[width*height];
  }
  
  public synchronized void setSlot(int x, int y, boolean front, AtlasSet add) {
    // grid is row-major with rows slots.length wide. front also records the set as that column's
    // entry in slots.
    grid[slots.length*y + x] = add;
    if (front) slots[x] = add;
  }
  
}
