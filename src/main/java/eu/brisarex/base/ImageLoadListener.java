/*
 * Callback that receives a finished ImageLoadTask together with its bitmap, or null.
 */
package eu.brisarex.base;

public interface ImageLoadListener
{
	void onImageLoaded(final ImageLoadTask task, final Object result);
}
