/*
 * Draws the stage-clear banner bitmap centered vertically on the screen. The message's last word
 * is drawn centered below the rest, which is set along an upward arc. show starts a 2 s run in
 * which run invalidates the drawable and reposts itself through the Handler every 20 ms. Once the
 * time is up, draw ends the run, which stops the reposting, and calls the AnimationListener once.
 */
package eu.bl.swipe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;

import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.OffsetBitmapDrawable;

import java.lang.ref.WeakReference;

public class TextPathBanner extends OffsetBitmapDrawable implements Runnable
{
  Handler handler;
  Paint paint;
  Path textPath;
  float subX, subY, textSize;
  String mainText, subText;

  long startTime; // when animation starts: update time, will be set to 0 when ending

  /**
   * Held weakly; draw casts its target to AnimationListener.
   */
  WeakReference listener;
  boolean callbackFired;

  public TextPathBanner()
  {
    super( ((SwipeApp)ScreenApplication.instance).bannerBitmap, 0, 0);
    Bitmap banner = getBitmap();
    if (banner != null)
      offsetY = (ScreenApplication.instance.getResources().getDisplayMetrics().heightPixels - banner.getHeight())/2;
    startTime = 0;
    handler = new Handler();
    paint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    paint.setTypeface(ScreenApplication.instance.gameFont.typeface);
    textSize = 90*BitmapManager.scale;
    paint.setTextSize(textSize);
    paint.setTextAlign(Paint.Align.CENTER);
  }

  public void show()
  {
    startTime = SystemClock.uptimeMillis();
    callbackFired = false;
    mainText = ScreenApplication.instance.getResources().getString(R.string.stage_clear);
    // The part after the last space becomes subText and mainText keeps the rest.
    int pos = mainText.lastIndexOf(' ');
    if (pos > -1)
    {
      subText = mainText.substring(pos+1);
      mainText = mainText.substring(0, pos);
    }
    run();
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom)
  {
    super.setBounds(left, top, right, bottom);
    // The arc is built once, on the first bounds: the upper half of an oval 1.6 units wide and 1.5
    // units tall, starting 500 scaled pixels above the center and swept left to right. subText
    // sits 1.5 text sizes below the top of the oval.
    if (textPath == null)
    {
      textPath = new Path();
      float y = (top + bottom)/2f-500*BitmapManager.scale;
      float middle = (left + right)/2f;
      float width = BitmapManager.unit*0.8f;
      float height = BitmapManager.unit*1.5f;
      textPath.addArc(new RectF(middle-width, y, middle+width, y+height), 180, 180);

      subX = middle;
      subY = y + textSize*1.5f;
    }
    // A running animation restarts from the beginning, because resume calls show.
    resume();
  }

  /**
   * Removes pending reposts but keeps startTime, so a later resume restarts the run.
   */
  public void stop()
  {
    handler.removeCallbacks(this);
  }

  public void resume()
  {
    if (startTime != 0)
      show();
  }

  @Override
  public void run()
  {
    invalidateSelf();
    scheduleNext(SystemClock.uptimeMillis());
  }

  /**
   * Removing first keeps at most one post pending, and reposting happens only while startTime is
   * set.
   */
  public void scheduleNext(long now)
  {
    handler.removeCallbacks(this);
    if (startTime != 0)
      handler.postAtTime(this, 20 + now);
  }

  @Override
  public void draw(Canvas canvas)
  {
    long now = SystemClock.uptimeMillis();
    // curve is the elapsed fraction of 2000 ms, fixed at 1 when idle.
    float curve = startTime != 0 ? (now-startTime)/2000f : 1;

    // Fires once per show(), on the first draw after the 2 s end.
    if (startTime != 0 && curve>1.0f && !callbackFired && listener != null && listener.get() != null)
    {
      callbackFired = true;
      ((AnimationListener)listener.get()).onFinished();
    }

    if (curve>1.0f)
      startTime = 0;

    super.draw(canvas);

    if (textPath != null)
    {
      // Two passes: a dark stroke with a drop shadow as the outline, then a lighter fill without
      // shadow on top.
      paint.setStrokeWidth(0.15f*textSize);
      paint.setShadowLayer(0.1f*textSize, 0.05f*textSize, 0.05f*textSize, 0xc0000000);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(0xff1a2c23);
      canvas.drawTextOnPath(mainText, textPath, 0, 0, paint);
      if (subText != null)
        canvas.drawText(subText, subX, subY, paint);

      paint.setShadowLayer(0, 0, 0, 0);
      paint.setColor(0xff1f6f48);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawTextOnPath(mainText, textPath, 0, 0, paint);
      if (subText != null)
        canvas.drawText(subText, subX, subY, paint);
    }
  }
}
