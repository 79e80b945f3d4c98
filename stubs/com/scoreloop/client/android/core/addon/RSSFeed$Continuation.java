// Stand-in for the social client library's news-feed callback (the real library is not available).
// It is top-level under this literal name because the app imports it as RSSFeed$Continuation.
package com.scoreloop.client.android.core.addon;

import java.util.List;

public interface RSSFeed$Continuation {
	void withLoadedFeed(List items, Exception error);
}
