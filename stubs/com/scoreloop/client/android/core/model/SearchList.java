// Stand-in for the social client library's SearchList (the real library is not available): four
// fixed lists; the Server decides which scores each one shows.
package com.scoreloop.client.android.core.model;

public class SearchList {
	private static final SearchList GLOBAL = new SearchList(), DAY = new SearchList(), COUNTRY = new SearchList(), BUDDIES = new SearchList();

	private SearchList() {
	}

	public static SearchList getGlobalScoreSearchList() {
		return GLOBAL;
	}

	public static SearchList getTwentyFourHourScoreSearchList() {
		return DAY;
	}

	public static SearchList getUserCountryLocationScoreSearchList() {
		return COUNTRY;
	}

	public static SearchList getBuddiesScoreSearchList() {
		return BUDDIES;
	}
}
