/*
 * Holds shared static helpers. Saved records are written with writeVersion and saveState and read
 * back by loadState with the same version; buffers and bitmaps go to Base64 text. Remote images
 * pass from getRemoteImage through a soft-reference cache to attemptRemoteImage, which queues an
 * ImageLoadTask. processQueue then moves up to MAX_RUNNING queued tasks into the running front of
 * pendingTasks and executes them on the thread pool. startIndex, loading and pendingTasks are
 * shared with ImageLoadTask. The last part covers style lookup, colour parsing and recursive
 * restyling and cleanup of view trees.
 */
package eu.brisarex.base;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import eu.bl.common.R;
import eu.bl.common.graphics.FontStyle;

/**
 * Static helpers: flags, saved state records, remote image queue, styles and view cleanup.
 */
public class ImageUtils {

	public static boolean adsDisabled = false, fullScreen = false, reducedScreen = false, isUnlocked = false;
	/**
	 * initialize seeds a new generator from the current time.
	 */
	public static MersenneTwister random = new MersenneTwister(System.currentTimeMillis());
	/**
	 * Null until loadResources reads R.array.game_colors.
	 */
	public static int[] colors;

	/**
	 * Image tasks; the first startIndex of them are running, the rest wait.
	 */
	public static ArrayList pendingTasks = new ArrayList(); // ImageLoadTask
	public static int startIndex = 0;
	public static final int MAX_RUNNING = 2;
	/**
	 * True while ImageLoadTask delivers results, so the queue is not reordered meanwhile.
	 */
	public static boolean loading = false;
	/**
	 * The soft references may be cleared under memory pressure; getCachedImage then returns null
	 * and the next request downloads again.
	 */
	public static HashMap bitmapCache = new HashMap(); // url -> SoftReference<Bitmap>
	/**
	 * Shared reference that returns null, put into a task so it no longer matches or reaches its
	 * former listener.
	 */
	public static WeakReference noCallback = new WeakReference(null);

	public static void initialize() {
		random = new MersenneTwister(System.currentTimeMillis());
	}

	public static void loadResources() {
		colors = ScreenApplication.instance.getResources().getIntArray(R.array.game_colors);
	}

	/* saved state */

	public static void writeVersion(ByteBuffer data, int version) {
		// Write this first, so loadState can check the 4-byte header.
		data.putInt(version);
	}

	/**
	 * Stores the bytes written so far (0..position) as a private file.
	 */
	public static void saveState(String name, ByteBuffer data) {
		try {
			FileOutputStream out = ScreenApplication.instance.openFileOutput(name, Context.MODE_PRIVATE);
			try {
				// Only bytes before position are stored, and the buffer must be array-backed. A
				// failed write is dropped silently.
				out.write(data.array(), data.arrayOffset(), data.position());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the record keeps its previous content
		}
	}

	/**
	 * Returns the record positioned after its version header, or null when missing or of another version.
	 */
	public static ByteBuffer loadState(String name, int version) {
		try {
			InputStream in = ScreenApplication.instance.openFileInput(name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[4096];
				// read returns -1 at end of file, which ends the loop.
				for (int n; (n = in.read(chunk)) > 0; ) bytes.write(chunk, 0, n);
			} finally {
				in.close();
			}
			ByteBuffer data = ByteBuffer.wrap(bytes.toByteArray());
			// Fewer than 4 bytes or a different header gives null, as does a missing file, because
			// FileNotFoundException is an IOException.
			return (data.remaining() >= 4 && data.getInt() == version)? data : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static String encodeBuffer(ByteBuffer buffer) {
		// Encodes 0..position like saveState, with no line breaks, so decodeBuffer can read the
		// text back.
		return Base64.encodeToString(buffer.array(), buffer.arrayOffset(), buffer.position(), Base64.NO_WRAP);
	}

	public static ByteBuffer decodeBuffer(String text) {
		return ByteBuffer.wrap(decodeBytes(text));
	}

	/**
	 * Decodes the text before the first '-' (a box entry is data-title).
	 */
	public static byte[] decodeBytes(String text) {
		int end = text.indexOf('-');
		// The standard Base64 alphabet has no '-', so cutting at the first '-' keeps the whole
		// data part.
		return Base64.decode(end < 0? text : text.substring(0, end), Base64.DEFAULT);
	}

	/* preferences */

	public static void setBitmapPreference(String key, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps the pixels exactly; the quality 100 has no effect on PNG.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		PreferenceUtils.putPreference(key, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}

	public static Bitmap loadStoredBitmap(String key) {
		String text = PreferenceUtils.getPreference(key, null);
		// A missing or empty preference gives null before any decoding.
		if (text == null || text.length() == 0) return null;
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/* remote images */

	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Connections give up after 15 s and reads after 20 s of silence.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			// The empty store satisfies the superclass constructor; certificates are checked by
			// SystemTrustManager.
			store.load(null, null);
			registry.register(new Scheme("https", new SystemTrustSocketFactory(store), 443));
		} catch (Exception e) {
			// without TLS support only http addresses load
		}
		// The thread-safe connection manager lets the pool's several download tasks share one
		// client.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	public static Bitmap getCachedImage(String url) {
		SoftReference ref = (SoftReference) bitmapCache.get(url);
		return ref != null? (Bitmap) ref.get() : null;
	}

	/**
	 * Returns the cached bitmap, or queues a download and returns null; the listener gets the
	 * result later. A request already pending for the same listener, url and tag is not repeated.
	 */
	public static Bitmap getRemoteImage(ImageLoadListener listener, String url, Object tag) {
		Bitmap bitmap = getCachedImage(url);
		if (bitmap == null) attemptRemoteImage(listener, url, tag);
		return bitmap;
	}

	public static Bitmap loadBitmap(ImageLoadListener listener, String url, Object tag) {
		return getRemoteImage(listener, url, tag);
	}

	/**
	 * Queues a download without looking at the cache. A task whose url is already being
	 * downloaded waits and gets that download's result.
	 */
	public static void attemptRemoteImage(ImageLoadListener listener, String url, Object tag) {
		ImageLoadTask task = new ImageLoadTask(listener, url, tag);
		for (int i = 0, n = pendingTasks.size(); i < n; i++) {
			ImageLoadTask other = (ImageLoadTask) pendingTasks.get(i);
			// Duplicates need the same listener and tag object by identity, plus the same url.
			if (other.callbackRef.get() == listener && other.tag == tag && other.isSameUrl(task)) return;
		}
		pendingTasks.add(task);
		processQueue();
	}

	/**
	 * Starts waiting tasks while fewer than MAX_RUNNING run. A task for a url that is running is
	 * left waiting.
	 */
	public static void processQueue() {
		// While results are being delivered the queue is not reordered; new tasks wait until the
		// next call.
		if (loading) return;
		// Example with startIndex 1 and queue [A running, B with A's url, C]: B is skipped and C
		// moves to index 1, giving [A, C, B] with startIndex 2. Removing at i and inserting at
		// startIndex leaves the next task at i + 1, so the loop's increment skips nothing.
		for (int i = startIndex; startIndex < MAX_RUNNING && i < pendingTasks.size(); i++) {
			ImageLoadTask task = (ImageLoadTask) pendingTasks.get(i);
			if (isRunning(task)) continue;
			pendingTasks.remove(i);
			pendingTasks.add(startIndex++, task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	static boolean isRunning(ImageLoadTask task) {
		// Only the running front of the list counts, and only the url is compared.
		for (int i = 0; i < startIndex; i++) {
			if (((ImageLoadTask) pendingTasks.get(i)).isSameUrl(task)) return true;
		}
		return false;
	}

	/**
	 * Drops the listener's waiting tasks; with all, its running tasks stop calling it too.
	 */
	public static void clearRequests(ImageLoadListener listener, boolean all) {
		for (int i = pendingTasks.size() - 1; i >= 0; i--) {
			ImageLoadTask task = (ImageLoadTask) pendingTasks.get(i);
			if (task.callbackRef.get() != listener) continue;
			// A waiting task is removed when that is possible. While results are being delivered
			// the list is left intact, and the task is instead muted through noCallback, as
			// running tasks are when all is set.
			if (i >= startIndex && !loading) pendingTasks.remove(i);
			else if (i >= startIndex || all) task.callbackRef = noCallback;
		}
	}

	/* views and styles */

	/**
	 * A theme attribute gives the style it names, a style id is returned as is, anything else 0.
	 */
	public static int resolveStyle(Context context, int attrOrStyle) {
		// Resource id 0 stands for no style. Unknown ids throw NotFoundException and also give 0.
		if (attrOrStyle == 0) return 0;
		try {
			String type = context.getResources().getResourceTypeName(attrOrStyle);
			if ("style".equals(type)) return attrOrStyle;
			if ("attr".equals(type)) {
				TypedValue value = new TypedValue();
				// Only a theme attribute that resolves to a reference, such as a style, is
				// returned.
				if (context.getTheme().resolveAttribute(attrOrStyle, value, true) && value.type == TypedValue.TYPE_REFERENCE)
					return value.data;
			}
		} catch (Resources.NotFoundException e) {
		}
		return 0;
	}

	public static float getFloatAttr(TypedArray array, int index, float defValue) {
		TypedValue value = array.peekValue(index);
		if (value == null) return defValue;
		// Dimensions are converted to pixels by getDimension; any other type is read as a plain
		// float.
		return value.type == TypedValue.TYPE_DIMENSION? array.getDimension(index, defValue) : array.getFloat(index, defValue);
	}

	public static int[] getDrawableIds(int arrayResId) {
		if (arrayResId == 0) return null;
		TypedArray array = ScreenApplication.instance.getResources().obtainTypedArray(arrayResId);
		int[] ids = new int[array.length()];
		// Entries that are not resource references give 0.
		for (int i = 0; i < ids.length; i++) ids[i] = array.getResourceId(i, 0);
		array.recycle();
		return ids;
	}

	/**
	 * Hex digits without the '#': rrggbb is opaque, aarrggbb keeps its alpha.
	 */
	public static int parseColor(String hex) {
		int color = (int) Long.parseLong(hex, 16);
		// "ff8800" has 6 digits and becomes 0xFFFF8800. "80ff8800" is parsed as a long and its
		// cast to int keeps the alpha 0x80.
		return hex.length() <= 6? color | 0xFF000000 : color;
	}

	public static int parseColor(String[] parts, int index, int defaultColor) {
		// An absent or empty part gives defaultColor.
		return (parts.length > index && parts[index].length() > 0)? parseColor(parts[index]) : defaultColor;
	}

	/**
	 * Gives the TextViews of the tree the dialog typeface.
	 */
	public static void styleView(View view) {
		FontStyle style = ScreenApplication.instance.gameFont;
		if (style == null || view == null) return;
		// Nothing changes until gameFont has been set in onCreate.
		if (view instanceof TextView) ((TextView) view).setTypeface(style.typeface);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0, n = group.getChildCount(); i < n; i++) styleView(group.getChildAt(i));
		}
	}

	/**
	 * Drops the images and backgrounds of the tree.
	 */
	public static void releaseBitmaps(View view) {
		if (view == null) return;
		if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
		// Every view loses its background, not only ImageViews.
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0, n = group.getChildCount(); i < n; i++) releaseBitmaps(group.getChildAt(i));
		}
	}

	/**
	 * Detaches drawable callbacks and listeners of the tree, so it keeps nothing alive.
	 */
	public static void unbindView(View view) {
		if (view == null) return;
		Drawable background = view.getBackground();
		if (background != null) background.setCallback(null);
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			((ImageView) view).getDrawable().setCallback(null);
		// setOnClickListener(null) would also make a view clickable, so only views that have a
		// listener are touched.
		if (view.hasOnClickListeners()) view.setOnClickListener(null);
		view.setOnTouchListener(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0, n = group.getChildCount(); i < n; i++) unbindView(group.getChildAt(i));
		}
	}
}
