// Stand-in for the social client library's Client (the real library is not available): each Client
// is a new anonymous device user, signed in on the in-process Server.
package com.scoreloop.client.android.core.model;

import android.content.Context;

import java.util.UUID;

public class Client {
	private final Session session;
	private Range gameModes;

	/**
	 * The game id and secret are ignored in this stub, whereas the library's Client uses them to
	 * identify the game to the service.
	 */
	public Client(Context context, String gameId, String secret, Object observer) {
		Server.context = context;
		User user = new User(UUID.randomUUID().toString());
		Server.users.put(user.getIdentifier(), user);
		session = Server.current = new Session(user);
	}

	public Session getSession() {
		return session;
	}

	public void setGameModes(Range modes) {
		gameModes = modes;
	}
}
