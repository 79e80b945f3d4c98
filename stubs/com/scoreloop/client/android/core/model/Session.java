// Stand-in for the social client library's Session (the real library is not available): the signed-in
// device user of one Client.
package com.scoreloop.client.android.core.model;

public class Session {
	private final User user;

	Session(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}

	/** There is one game in the process. */
	public Game getGame() {
		return Server.game;
	}

	/**
	 * Always true here; the real Session tracks sign-in.
	 */
	public boolean isAuthenticated() {
		return true;
	}
}
