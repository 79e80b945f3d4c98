// Stand-in for the social client library's ScoresController (the real library is not available):
// loads one page of a leaderboard from the in-process Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class ScoresController extends RequestController {
	private int rangeLength = 25;
	private Integer mode = 0;
	private SearchList searchList = SearchList.getGlobalScoreSearchList();
	private List scores = new ArrayList();

	public ScoresController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public void setRangeLength(int length) {
		rangeLength = length;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getMode() {
		return mode;
	}

	public void setSearchList(SearchList searchList) {
		this.searchList = searchList;
	}

	public SearchList getSearchList() {
		return searchList;
	}

	/** The page starting at the rank (1 is the best). */
	public void loadRangeAtRank(int rank) {
		load(rank, null);
	}

	/** The page holding the user's rank; the first page when the user has no score in the list. */
	public void loadRangeForUser(User user) {
		load(1, user);
	}

	private void load(int rank, User user) {
		Integer mode = this.mode;
		SearchList searchList = this.searchList;
		int length = rangeLength;
		answer(() -> {
			List<Score> board = Server.board(mode, searchList, session.getUser());
			int start = Math.max(rank, 1) - 1;
			for (Score s : board) {
				if (s.getUser() == user) {
					start = (s.getRank() - 1) / length * length;
				}
			}
			start = Math.min(start, board.size());
			scores = new ArrayList(board.subList(start, Math.min(start + length, board.size())));
		});
	}

	public List getScores() {
		return scores;
	}
}
