/*
 * Downloads one image URL in the background and hands the bitmap, or null on failure, to a weakly
 * held listener on the main thread. It works with the shared queue in ImageUtils. On completion it
 * leaves pendingTasks, caches the bitmap under its URL, and serves every other queued task for the
 * same URL with that bitmap. It then asks the queue to start further work. Each task calls its
 * listener at most once.
 */
package eu.brisarex.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageLoadTask extends AsyncTask<Void, Void, Void>
{
	public String url;
	public Object tag;
	/**
	 * Held weakly, so a pending download does not keep its listener reachable.
	 */
	WeakReference callbackRef; // ImageLoadListener

	private Bitmap bitmap; // stored Bitmap

	@Override
	protected Void doInBackground(Void... params)
	{
		return downloadBitmap(params);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		finishDownload(result);
	}

	public ImageLoadTask(ImageLoadListener callback, final String aUrl, final Object aTag)
	{
		callbackRef = new WeakReference(callback);
		tag = aTag;
		url = aUrl;
	}

	public boolean isSameUrl(final ImageLoadTask task2)
	{
		return this.url.contentEquals(task2.url);
	}

	protected Void downloadBitmap(Void... params)
	{
		HttpClient client = ImageUtils.createHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try
		{
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves bitmap null. Its body is still consumed, so the
			// connection is released.
			if (statusCode != HttpStatus.SC_OK)
			{
				if (response.getEntity() != null)
					response.getEntity().consumeContent();
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				InputStream inputStream = null;
				try
				{
					bitmap = BitmapFactory.decodeStream(entity.getContent());
				}
				finally
				{
					if (inputStream != null)
						inputStream.close();
					entity.consumeContent();
				}
			}
		}
		catch(Throwable ex)
		{
			// Any exception or error during the request or the decode aborts the connection.
			// bitmap then stays null and the listener receives null.
			getRequest.abort();
		}
		return null;
	}

	protected void finishDownload(Void result)
	{
		if (ImageUtils.pendingTasks.remove(this))
			ImageUtils.startIndex--;
		if (!isCancelled())
		{
			if (bitmap != null)
				ImageUtils.bitmapCache.put(url, new SoftReference(bitmap));

			ImageUtils.loading = true;

			deliverResult(bitmap);

			int loop = ImageUtils.startIndex;
			int count = ImageUtils.pendingTasks.size();
			// The index advances only when no task is removed, because a removal shifts the next
			// task into the current slot. count shrinks with each removal, so the loop stops at
			// the new end of the list.
			while (loop < count)
			{
				final ImageLoadTask task = (ImageLoadTask) ImageUtils.pendingTasks.get(loop);
				if (task.url != null && task.url.contentEquals(url))
				{
					ImageUtils.pendingTasks.remove(loop);
					task.bitmap = bitmap;
					task.deliverResult(bitmap);
					count--;
				}
				else
					loop++;
			}
			ImageUtils.loading = false;
		}

		// Runs even for a cancelled task, so the queue keeps moving.
		ImageUtils.processQueue();
	}

	protected void deliverResult(Object result)
	{
		final ImageLoadListener callback = (ImageLoadListener) callbackRef.get();
		// The reference is swapped before the listener is called, so a repeated delivery finds
		// ImageUtils.noCallback instead of this listener.
		callbackRef = ImageUtils.noCallback; // once
		if (callback != null)
			callback.onImageLoaded(this, result);
	}
}
