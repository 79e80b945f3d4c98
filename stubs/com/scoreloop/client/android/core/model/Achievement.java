// Stand-in for the social client library's Achievement (the real library is not available): a
// user's value for one award, as loaded from the in-process Server.
package com.scoreloop.client.android.core.model;

public class Achievement {
	private final Award award;
	final User user;
	private int value;
	/** The value the Server holds. */
	int submitted;

	Achievement(Award award, User user, int value) {
		this.award = award;
		this.user = user;
		this.value = submitted = value;
	}

	public Award getAward() {
		return award;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isAchieved() {
		return value >= award.getAchievingValue();
	}

	public boolean needsSubmit() {
		return value != submitted;
	}
}
