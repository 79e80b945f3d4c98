package eu.bl.common.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.User;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.bl.common.R;
import eu.bl.swipe.StartTest;
import eu.brisarex.base.ScreenApplication;

/**
 * The social screens against the social client stand-in: the app starts its own way (splash, then
 * main screen), then LeaderboardActivity opens on its dashboard, as the main screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	SocialManager social;
	LeaderboardActivity screen;

	@Before
	public void start() throws Exception {
		SocialManager.instance = null;		// every test gets a new application, so a new manager too
		StartTest.start();
		social = SocialManager.instance;
		screen = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another player of the game, on its own client, with its scores submitted in the mode. */
	static User player(int mode, int... results) {
		Client client = new Client(ScreenApplication.instance, null, null, null);
		for (int result : results) {
			Score score = new Score(Double.valueOf(result), new HashMap());
			score.setMode(mode);
			new ScoreController(client.getSession(), new RequestControllerObserver() {
				public void requestControllerDidFail(RequestController controller, Exception exception) { }
				public void requestControllerDidReceiveResponse(RequestController controller) { }
			}).submitScore(score);
		}
		idle();
		return client.getSession().getUser();
	}

	/** Taps a row of the list shown and returns the list then shown. */
	ListAdapter tapRow(int position) {
		screen.listView.performItemClick(null, position, position);
		idle();
		return screen.listView.getAdapter();
	}

	ListAdapter tapButton(int id) {
		screen.findViewById(id).performClick();
		idle();
		return screen.listView.getAdapter();
	}

	/** The list position of the user's row on a leaderboard, -1 if not listed. */
	static int rowOf(ListAdapter board, User user) {
		for (int i = 0; i < board.getCount(); i++)
			if (board.getItem(i) instanceof ScoreEntry && ((ScoreEntry)board.getItem(i)).identifier.equals(user.getIdentifier()))
				return i;
		return -1;
	}

	@Test
	public void scoreIsSubmittedRankedAndShownOnTheGlobalBoard() {
		User other = player(0, 900, 100);
		social.setScore(0, 500, 3);
		social.submitPending();
		idle();
		ListAdapter ranks = screen.listView.getAdapter();
		assertTrue(ranks instanceof RankAdapter);
		ScoreRecord record = (ScoreRecord)ranks.getItem(0);
		assertEquals(500, record.bestResult);
		assertTrue(record.lastRank > 1);

		ListAdapter board = tapRow(0);
		assertTrue(board instanceof LeaderboardAdapter);
		ScoreEntry mine = (ScoreEntry)board.getItem(rowOf(board, social.client.getSession().getUser()));
		ScoreEntry theirs = (ScoreEntry)board.getItem(rowOf(board, other));
		assertTrue(mine.isCurrentUser);
		assertEquals(500, mine.result);
		assertEquals(record.lastRank, mine.rank);
		assertEquals(900, theirs.result);
		assertTrue(theirs.rank < mine.rank);
	}

	@Test
	public void emailWithoutAtIsRefusedValidOneIsSubmitted() {
		User user = social.client.getSession().getUser();
		assertTrue(tapButton(R.id.SocialButton3) instanceof SocialSettingsAdapter);
		int toasts = ShadowToast.shownToastCount();
		enter(1, "player.example.com");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(user.getEmailAddress());

		enter(1, "player@example.com");
		assertEquals("player@example.com", user.getEmailAddress());
		assertEquals("player@example.com", social.localUser.emailAddress);
	}

	/** Taps a settings row and confirms its input dialog with the text. */
	void enter(int row, String text) {
		tapRow(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.editText)).setText(text);
		dialog.findViewById(R.id.SocialButton0).performClick();
		idle();
	}

	@Test
	public void addedFriendShowsInTheFriendList() {
		User friend = player(1, 300);
		ListAdapter board = tapRow(1);
		assertTrue(tapRow(rowOf(board, friend)) instanceof FriendSummaryAdapter);
		tapRow(0);
		screen.onBackPressed();
		screen.onBackPressed();
		ListAdapter friends = tapButton(R.id.SocialButton1);
		assertTrue(friends instanceof FriendsListAdapter);
		assertEquals(1, friends.getCount());
		assertEquals(friend.getIdentifier(), ((UserEntry)social.localUser.buddies.get(0)).identifier);
		assertNotNull(friends.getView(0, null, screen.listView));
	}

	@Test
	public void achievementAtItsAchievingValueShowsAsReached() {
		ListAdapter list = tapButton(R.id.SocialButton0);
		assertTrue(list instanceof AchievementProgressAdapter);
		int i = 0;
		while (!((AchievementProgress)list.getItem(i)).entry.identifier.equals("collect100"))
			i++;
		AchievementProgress progress = (AchievementProgress)list.getItem(i);
		social.addAchievementProgressByName("collect100", 40);
		social.submitPending();
		idle();
		assertFalse(progress.isReached());
		social.addAchievementProgressByName("collect100", progress.entry.achievingValue - 40);
		social.submitPending();
		idle();
		assertTrue(((AchievementProgress)list.getItem(i)).isReached());
	}
}
