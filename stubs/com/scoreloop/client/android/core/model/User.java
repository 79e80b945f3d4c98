// Stand-in for the social client library's User (the real library is not available): a user as
// stored on the in-process Server; the objects are shared, so what a Client sets is what is stored.
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
	private final String identifier;
	private String login, emailAddress, imageMimeType, imageData, imageUrl;
	private SocialProvider imageSource;
	private Map context;
	private final List buddyUsers = new ArrayList();
	/** Achievement values by award identifier. */
	final Map<String, Integer> awardValues = new HashMap<>();

	User(String identifier) {
		this.identifier = identifier;
	}

	/** The stored user with the identifier, or a new one. */
	public static Object a(Session session, String identifier) {
		User user = Server.users.get(identifier);
		return user != null ? user : new User(identifier);
	}

	public String getIdentifier() {
		return identifier;
	}

	/** The login; null for a device user that has not chosen one. */
	public String getDisplayName() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/** The picture address set with setImageUrl, or null. */
	public String getImageUrl() {
		return imageUrl;
	}

	/** Stand-in only: the address the server hands out for the user's picture. */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImageSource(SocialProvider source) {
		imageSource = source;
	}

	public void setImageMimeType(String mimeType) {
		imageMimeType = mimeType;
	}

	public void setImageData(String data) {
		imageData = data;
	}

	public Map getContext() {
		return context;
	}

	public void setContext(Map context) {
		this.context = context;
	}

	public List getBuddyUsers() {
		return buddyUsers;
	}
}
