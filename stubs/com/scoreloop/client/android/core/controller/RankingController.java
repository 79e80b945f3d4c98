// Stand-in for the social client library's RankingController (the real library is not available).
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Ranking;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

public class RankingController extends RequestController {
	private SearchList searchList = SearchList.getGlobalScoreSearchList();
	private Ranking ranking;

	public RankingController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public void setSearchList(SearchList searchList) {
		this.searchList = searchList;
	}

	public SearchList getSearchList() {
		return searchList;
	}

	/** The user's rank, the number of users and the user's best score in the mode and search list. */
	public void loadRankingForUserInGameMode(User user, Integer mode) {
		SearchList searchList = this.searchList;
		answer(() -> ranking = Server.ranking(mode, searchList, user, session.getUser()));
	}

	/** Null until the first ranking has loaded. */
	public Ranking getRanking() {
		return ranking;
	}
}
