/*
 * Holds a Scoreloop user's profile fields and avatar bitmap for display, and receives image-load
 * results. bindUser copies the fields, turns an empty image URL into null and reuses a cached
 * bitmap; loadImage later fetches the image when needed. For the session's own user, a loaded
 * image is also stored in the social_image preference.
 */
package eu.bl.common.social;

import android.graphics.Bitmap;

import com.scoreloop.client.android.core.model.User;

import eu.brisarex.base.ImageLoadListener;
import eu.brisarex.base.ImageLoadTask;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.PreferenceUtils;
import eu.brisarex.base.ScreenApplication;

public class UserEntry implements ImageLoadListener
{
	public String displayName;
	public String emailAddress;
	public String identifier;
	public String imageUrl;
	public Bitmap image;
	protected User user;
	public boolean isCurrentUser;
	public boolean highlighted;
	
	public UserEntry()
	{
	}
	
	public UserEntry(User newUser)
	{
		bindUser(newUser);
	}
	
	public Bitmap getImage()
	{
		// With no URL the no-user placeholder is shown; with a URL whose bitmap is not yet loaded,
		// the not-loaded placeholder is shown.
		return image != null ? image : (imageUrl == null ? SocialManager.instance.noUserImage : SocialManager.instance.notLoadedImage);
	}
	
	@Override
	public void onImageLoaded(ImageLoadTask task, Object bitmap)
  {
		if (task.url == imageUrl)
		{
			image = (Bitmap)bitmap;
			if (image == null && !isCurrentUser)
			{
				// A failed load for another user drops the URL, so getImage switches to the
				// no-user placeholder.
				imageUrl = null;
			}
			if (isCurrentUser && image != null)
			{
				ImageUtils.setBitmapPreference("social_image", image);
			}
			SocialManager.instance.notifyListener();
		}
  }

	protected void bindUser(User newUser)
	{
		user = newUser;
		displayName = newUser.getDisplayName();
		emailAddress = newUser.getEmailAddress();
		identifier = newUser.getIdentifier();
		imageUrl = newUser.getImageUrl();
		if (imageUrl != null && imageUrl.length() == 0)
		{
			imageUrl = null;
		}
		Bitmap cached = ImageUtils.getCachedImage(imageUrl);
		image = cached != null ? cached : image;
		isCurrentUser = identifier.contentEquals(SocialManager.instance.client.getSession().getUser().getIdentifier());
	}
	
	protected void loadImage(boolean force)
	{
		if (image == null || force)
		{
			if (imageUrl == null)
			{
				image = null;
				if (isCurrentUser)
				{
					PreferenceUtils.putPreference("social_image", "");
				}
			}
			else if (force && ScreenApplication.instance.isNetworkAvailable())
			{
				// Forced reloads with network start an asynchronous attempt whose result arrives
				// in onImageLoaded.
				ImageUtils.attemptRemoteImage(this, imageUrl, null);
			}
			else
			{
				image = ImageUtils.getRemoteImage(this, imageUrl, null);
				if (isCurrentUser && image != null)
				{
					ImageUtils.setBitmapPreference("social_image", image);
				}
			}
		}
	}
}
