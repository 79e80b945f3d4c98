/*
 * Holds one pending social toast and shows it once its image is available. showWhenReady loads the
 * image: a bitmap returned at once shows the toast right away, otherwise onImageLoaded shows it
 * when loading finishes. The manager's news image is the fallback when there is no URL or loading
 * yields nothing. The shown flag limits the toast to one display.
 */
package eu.bl.common.social;

import android.graphics.Bitmap;

import eu.bl.common.R;
import eu.brisarex.base.ImageLoadListener;
import eu.brisarex.base.ImageLoadTask;
import eu.brisarex.base.ImageUtils;

public class ToastImageLoader implements ImageLoadListener {
    String title;
    String linkUrl;

    String message;
    boolean shown;
    String imageUrl;
    Bitmap image;
    
    public ToastImageLoader(String title, String message, boolean shown, String imageUrl, Bitmap image, String linkUrl) {
        this.title = title;
        this.message = message;
        this.imageUrl = imageUrl;
        this.image = image;
        
        // An empty link is stored as null.
        this.linkUrl = (linkUrl != null && linkUrl.length() > 0) ? linkUrl : null;
        
        this.shown = shown;
    }
    
    /**
     * Handles only the task whose url is imageUrl; a failed load falls back to the news image, so
     * the toast still appears.
     */
    @Override
    public void onImageLoaded(ImageLoadTask task, Object bitmap) {
        if (task.url == imageUrl) {
            // image is loaded
            image = (Bitmap)bitmap;
            
            if (image == null) {
                image = SocialManager.instance.newsImage;
            }
            
            SocialManager.instance.notifyListener();
            showToast();
        }
    }
    
    /**
     * Does nothing once the toast has been shown.
     */
    public void showWhenReady() {
        if (!shown) {
            loadImage();
            if (image != null) {
                showToast();
            }
        }
    }
    
    /**
     * Starts loading only when a URL exists and no image is set; with no URL, the news image is
     * used right away.
     */
    public void loadImage() {
        if (imageUrl != null && imageUrl.length() != 0 && image == null) {
            image = ImageUtils.loadBitmap(this, imageUrl, null);
        } else if (image == null) {
            image = SocialManager.instance.newsImage;
        }
    }
    
    /**
     * When the image is the news image and an extra image exists, the extra image is shown in its
     * place.
     */
    public void showToast() {
        if (!shown) {
            SocialManager manager = SocialManager.instance;

            manager.showToast(title, message, image == 
                    manager.newsImage && manager.extraImage != null ? 
                            manager.extraImage : image, 
                            R.attr.SocialImageAndLongTextToast, 0, true);
            
            shown = true;
        }
    }
}
