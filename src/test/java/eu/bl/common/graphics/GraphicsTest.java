/*
 * Robolectric tests that check, by comparing pixels, how ItemView measures and draws, how
 * BitmapAtlas indexes and scales its tiles, and how BitmapManager.applyBackground sets the window
 * background. Before each test, load runs the app's module setup in startup order. Views and
 * drawables are rendered into bitmaps with shot, and source bitmaps are loaded unscaled with
 * source.
 */
package eu.bl.common.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.bl.common.R;
import eu.brisarex.base.ScreenApplication;

/** ItemView rows, tile atlases and the window background, after the app's own loading (SplashLoadTask). */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {

	@Before
	public void load() {
		ScreenApplication app = ScreenApplication.instance;
		// Runs the version check, module setup and release in startup order, so the fonts, atlases
		// and background are loaded before each test.
		app.checkVersionChanged();
		app.initModules();
		app.releaseModules();
	}

	static Bitmap shot(View v) {
		// The view must be laid out first: a width or height of 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static Bitmap source(int resId) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Without scaling, pixel coordinates match the image file, whatever the test device's
		// density.
		o.inScaled = false;
		return BitmapFactory.decodeResource(ScreenApplication.instance.getResources(), resId, o);
	}

	@Test
	public void itemViewMeasuresToThemeAndDrawsTextAndImage() {
		Context ctx = ScreenApplication.instance;
		ItemView v = new ItemView(ctx, null, R.attr.SocialLeaderboardLine);
		ItemTheme theme = v.style;
		assertNotNull(theme);
		assertTrue("the line style has a height", theme.itemHeight > 0);
		FrameStyle f = theme.mainImage;
		assertTrue("the line style has a main image frame", f.width > 0 && f.height > 0);

		v.setMainText0("Player One");
		v.setMinor1Text0("12345");
		// Width is forced to 320; the unspecified height lets the view choose theme.itemHeight.
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(320, v.getMeasuredWidth());
		assertEquals(theme.itemHeight, v.getMeasuredHeight());
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap withText = shot(v);
		v.setMainText0(null);
		v.setMinor1Text0(null);
		// Clearing both texts gives the baseline that both drawing checks compare against.
		Bitmap blank = shot(v);
		assertTrue("the text draws", !withText.sameAs(blank));

		Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		v.setMainImage(red);
		Bitmap withImage = shot(v);
		int x0 = (int) v.mainImageX, y0 = (int) f.scaleY;
		// The centre pixel of the image frame must be the bitmap's red.
		assertEquals("the image fills its frame", Color.RED, withImage.getPixel(x0 + (int) (f.width / 2), y0 + (int) (f.height / 2)));
		int changed = 0;
		for (int y = 0; y < blank.getHeight(); y++)
			for (int x = 0; x < blank.getWidth(); x++)
				if (blank.getPixel(x, y) != withImage.getPixel(x, y)) {
					changed++;
					// Antialiasing at the frame edges may change 1 pixel outside the frame on the
					// left and top and 2 on the right and bottom.
					assertTrue("pixel " + x + "," + y + " changed outside the image frame",
							x >= x0 - 1 && x <= x0 + f.width + 2 && y >= y0 - 1 && y <= y0 + f.height + 2);
				}
		// At least half the frame area must change, so the image really fills the frame.
		assertTrue(changed > f.width * f.height / 2);
	}

	@Test
	public void atlasReadsItsLayoutAndDrawsTheIndexedTile() {
		int id = R.drawable.foot_banana_4x8;
		// half the source size, so the atlas is rebuilt scaled
		BitmapAtlas atlas = new BitmapAtlas(id, 0, 160, BitmapManager.densityDpi);
		// The resource name gives 4 columns and 8 tiles, hence 2 rows.
		assertEquals(4, atlas.columns);
		assertEquals(8, atlas.tileCount);
		Bitmap src = source(id);
		// Source cells are sw by sh. The target width is half of sw, rounded up, and the height
		// keeps the aspect, rounded to nearest: sw 64 and sh 80 give tw 32 and th (2560 + 32)/64 =
		// 40.
		int sw = src.getWidth() / 4, sh = src.getHeight() / 2, tw = (sw + 1) / 2, th = (tw * sh + sw / 2) / sw;

		Bitmap out = Bitmap.createBitmap(tw + 20, th + 20, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		for (int k = 0; k < 8; k++) {
			out.eraseColor(0);
			atlas.drawTile(c, 10, 10, k, null);
			assertEquals("tile " + k, src.getPixel(k % 4 * sw + sw / 2, k / 4 * sh + sh / 2), out.getPixel(10 + tw / 2, 10 + th / 2));
			// The pixels just before the top-left corner and at tw, th stay transparent, so each
			// tile covers exactly tw by th from 10, 10.
			assertEquals(0, out.getPixel(9, 9));
			assertEquals(0, out.getPixel(10 + tw, 10 + th));
		}

		// the placeholder tiles are all one colour: mark each tile of the built atlas apart
		atlas.cacheBitmap();
		Bitmap built = atlas.getBitmap();
		assertEquals(4 * tw, built.getWidth());
		assertEquals(2 * th, built.getHeight());
		Canvas bc = new Canvas(built);
		Paint p = new Paint();
		for (int k = 0; k < 8; k++) {
			// k * 0x1A0F07 changes no channel past 0xFF up to k 7, where the colour is 0xFFC68961,
			// so every tile gets its own opaque colour.
			p.setColor(0xFF102030 + k * 0x1A0F07);
			bc.drawRect(k % 4 * tw, k / 4 * th, k % 4 * tw + tw, k / 4 * th + th, p);
		}
		// Indices 8 to 15 must draw tiles 0 to 7 again, which shows that drawTile wraps indices
		// past tileCount.
		for (int k = 0; k < 16; k++) {
			out.eraseColor(0);
			atlas.drawTile(c, 10, 10, k, null);
			assertEquals("tile " + k, 0xFF102030 + k % 8 * 0x1A0F07, out.getPixel(10 + tw / 2, 10 + th / 2));
			// The bottom-right pixel also matches, so the whole cell is read from the built sheet.
			assertEquals(0xFF102030 + k % 8 * 0x1A0F07, out.getPixel(10 + tw - 1, 10 + th - 1));
		}
	}

	@Test
	public void applyBackgroundSetsWindowBackgroundFromTheBackgroundLayer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the theme's windowBackground is the same drawable: replace it first
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		BitmapManager.instance.applyBackground(activity);
		Drawable bg = activity.getWindow().getDecorView().getBackground();
		assertNotNull(bg);
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		// The drawable is rendered at the screen's pixel size rather than the source size.
		assertEquals("rendered at screen size", w, bg.getIntrinsicWidth());
		assertEquals(h, bg.getIntrinsicHeight());
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bg.setBounds(0, 0, w, h);
		bg.draw(new Canvas(out));
		Bitmap src = source(R.drawable.bkgrnd);
		int expected = src.getPixel(src.getWidth() / 2, src.getHeight() / 2);
		// The centre, two corners and a point on the bottom edge must all equal the source's
		// centre colour.
		for (int[] pt : new int[][] { { 0, 0 }, { w / 2, h / 2 }, { w - 1, h - 1 }, { w / 3, h - 1 } })
			assertEquals("background at " + pt[0] + "," + pt[1], expected, out.getPixel(pt[0], pt[1]));
	}
}
