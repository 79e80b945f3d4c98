/*
 * Provides the shared start helper that the other tests use, and checks the first screens. start()
 * builds the splash, then alternates 20 ms of looper time with 10 ms of real sleep until the
 * splash starts another activity, and builds that activity from the captured Intent. The tests
 * draw the main screen to a PNG, follow the about screen's last link and click the splash's page
 * view.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import eu.brisarex.base.AboutActivity;
import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.ScreenApplication;
import eu.brisarex.base.SplashScreenActivity;

/**
 * The start: the host's part under Robolectric. It launches the manifest's launcher activity, lets the
 * splash load and forward, prints the activity that shows and saves a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Runs the splash until it forwards, and returns the started main screen. */
	public static Activity start() throws Exception {
		// the host's media player plays any sound file the app opens
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// setup() runs create through resume, so the splash starts loading at once.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent next = null;
		// Up to 500 rounds, about 5 s of real time and 10 s of looper time; the real sleep lets
		// work on other threads go on while the looper runs what they post.
		for (int i = 0; i < 500 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(10);
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("the splash did not forward", next);
		assertTrue(ScreenApplication.instance.isStarted());
		// Builds the class named in the Intent, passing that Intent, so the activity sees the same
		// extras.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void launcherReachesMainScreen() throws Exception {
		Activity main = start();
		System.out.println("Showing: " + main.getClass().getName());
		// The forwarded activity must be the app's configured main class.
		assertEquals(ScreenApplication.instance.mainActivityClass, main.getClass());
		View root = main.getWindow().getDecorView();
		// Measured and laid out at exactly 480 by 800, since no window sizes the decor view here.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and mkdirs leaves an existing directory
		// as it is.
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file is named after the activity class, so each run overwrites the previous shot.
		try (FileOutputStream out = new FileOutputStream(new File(dir, main.getClass().getSimpleName() + ".png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void aboutFromMainScreenOpensItsLinks() throws Exception {
		Activity main = start();
		// button1 starts AboutActivity; the start is only recorded, so the about screen is built
		// from the captured Intent.
		main.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		BaseActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
		String[] links = main.getResources().getStringArray(R.array.about_links);
		// The about list has one row per configured link.
		assertEquals(links.length, about.listView.getAdapter().getCount());
		// The last row is tapped, and it must start a VIEW Intent carrying that link's URI.
		int row = links.length - 1;
		about.listView.performItemClick(null, row, row);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(links[row]), view.getData());
	}

	@Test
	public void splashFacebookViewOpensThePage() throws Exception {
		// Only create() runs, which is enough for the view's click handler without driving the
		// rest of the lifecycle.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
		splash.findViewById(R.id.facebook).performClick();
		Intent page = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse(splash.getString(R.string.facebook_url)), page.getData());
	}
}
