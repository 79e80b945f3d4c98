// Stand-in for the social client library's AchievementsController (the real library is not
// available): the game's awards and a user's achievements from the in-process Server.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.AwardList;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class AchievementsController extends RequestController {
	private User user;
	private List<Achievement> achievements = new ArrayList<>();
	private boolean synced;

	public AchievementsController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public AwardList getAwardList() {
		return new AwardList();
	}

	/** The user whose achievements load; the session user when not set. */
	public void setUser(User user) {
		this.user = user;
	}

	/** Every load here is a sync with the Server, so there is nothing to force. */
	public void setForceInitialSync(boolean force) {
	}

	public boolean hadInitialSync() {
		return synced;
	}

	public void loadAchievements() {
		User owner = user != null ? user : session.getUser();
		answer(() -> {
			achievements = Server.achievements(owner);
			synced = true;
		});
	}

	public List getAchievements() {
		return achievements;
	}

	public Achievement getAchievementForAwardIdentifier(String identifier) {
		for (Achievement achievement : achievements) {
			if (achievement.getAward().getIdentifier().equals(identifier)) {
				return achievement;
			}
		}
		return null;
	}
}
