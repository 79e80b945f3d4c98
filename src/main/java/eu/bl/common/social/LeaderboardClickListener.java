/*
 * Click handler that asks the leaderboard activity to show its dialog with id -2.
 */
package eu.bl.common.social;

import android.view.View;

class LeaderboardClickListener implements View.OnClickListener {
	final LeaderboardActivity activity;

	LeaderboardClickListener(LeaderboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.showDialog(-2);
	}
}
