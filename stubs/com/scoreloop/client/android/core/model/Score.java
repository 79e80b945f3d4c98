// Stand-in for the social client library's Score (the real library is not available).
package com.scoreloop.client.android.core.model;

import java.util.Map;

public class Score {
	private final Double result;
	private final Map context;
	private Integer level, mode;
	User user;
	Integer rank;
	long time;

	public Score(Double result, Map context) {
		this.result = result;
		this.context = context;
	}

	/** A copy of a stored score as listed at the rank. */
	Score(Score score, int rank) {
		this(score.result, score.context);
		level = score.level;
		mode = score.mode;
		user = score.user;
		time = score.time;
		this.rank = rank;
	}

	public User getUser() {
		return user;
	}

	public Double getResult() {
		return result;
	}

	public Map getContext() {
		return context;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getRank() {
		return rank;
	}
}
