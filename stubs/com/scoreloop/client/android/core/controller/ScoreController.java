// Stand-in for the social client library's ScoreController (the real library is not available).
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;

public class ScoreController extends RequestController {
	private Score score;

	public ScoreController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	/** Stores the score for the session user; it comes back with its rank. */
	public void submitScore(Score score) {
		this.score = score;
		answer(() -> Server.submitScore(score, session.getUser()));
	}

	public Score getScore() {
		return score;
	}
}
