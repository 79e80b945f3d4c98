// Stand-in for the social client library's Ranking (the real library is not available).
package com.scoreloop.client.android.core.model;

public class Ranking {
	private final Integer rank, total;
	private final Score score;

	Ranking(Integer rank, Integer total, Score score) {
		this.rank = rank;
		this.total = total;
		this.score = score;
	}

	/** Null when the user has no score in the list. */
	public Integer getRank() {
		return rank;
	}

	public Integer getTotal() {
		return total;
	}

	public Score getScore() {
		return score;
	}
}
