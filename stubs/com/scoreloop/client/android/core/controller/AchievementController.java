// Stand-in for the social client library's AchievementController (the real library is not available).
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;

public class AchievementController extends RequestController {
	private Achievement achievement;

	public AchievementController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public void setAchievement(Achievement achievement) {
		this.achievement = achievement;
	}

	/** Stores the achievement's value on the Server. */
	public void submitAchievement() {
		Achievement achievement = this.achievement;
		answer(() -> Server.submitAchievement(achievement));
	}
}
