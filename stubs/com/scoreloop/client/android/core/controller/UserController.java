// Stand-in for the social client library's UserController (the real library is not available): the
// users are the shared objects of the in-process Server, so loading only answers and submitting
// only checks what was set.
package com.scoreloop.client.android.core.controller;

import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;

import java.util.List;

public class UserController extends RequestController {
	private User user;

	public UserController(Session session, RequestControllerObserver observer) {
		super(session, observer);
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** The session user when no other user was set. */
	public User getUser() {
		return user != null ? user : session.getUser();
	}

	public void loadUser() {
		answer(() -> {});
	}

	public void loadUserContext() {
		// a user with no stored context keeps a null one
		answer(() -> {});
	}

	public void loadBuddies() {
		answer(() -> {});
	}

	/** Rejects an e-mail address without '@' (detail 24). */
	public void submitUser() {
		String email = getUser().getEmailAddress();
		answer(() -> {
			if (email != null && email.indexOf('@') < 0) {
				throw new RequestControllerException(24);
			}
		});
	}

	public void submitUserContext() {
		answer(() -> {});
	}

	/** Makes the user a buddy of the session user. */
	public void addAsBuddy() {
		User buddy = getUser();
		answer(() -> {
			List buddies = session.getUser().getBuddyUsers();
			if (buddy != session.getUser() && !buddies.contains(buddy)) {
				buddies.add(buddy);
			}
		});
	}

	public void removeAsBuddy() {
		User buddy = getUser();
		answer(() -> session.getUser().getBuddyUsers().remove(buddy));
	}
}
