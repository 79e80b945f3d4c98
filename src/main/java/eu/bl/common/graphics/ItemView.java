/*
 * A custom Android view that draws one themed item: three image frames (main, minor1, minor2), six
 * text labels in three font groups, an optional progress bar and a theme background image. The
 * constructor and applyStyle load an ItemTheme by style id, allocate one bitmap per frame and
 * restyle the labels; the XML src and text attributes are read after that. Setters render images
 * into those bitmaps through BitmapManager's shared scratch canvas, or change label text and then
 * choose between a repaint and a relayout. onMeasure and onSizeChanged call computeLayout, which
 * positions the frames and passes the shared Bounds to each label; onDraw then draws the
 * background, text, frames, progress and a second text pass.
 */
package eu.bl.common.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.SoundManager;

public class ItemView extends View {

    /**
     * Current theme, which nearly every method dereferences. It stays null in edit mode, and when
     * the first applyStyle call gets style id 0.
     */
    protected ItemTheme style;

    /**
     * Frame bitmaps owned by this view and sized from the theme frame. Each is null when its frame
     * has zero width, and the image setters then do nothing for it.
     */
    protected Bitmap mainImage, minor1Image, minor2Image;
    protected Drawable mainDrawable;
    /**
     * Left x of each frame, set by computeLayout through alignOffset and shared by drawing and
     * invalidation.
     */
    protected float mainImageX, minor1ImageX, minor2ImageX;

    protected TextItem mainText0, mainText1, minor1Text0, minor1Text1, minor2Text0, minor2Text1;
    protected ProgressLabel progress;
    protected int backgroundRes;

    /**
     * X at which the background image is drawn so that it is centred in the view width.
     */
    protected float imageOffsetX;

    // union of the layout flags of all labels; 0x400 marks a background image
    protected int dirtyFlags;

    /**
     * Multiplies the width offered to onMeasure; for example 400 px at scale 0.75 measures 300 px.
     */
    public float scale;

    /**
     * Filled by computeLayout and passed in turn to every label's place call.
     */
    public Bounds bounds;

    protected Paint paint;
    protected boolean highlighted;
    /**
     * Created on the first scheduleDrawable call; it carries the main drawable's animation frames.
     */
    protected Handler handler;
    /**
     * When non-zero, played through SoundManager each time the view is attached to a window.
     */
    public int soundResId;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Theme_ItemView);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout preview skips all setup, so fields stay null; onMeasure has its own edit-mode
        // branch for this.
        if (isInEditMode()) {
            return;
        }

        scale = 1.0f;
        bounds = new Bounds();

        mainText0 = new TextItem();
        mainText1 = new TextItem();
        minor1Text0 = new TextItem();
        minor1Text1 = new TextItem();
        minor2Text0 = new TextItem();
        minor2Text1 = new TextItem();

        // The style comes from the XML style attribute when attrs exist, otherwise from defStyle;
        // a result of 0 falls back to defStyle below.
        int layout = ImageUtils.resolveStyle(getContext(), attrs != null ? attrs.getStyleAttribute() : defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeMiter(2.0f);
        applyStyle(layout != 0 ? layout : defStyle);

        if(attrs != null) {
            // Attributes are read after applyStyle because setMainImage needs the theme and the
            // frame bitmaps that it allocates.
            for (int i = 0, e = attrs.getAttributeCount(); i < e; i++) {
                switch (attrs.getAttributeNameResource(i)) {
                    case android.R.attr.src:
                        setMainImage(BitmapManager.instance.loadBitmap(attrs.getAttributeResourceValue(i, 0), 2, false));
                        break;
                    case android.R.attr.text:
                        int res = attrs.getAttributeResourceValue(i, 0);
                        // The text attribute may be a string resource reference (non-zero id) or a
                        // literal value.
                        setMainText0(res != 0 ? getResources().getString(res) : attrs.getAttributeValue(i));
                        break;
                }
            }
        }
    }

    /**
     * Sets theme style programmatically
     *
     * @param styleId
     */
    public void applyStyle(int styleId) {
        // The theme is looked up first, and the same theme object or id 0 returns at once.
        // Otherwise new blank frame bitmaps replace the old ones, so any images must be set again
        // after a theme change.
        ItemTheme newStyle = BitmapManager.instance.getTheme(styleId);
        if (newStyle == style || styleId == 0) {
            return;
        }
        style = newStyle;
        FrameStyle f = style.mainImage;
        // One extra pixel holds a fractional frame size; width 48.5 gives a 49 px bitmap.
        mainImage = f.width > 0.0f ? Bitmap.createBitmap((int) f.width + 1, (int) f.height + 1, Bitmap.Config.ARGB_8888) : null;

        f = style.minor1Image;
        minor1Image = f.width > 0.0f ? Bitmap.createBitmap((int) f.width + 1, (int) f.height + 1, Bitmap.Config.ARGB_8888) : null;

        f = style.minor2Image;
        minor2Image = f.width > 0.0f ? Bitmap.createBitmap((int) f.width + 1, (int) f.height + 1, Bitmap.Config.ARGB_8888) : null;

        mainText0.applyStyle(style.mainFont, 0);
        mainText1.applyStyle(style.mainFont, 1);
        minor1Text0.applyStyle(style.minor1Font, 0);
        minor1Text1.applyStyle(style.minor1Font, 1);
        minor2Text0.applyStyle(style.minor2Font, 0);
        minor2Text1.applyStyle(style.minor2Font, 1);

        // The progress label is created only when a theme has a progress background. Once created
        // it is kept and re-applied even if a later theme has none.
        if (style.progressBackground != null && progress == null) {
            progress = new ProgressLabel();
        }
        if (progress != null) {
            progress.apply(style);
        }

        // The union of the label flags is read by invalidateOrLayout, onMeasure and onDraw.
        dirtyFlags = mainText0.layout.flags | mainText1.layout.flags;
        dirtyFlags |= minor1Text0.layout.flags | minor1Text1.layout.flags;
        dirtyFlags |= minor2Text0.layout.flags | minor2Text1.layout.flags;
        dirtyFlags |= progress != null ? progress.layout.flags : 0;
        if (style.backgroundImage != null || style.backgroundImageSelected != null) {
            dirtyFlags |= 0x0400;
        }

        // The background resource is changed only when the theme's id differs from the one last
        // set.
        if (style.backgroundRes != backgroundRes) {
            backgroundRes = style.backgroundRes;
            setBackgroundResource(style.backgroundRes);
        }

        requestLayout();
    }

    public void setHighlight(boolean b) {
        if (highlighted != b) {
            highlighted = b;
            invalidate();
        }
    }

    /**
     * Sets text for main first label
     *
     * @param text
     */
    public void setMainText0(String text) {
        updateText(mainText0, text);
    }

    /**
     * Sets text for main second label
     *
     * @param text
     */
    public void setMainText1(String text) {
        updateText(mainText1, text);
    }

    /**
     * Sets text for minor1 first label
     *
     * @param text
     */
    public void setMinor1Text0(String text) {
        updateText(minor1Text0, text);
    }

    /**
     * Sets text for minor1 second label
     *
     * @param text
     */
    public void setMinor1Text1(String text) {
        updateText(minor1Text1, text);
    }

    /**
     * Sets text for minor2 first label
     *
     * @param text
     */
    public void setMinor2Text0(String text) {
        updateText(minor2Text0, text);
    }

    /**
     * Sets text for minor2 second label
     *
     * @param text
     */
    public void setMinor2Text1(String text) {
        updateText(minor2Text1, text);
    }

    /**
     * Sets value between 0 and 1 to draw progress bar
     *
     * @param p
     */
    public void setProgress(float p) {
        // Does nothing without a progress label or when the value is unchanged.
        if (progress == null || progress.progress == p) {
            return;
        }
        // The height before the change lets invalidateOrLayout tell whether the label grew or
        // shrank.
        float oldHeight = progress.height;
        progress.setProgress(p);
        invalidateOrLayout(oldHeight, progress);
    }

    private void updateText(TextItem item, String text) {

        // Skips null text on a label that is already empty, and non-null text equal to the current
        // text. Null on a non-empty label passes, so null is handed to setText; for example
        // current "abc" with null updates, while current "" with null does not.
        if (!(text == null && item.text.length() == 0) && (text == null || !item.text.contentEquals(text))) {
            float oldHeight = item.height;
            item.setText(text);
            invalidateOrLayout(oldHeight, item);
        }
    }

    private void invalidateOrLayout(float oldHeight, LayoutBounds item) {
        // A relayout happens only if the label's height changed, its flags share a bit with 0x84
        // and the view's flags share a bit with 0x60. Any other change just repaints.
        if (oldHeight != item.height && (item.layout.flags & 0x84) != 0 && (dirtyFlags & 0x60) != 0) {
            requestLayout();
        } else {
            invalidate();
        }
    }

    /**
     * Sets drawable for main image view.
     *
     * @param id drawable resource id, 0 clears the image
     */
    public void setMainDrawable(int id) {
        // The old drawable loses its callback and its pending frame runnables, so it can no longer
        // redraw or invalidate this view.
        if(mainDrawable != null) {
            mainDrawable.setCallback(null);
            unscheduleDrawable(mainDrawable);
        }
        // An id of 0, or a null result from getDrawable, clears both the drawable and the main
        // frame bitmap.
        if(id != 0 && (mainDrawable = getResources().getDrawable(id)) != null) {
            mainDrawable.setCallback(this);
            mainDrawable.setVisible(getVisibility() == View.VISIBLE, false);
            FrameStyle f = style.mainImage;
            // The bounds use the main frame's whole-pixel size, because the drawable is drawn
            // unscaled into the main bitmap.
            mainDrawable.setBounds(0, 0, (int) f.width, (int) f.height);
            setMainDrawableShot(mainDrawable);
        }else{
            mainDrawable = null;
            setMainImage(null);
        }
    }

    @Override
    public void setVisibility(int v) {
        // The visible flag follows the view; restart true makes an animated drawable start again
        // when shown.
        super.setVisibility(v);
        if(mainDrawable != null) {
            mainDrawable.setVisible(v == View.VISIBLE, true);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Each frame of the main drawable is copied into the main bitmap, and drawDrawableLayer
        // then invalidates only that frame's region.
        if(mainDrawable == drawable){
            setMainDrawableShot(mainDrawable);
        }else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, View would ignore scheduling and invalidation requests from the main
        // drawable.
        return mainDrawable == who || super.verifyDrawable(who);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (verifyDrawable(who) && what != null) {
            if(handler == null) {
                handler = new Handler();
            }
            // The drawable is the token, so unscheduleDrawable(who) can drop all of its runnables
            // at once; when is an uptime time in milliseconds.
            handler.postAtTime(what, who, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (verifyDrawable(who) && what != null && handler != null) {
            handler.removeCallbacks(what, who);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who) {
        if(handler != null) {
            handler.removeCallbacksAndMessages(who);
        }
    }

    /**
     * Uses the same state filter offsets as drawImageLayer, so the dirty rect matches where the
     * bitmap is drawn. Example: x 10, filter offsetX 2, no scroll, width 48 gives left 12 and
     * right 61.
     */
    protected void invalidateLayer(float x, FrameStyle s){
        ColorFilterStyle f = FrameStyle.DEFAULT_FILTER;
        if(isEnabled()){
            if (isPressed()) {
                f = s.pressedFilter;
            } else if (hasFocus() || isSelected()) {
                f = s.focusedFilter;
            }
        }
        int x0 = (int) (f.offsetX + x + getScrollX());
        int y0 = (int) (f.offsetY + s.scaleY + getScrollY());
        invalidate(x0, y0, ((int) s.width) + x0 + 1, ((int) s.height) + y0 + 1);
    }

    protected void drawBitmapLayer(Bitmap currentTarget, float frameX, FrameStyle style, Bitmap src) {
        if(currentTarget == null) {
            return;
        }
        // The target is cleared to opaque white for a bordered frame without a corner mask,
        // otherwise to transparent.
        currentTarget.eraseColor(style.borderWidth > 0 && style.cornerMask == null ? 0xFFFFFFFF : 0x00000000);
        if (src != null) {
            BitmapManager cache = BitmapManager.instance;
            RectF rect = cache.dstRectF;
            Canvas canvas = cache.scratchCanvas;
            canvas.setBitmap(currentTarget);

            // The source is scaled to the frame's size, whatever its own size.
            rect.set(0, 0, style.width, style.height);
            // With a corner mask, the mask is drawn first and the source over it with srcInPaint.
            // For a bordered frame whose source has alpha, the mask is drawn again with
            // darkenPaint.
            if (style.cornerMask != null) {
                canvas.drawBitmap(style.cornerMask, 0, 0, null);
                canvas.drawBitmap(src, null, rect, cache.srcInPaint);
                if (style.borderWidth > 0 && src.hasAlpha()) {
                    canvas.drawBitmap(style.cornerMask, 0, 0, cache.darkenPaint);
                }
            } else {
                canvas.drawBitmap(src, null, rect, cache.plainPaint);
            }
            // The shared canvas is pointed back at placeholder so it keeps no reference to this
            // view's bitmap.
            canvas.setBitmap(cache.placeholder);
        }
        // The region is invalidated even for a null source, so a cleared frame is repainted.
        invalidateLayer(frameX, style);
    }

    protected void drawDrawableLayer(Bitmap currentTarget, float frameX, FrameStyle style, Drawable src) {
        if(currentTarget == null) {
            return;
        }
        currentTarget.eraseColor(style.borderWidth > 0 && style.cornerMask == null ? 0xFFFFFFFF : 0x00000000);
        if (src != null) {
            BitmapManager cache = BitmapManager.instance;
            Canvas canvas = cache.scratchCanvas;
            canvas.setBitmap(currentTarget);
            // The drawable draws at its own bounds, set in setMainDrawable, without scaling.
            src.draw(canvas);
            canvas.setBitmap(cache.placeholder);
        }
        invalidateLayer(frameX, style);
    }

    public void setMainImage(Bitmap b) {
        // All image setters need a non-null style; a missing frame bitmap is ignored in
        // drawBitmapLayer.
        drawBitmapLayer(mainImage, mainImageX, style.mainImage, b);
    }

    public void setMinor1Image(Bitmap b) {
        drawBitmapLayer(minor1Image, minor1ImageX, style.minor1Image, b);
    }

    public void setMinor2Image(Bitmap b) {
        drawBitmapLayer(minor2Image, minor2ImageX, style.minor2Image, b);
    }

    public void setMainDrawableShot(Drawable b) {
        drawDrawableLayer(mainImage, mainImageX, style.mainImage, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        } else {
            // The width is scaled and rounded. It is capped at itemWidth unless the parent demands
            // an exact size: with itemWidth 600, an AT_MOST 720 spec gives 600 and an EXACTLY 720
            // spec gives 720.
            int width = (int) (MeasureSpec.getSize(widthMeasureSpec) * scale + 0.5f);
            if (style.itemWidth > 0 && width > style.itemWidth && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                width = style.itemWidth;
            }

            // The value from computeLayout goes to each label's adjustTop. The height is the
            // largest of those results and the main frame height.
            float m = computeLayout(width);
            float height = style.mainImage.computeHeight();

            float tmp = mainText0.adjustTop(m);    height = height > tmp ? height : tmp;
            tmp = mainText1.adjustTop(m);          height = height > tmp ? height : tmp;
            tmp = minor1Text0.adjustTop(m);        height = height > tmp ? height : tmp;
            tmp = minor1Text1.adjustTop(m);        height = height > tmp ? height : tmp;
            tmp = minor2Text0.adjustTop(m);        height = height > tmp ? height : tmp;
            tmp = minor2Text1.adjustTop(m);        height = height > tmp ? height : tmp;
            if (progress != null) {
                tmp = progress.adjustTop(m);       height = height > tmp ? height : tmp;
            }

            // Rounds up: 52.3 becomes 53, while 52.0 stays 52.
            int h = (int) (height + 0.999f);
            // The theme's itemHeight is used unless bit 0x20 is set in dirtyFlags and the content
            // is taller. For example, itemHeight 48 and content 53 give 53 only with that bit set.
            setMeasuredDimension(width, style.itemHeight >= h || (dirtyFlags & 0x20) == 0 ? style.itemHeight : h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The layout is recomputed for the final size, which may differ from the width passed
        // through onMeasure.
        if (w != oldw || h != oldh) {
            computeLayout(w);
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private float computeLayout(int width) {
        float ret;
        Bitmap b = style.backgroundImage;
        // Centres the background: a 480 px view with a 400 px image gives offset 40. The offset is
        // 0 with no image or a negative itemWidth, and onDraw then stretches the image.
        imageOffsetX = b == null || style.itemWidth < 0 ? 0 : (width - b.getWidth()) / 2.0f;

        float x1 = imageOffsetX;
        float x2 = width - imageOffsetX;
        bounds.x1 = x1;
        // bounds.x1 and bounds.y1 hold the full left and right edges; x2/y2 and x3/y3 below hold
        // the text area.
        bounds.y1 = x2;
        mainImageX = alignOffset(x1, x2, style.mainImage);
        minor1ImageX = alignOffset(x1, x2, style.minor1Image);
        minor2ImageX = alignOffset(x1, x2, style.minor2Image);

        FrameStyle s = style.mainImage;

        // text area excludes the main image when it is aligned to the left or right edge
        float y1 = mainImageX, y2 = y1;
        // With a left-aligned main frame (scaleX > 0), text starts at the frame's right edge; for
        // example scaleX 8 and width 64 give x1 72. With right alignment (scaleX < 0), text ends
        // at the frame's left x.
        if (s.scaleX > 0) {
            y1 += s.width;
            if (x1 < y1) {
                x1 = y1;
            }
        }
        if (s.scaleX < 0 && x2 > y2) {
            x2 = y2;
        }
        bounds.x2 = x1;
        bounds.y2 = x2;
        bounds.x3 = bounds.x2;
        bounds.y3 = bounds.y2;
        // Top and bottom y of the main frame, or the value -999 when the frame has no height.
        bounds.depth = s.height > 0 ? s.scaleY : -999;
        bounds.weight = s.height > 0 ? s.scaleY + s.height : -999;
        ret = s.computeHeight();
        // The same bounds object goes to every label in this fixed order, so later labels see
        // whatever earlier place calls changed. The result is the tallest extent.
        float ret2 = mainText0.place(bounds); ret = ret > ret2 ? ret : ret2;
        ret2 = mainText1.place(bounds);       ret = ret > ret2 ? ret : ret2;
        ret2 = minor1Text0.place(bounds);     ret = ret > ret2 ? ret : ret2;
        ret2 = minor1Text1.place(bounds);     ret = ret > ret2 ? ret : ret2;
        ret2 = minor2Text0.place(bounds);     ret = ret > ret2 ? ret : ret2;
        ret2 = minor2Text1.place(bounds);     ret = ret > ret2 ? ret : ret2;
        if(progress != null) {
            ret2 = progress.place(bounds);     ret = ret > ret2 ? ret : ret2;
        }
        return ret;
    }

    float alignOffset(float x1, float x2, FrameStyle s) {
        // Negative scaleX aligns from the right edge, positive from the left, zero centres. With
        // edges 0 and 480 and width 64, scaleX -8 gives 408 and 0 gives 208.
        return s.scaleX < 0 ? x2 + s.scaleX - s.width : (s.scaleX > 0 ? x1 + s.scaleX : (x1 + x2 - s.width) * 0.5f);
    }

    @Override
    public void playSoundEffect(int soundConstant) {
        if (soundConstant == SoundEffectConstants.CLICK) {
            // Clicks play the SoundManager sound -10 instead of the system click; other effects
            // use the default.
            SoundManager.playSound(-10);
        }else{
            super.playSoundEffect(soundConstant);
        }
    }

    protected void drawTextLayer(Canvas canvas, TextStyle font, int type, TextItem t0, TextItem t1){
        // Labels for which ifFlag(type) returns null are skipped in this pass; with none left,
        // nothing is drawn.
        t0 = t0 != null ? t0.ifFlag(type): null;
        t1 = t1 != null ? t1.ifFlag(type): null;
        if(t0 == null && t1 == null) {
            return;
        }

        // The base style depends on highlight. An enabled view switches to the pressed style
        // first, else the focused style when focused or selected.
        TextStateStyle base = highlighted ? font.highlightStyle : font.mainStyle;
        TextStateStyle s = base;

        if (isEnabled()) {
            if (isPressed()) {
                s = font.pressedStyle;
            } else if (hasFocus() || isSelected()) {
                s = font.focusedStyle;
            }
        }

        float shiftX = s.offsetX;
        float shiftY = s.offsetY;

        paint.setTypeface(font.typeface);
        paint.setTextSize(font.fontSize);

        // marginLeft > 0 adds a shadow with radius marginLeft, offset by marginTop and marginRight
        // less the state shift. A state shadow colour of 0x00FFFFFF falls back to the base style.
        if (font.marginLeft > 0) {
            paint.setShadowLayer(font.marginLeft, font.marginTop - shiftX, font.marginRight - shiftY,
                    s.shadowColor != 0x00FFFFFF ? s.shadowColor : base.shadowColor);
        }
        // An outline pass with stroke width padding runs before the fill. Clearing the shadow
        // afterwards keeps the fill from casting a second shadow; without padding, the fill
        // carries the shadow.
        if (font.padding > 0) {
            paint.setShader(null);
            paint.setColor(s.outlineColor != 0x00FFFFFF ? s.outlineColor : base.outlineColor);
            paint.setStrokeWidth(font.padding);
            paint.setStyle(Paint.Style.STROKE);

            if (t0 != null) t0.draw(canvas, shiftX, shiftY, paint);
            if (t1 != null) t1.draw(canvas, shiftX, shiftY, paint);

            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setShadowLayer(0, 0, 0, 0);
        }
        // The state style is used for the fill only if it defines a fill colour or a gradient.
        boolean useBaseFill = s.fillColor == 0x00FFFFFF && s.gradient == null;

        paint.setColor(!useBaseFill ? s.fillColor : base.fillColor);
        paint.setShader(!useBaseFill ? s.gradient : base.gradient);

        if (t0 != null) t0.draw(canvas, shiftX, shiftY, paint);
        if (t1 != null) t1.draw(canvas, shiftX, shiftY, paint);

        // The paint is shared with the image and progress drawing, so it is reset to plain white
        // fill.
        paint.setShader(null);
        paint.setColor(0xFFFFFFFF);
        paint.setShadowLayer(0, 0, 0, 0);
    }

    protected void drawImageLayer(Canvas canvas, FrameStyle s, Bitmap image, float x) {
        ColorFilterStyle f = FrameStyle.DEFAULT_FILTER;
        if(isEnabled()){
            if (isPressed()) {
                f = s.pressedFilter;
            } else if (hasFocus() || isSelected()) {
                f = s.focusedFilter;
            }
        }
        // The frame's scaleY is used as its top y.
        float y = s.scaleY;
        // The border is the shadow of a transparent stroked clipPath, with radius borderWidth. Its
        // colour comes from an active state filter, else the frame colour.
        if (s.borderWidth > 0) {
            paint.setColor(0);
            paint.setShadowLayer(s.borderWidth, s.marginTop, s.marginBottom, f != FrameStyle.DEFAULT_FILTER ? f.color : s.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.translate(x, y);
            canvas.drawPath(s.clipPath, paint);
            canvas.translate(-x, -y);

            paint.setColor(0xFFFFFFFF);
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColorFilter(f.colorFilter);
        // Position and filter use the same state values as invalidateLayer.
        canvas.drawBitmap(image, f.offsetX + x, f.offsetY + y, paint);
        paint.setColorFilter(null);
    }

    protected void drawProgress(Canvas canvas, ProgressLabel p) {
        float progress = p.progress;
        // A negative progress, or no bar image, hides the whole bar, background included. At 0 only
        // the background is drawn.
        if (progress < 0 || p.icon == null)
            return;
        Bitmap progressBackground = p.icon;
        float frameX = p.iconX;
        float frameY = p.anchorY;
        canvas.drawBitmap(progressBackground, frameX, frameY, paint);
        if (progress != 0) {
            Bitmap progressImage = p.progressImage;
            // The bar image is centred inside the background image.
            float x = frameX + (progressBackground.getWidth() - progressImage.getWidth()) / 2.0f;
            float y = (progressBackground.getHeight() - progressImage.getHeight()) / 2.0f + frameY;
            if (progress >= 1) {
                canvas.drawBitmap(progressImage, x, y, paint);
            } else {
                canvas.save();
                // Clips the right edge to x plus the filled fraction: progress 0.25, width 200 and
                // x 30 give 80; restore removes the clip.
                canvas.clipRect(0, 0, progress * progressImage.getWidth() + x, progressImage.getHeight() + y + 10);
                canvas.drawBitmap(progressImage, x, y, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animated main drawable stopped by onDetachedFromWindow.
        if(mainDrawable != null) {
            mainDrawable.setVisible(getVisibility() == View.VISIBLE, false);
        }
        if(soundResId != 0) {
            SoundManager.playSound(soundResId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A hidden drawable stops scheduling frames on this view's handler.
        if(mainDrawable != null) {
            mainDrawable.setVisible(false, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bit 0x400 means the theme has a background. The selected image is used when the view is
        // enabled and pressed, selected or focused, if the theme has one.
        if ((dirtyFlags & 0x0400) != 0) {
            Bitmap b = isEnabled() && (isPressed() || isSelected() || hasFocus()) && style.backgroundImageSelected != null ?
                       style.backgroundImageSelected : style.backgroundImage;
            if (b != null) {
                // A negative itemWidth stretches the image to the view when widths differ;
                // otherwise it is drawn unscaled at imageOffsetX.
                if (style.itemWidth < 0 && b.getWidth() != getWidth()) {
                    Rect rect = BitmapManager.instance.dstRect;
                    rect.set(0, 0, getWidth(), getHeight());
                    canvas.drawBitmap(b, null, rect, null);
                } else {
                    canvas.drawBitmap(b, imageOffsetX, 0, null);
                }
            }
        }
        // Type 0 text lies below the images and progress. The type 1 pass draws on top of them,
        // and only when bit 0x10 is set.
        drawTextLayer(canvas, style.mainFont, 0, mainText0, mainText1);
        drawTextLayer(canvas, style.minor1Font, 0, minor1Text0, minor1Text1);
        drawTextLayer(canvas, style.minor2Font, 0, minor2Text0, minor2Text1);

        if(mainImage != null) {
            drawImageLayer(canvas, style.mainImage, mainImage, mainImageX);
        }
        if(minor1Image != null) {
            drawImageLayer(canvas, style.minor1Image, minor1Image, minor1ImageX);
        }
        if(minor2Image != null) {
            drawImageLayer(canvas, style.minor2Image, minor2Image, minor2ImageX);
        }

        if(progress != null) {
            drawProgress(canvas, progress);
        }

        if ((dirtyFlags & 0x10) != 0) {
            drawTextLayer(canvas, style.mainFont, 1, mainText0, mainText1);
            drawTextLayer(canvas, style.minor1Font, 1, minor1Text0, minor1Text1);
            drawTextLayer(canvas, style.minor2Font, 1, minor2Text0, minor2Text1);
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        // Press, focus and selection change filters and text styles, so any state refresh repaints
        // the view.
        invalidate();
    }
}
