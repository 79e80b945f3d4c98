/*
 * Wraps one Scoreloop award as a displayable achievement: the constructor copies its identifier,
 * texts, reward and target values, and may replace the texts with a local string resource named
 * after the identifier. The image loaders fill the achieved and unachieved bitmaps on first use,
 * preferring bundled assets under achievements/ and falling back to the award's own images, and
 * recycleImages releases the unachieved bitmap again.
 */
package eu.bl.common.social;

import android.graphics.Bitmap;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;

import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.BitmapManager;

public class AchievementItem {
	private Award award;
	int unused;
	public boolean hidden;
	public String identifier;
	public String title;
	public String description;
	public int rewardAmount;
	public int initialValue;
	public int achievingValue;
	public Bitmap achievedImage;
	public Bitmap image;
	protected Achievement achievement;

	protected AchievementItem(Award award) {
		this.award = award;
		identifier = award.getIdentifier();
		title = award.getLocalizedTitle();
		description = award.getLocalizedDescription();
		// Identifiers beginning with "hidden" get the shared hidden image in place of their own
		// unachieved asset.
		hidden = identifier.startsWith("hidden");
		
		// Load texts from string table if available
		int resourceID = ScreenApplication.instance.getResources().getIdentifier(identifier, "string", ScreenApplication.instance.getPackageName());
		if (resourceID != 0) {
			try {
				String entry = ScreenApplication.instance.getResources().getString(resourceID);
				if (entry != null && entry.length() > 0) {
					// A resource "Title|Text" gives title "Title" and description "Text"; without
					// a bar the title becomes empty and the whole entry is the description.
					int index = entry.indexOf('|');
					title = index != -1 ? entry.substring(0, index) : "";
					description = entry.substring(index + 1);
				}
			}
			// Discard any error and keep local loaded strings
			catch (Throwable e) { } 
		} 

		// Integer division drops the remainder, so an amount of 250 gives a reward of 2.
		rewardAmount = award.getRewardMoney().getAmount().intValue() / 100;
		initialValue = award.getInitialValue();
		achievingValue = award.getAchievingValue();
	}

	final void loadAchievedImage() {
		if (achievedImage == null) {
			String path = "achievements/" + identifier + ".png";
			achievedImage = BitmapManager.instance.loadAsset(path, 2, false);

	        if (achievedImage == null)
	        	achievedImage = award.getAchievedImage();
		}
	}
	
	final void loadUnachievedImage() {
		if (image == null) {
			image = hidden ? SocialManager.instance.hiddenImage : BitmapManager.instance.loadAsset("achievements/" + identifier + "_u.png", 2, false);

	        if (image == null) {
	        	image = award.getUnachievedImage();
	        }
		}
	}
	
	final void recycleImages() {
		// The award's own unachieved bitmap is left alone; only a different bitmap is recycled and
		// cleared so the loader can fill it again.
		if (image != null && image != award.getUnachievedImage()) {
			if (!image.isRecycled())
				image.recycle();
			image = null;
		}
	}
}
