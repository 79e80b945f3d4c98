// Stand-in for the social client library's SocialProvider (the real library is not available): a
// sign-in provider (e.g. "com.facebook.v1") and the users connected to it in this process.
package com.scoreloop.client.android.core.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SocialProvider {
	private static final Map<String, SocialProvider> providers = new HashMap<>();
	private final Set<User> users = new HashSet<>();

	public static SocialProvider getSocialProviderForIdentifier(String identifier) {
		return providers.computeIfAbsent(identifier, id -> new SocialProvider());
	}

	public boolean isUserConnected(User user) {
		return users.contains(user);
	}

	/** Stand-in for the provider's sign-in: the user is connected from now on. */
	public void connect(User user) {
		users.add(user);
	}
}
