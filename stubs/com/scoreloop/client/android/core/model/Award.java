// Stand-in for the social client library's Award (the real library is not available): one award
// definition read from the app's scoreloop/awards.txt. It has no images or texts of its own.
package com.scoreloop.client.android.core.model;

import android.graphics.Bitmap;

public class Award {
	private final String identifier;
	private final int initialValue, achievingValue;
	private final Money rewardMoney;

	Award(String identifier, int initialValue, int achievingValue, Money rewardMoney) {
		this.identifier = identifier;
		this.initialValue = initialValue;
		this.achievingValue = achievingValue;
		this.rewardMoney = rewardMoney;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getLocalizedTitle() {
		return identifier;
	}

	public String getLocalizedDescription() {
		return "";
	}

	public Money getRewardMoney() {
		return rewardMoney;
	}

	public int getInitialValue() {
		return initialValue;
	}

	public int getAchievingValue() {
		return achievingValue;
	}

	public Bitmap getAchievedImage() {
		return null;
	}

	public Bitmap getUnachievedImage() {
		return null;
	}
}
