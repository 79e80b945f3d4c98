/*
 * Checks ImageUtils' download queue and cache against a local HTTP server that serves a red 4 by 4
 * PNG at /user.png, answers 404 for every other path and counts its requests. setUp() clears the
 * static pending queue, the start index and the cache, since these outlive each test. await()
 * idles the looper until the listeners have been called and the queue is empty. The last test
 * checks resolveStyle on a theme attribute, a style id, a non-style id and 0.
 */
package eu.brisarex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.bl.common.R;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

	/**
	 * Counts callbacks and keeps the last result, so the tests can check one delivery per
	 * listener.
	 */
	static class Recorder implements ImageLoadListener {
		int calls;
		Object result;

		public void onImageLoaded(ImageLoadTask task, Object result) {
			calls++;
			this.result = result;
		}
	}

	HttpServer server;
	String base;
	/**
	 * Incremented on the server's own thread, hence atomic.
	 */
	final AtomicInteger requests = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		// These fields are static and shared between tests; leftover tasks or cache entries would
		// change the counts.
		ImageUtils.pendingTasks.clear();
		ImageUtils.startIndex = 0;
		ImageUtils.bitmapCache.clear();

		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();

		// Port 0 picks a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/user.png");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found? 200 : 404, found? bytes.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) out.write(bytes);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Idles the main looper until the recorders have been called, or 10 s pass. */
	static void await(Recorder... recorders) throws InterruptedException {
		// 500 rounds of 20 ms, about 10 s; it returns early once every recorder has fired and no
		// task is pending, and otherwise ends without failing so the assertions report.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean done = true;
			for (Recorder r : recorders) done &= r.calls > 0;
			if (done && ImageUtils.pendingTasks.isEmpty()) return;
			Thread.sleep(20);
		}
	}

	@Test
	public void remoteImageReachesBothListenersOnceAndIsCached() throws Exception {
		String url = base + "/user.png";
		Recorder first = new Recorder(), second = new Recorder();
		// Both first calls return null because nothing is cached yet.
		assertNull(ImageUtils.getRemoteImage(first, url, null));
		assertNull(ImageUtils.getRemoteImage(second, url, null));
		// the second request waits for the running download of the same url
		assertEquals(2, ImageUtils.pendingTasks.size());
		// startIndex is 1 while the one download runs, and returns to 0 when it ends.
		assertEquals(1, ImageUtils.startIndex);

		await(first, second);
		assertEquals(1, first.calls);
		assertEquals(1, second.calls);
		Bitmap bitmap = (Bitmap) first.result;
		assertNotNull(bitmap);
		assertEquals(4, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(1, 1));
		assertSame(bitmap, second.result);
		// A single request served both listeners.
		assertEquals(1, requests.get());
		assertEquals(0, ImageUtils.startIndex);

		assertSame(bitmap, ImageUtils.getCachedImage(url));
		Recorder third = new Recorder();
		// A cached url returns the bitmap at once, queues nothing and never calls the listener.
		assertSame(bitmap, ImageUtils.getRemoteImage(third, url, null));
		assertTrue(ImageUtils.pendingTasks.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, third.calls);
		assertEquals(1, first.calls);
	}

	@Test
	public void failedDownloadDeliversNull() throws Exception {
		String url = base + "/missing.png";
		Recorder listener = new Recorder();
		assertNull(ImageUtils.getRemoteImage(listener, url, null));
		await(listener);
		assertEquals(1, listener.calls);
		assertNull(listener.result);
		// A failed download caches nothing and delivers null to the listener.
		assertNull(ImageUtils.getCachedImage(url));
		assertEquals(0, ImageUtils.startIndex);
	}

	@Test
	public void resolveStyleFollowsTheAppTheme() {
		Context context = RuntimeEnvironment.getApplication();
		// The expected id is read straight from the app theme.
		TypedArray theme = context.obtainStyledAttributes(new int[] { R.attr.SocialLeaderboardLine });
		int expected = theme.getResourceId(0, 0);
		theme.recycle();

		int style = ImageUtils.resolveStyle(context, R.attr.SocialLeaderboardLine);
		assertNotEquals(0, style);
		assertEquals("style", context.getResources().getResourceTypeName(style));
		assertEquals(expected, style);
		// A style id is returned as given, while an array id and 0 both give 0.
		assertEquals(style, ImageUtils.resolveStyle(context, style));
		assertEquals(0, ImageUtils.resolveStyle(context, R.array.game_colors));
		assertEquals(0, ImageUtils.resolveStyle(context, 0));
	}
}
