// Stand-in for the social client library's UsersController (the real library is not available).
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Game;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.ArrayList;
import java.util.List;

public class UsersController extends RequestController {
	private List users = new ArrayList();

	public UsersController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	/** Only buddies are searched here. */
	public void setSearchesGlobal(boolean global) {
	}

	/** The user's buddies that have played the game (the process has one game). */
	public void loadBuddies(User user, Game game) {
		answer(() -> {
			List found = new ArrayList();
			for (Object buddy : user.getBuddyUsers()) {
				if (Server.hasPlayed((User)buddy)) {
					found.add(buddy);
				}
			}
			users = found;
		});
	}

	public List getUsers() {
		return users;
	}
}
