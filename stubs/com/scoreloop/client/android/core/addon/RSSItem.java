// Stand-in for the social client library's news item (the real library is not available).
package com.scoreloop.client.android.core.addon;

/**
 * Holds a news item's title, description, image and link addresses, and a settable read flag.
 */
public class RSSItem {
	private final String title, description, imageUrlString, linkUrlString;
	private boolean persistentReadFlag;

	RSSItem(String title, String description, String imageUrlString, String linkUrlString) {
		this.title = title;
		this.description = description;
		this.imageUrlString = imageUrlString;
		this.linkUrlString = linkUrlString;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrlString() {
		return imageUrlString;
	}

	public String getLinkUrlString() {
		return linkUrlString;
	}

	public boolean hasPersistentReadFlag() {
		return persistentReadFlag;
	}

	public void setHasPersistentReadFlag(boolean flag) {
		persistentReadFlag = flag;
	}
}
