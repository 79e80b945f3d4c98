// Stand-in for the social client library's news feed (the real library is not available): it holds
// only the items added with RSSFeed.addItem, shared by the whole process.
package com.scoreloop.client.android.core.addon;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Session;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
	private static final List items = new ArrayList();

	public RSSFeed(Session session, Object observer) {
	}

	/** Stand-in only: puts a news item into the feed. */
	public static RSSItem addItem(String title, String description, String imageUrl, String linkUrl) {
		RSSItem item = new RSSItem(title, description, imageUrl, linkUrl);
		items.add(item);
		return item;
	}

	/** Every request reads the items afresh. */
	public void reloadOnNextRequest() {
	}

	/** Answers later on the main looper with every item the feed holds. */
	public void requestAllItems(RSSFeed$Continuation continuation, boolean flag, Object extra) {
		new Handler(Looper.getMainLooper()).post(() -> continuation.withLoadedFeed(new ArrayList(items), null));
	}
}
