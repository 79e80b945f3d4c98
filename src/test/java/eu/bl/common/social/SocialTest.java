/*
 * Drives the leaderboard screen after the app's normal start and checks several flows: score
 * submission and ranking, settings input, friend pictures, news, provider posting and achievement
 * progress. Every test begins in start(), which clears the manager singleton, runs
 * StartTest.start() and builds a fresh LeaderboardActivity. idle() must follow every tap, because
 * a list switch fades first and only swaps its adapter once the fade's end is drawn. player()
 * creates other users on clients of their own, tapRow() and tapButton() return the adapter showing
 * afterwards, and rowOf() finds a user's ScoreEntry in that adapter.
 */
package eu.bl.common.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.scoreloop.client.android.core.addon.RSSFeed;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Client;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.User;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import eu.bl.common.R;
import eu.bl.common.gamestate.ProgressManager;
import eu.bl.swipe.StartTest;
import eu.brisarex.base.ScreenApplication;

/**
 * The social screens against the social client stand-in: the app starts its own way (splash, then
 * main screen), then LeaderboardActivity opens on its dashboard, as the main screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * The manager the app created during start; tests read its client, localUser and scores fields
	 * directly.
	 */
	SocialManager social;
	ActivityController<LeaderboardActivity> controller;
	LeaderboardActivity screen;

	@Before
	public void start() throws Exception {
		SocialManager.instance = null;		// every test gets a new application, so a new manager too
		StartTest.start();
		// Read only after StartTest.start(), because that start creates the manager anew.
		social = SocialManager.instance;
		// setup() runs create, start and resume, so the dashboard list exists before the first
		// idle().
		controller = Robolectric.buildActivity(LeaderboardActivity.class).setup();
		screen = controller.get();
		idle();
	}

	/**
	 * Runs what is posted, then the list's frame after its fade (300 ms), as the device draws it:
	 * the end of a switch's fade shows the next list.
	 */
	void idle() {
		// 350 ms covers the 300 ms fade with margin, so posted work and timers due in that window
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		// A fade only ends when a frame asks for its transformation past its end time; asking here
		// with the current uptime plays that frame, which lets the animation's end post the next
		// list.
		Animation fade = screen.listView.getAnimation();
		if (fade != null)
			fade.getTransformation(SystemClock.uptimeMillis(), new Transformation());
		// Runs what the fade's end posted, such as the adapter swap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another player of the game, on its own client, with its scores submitted in the mode. */
	static User player(int mode, int... results) {
		// A separate Client gives a separate session, so these scores belong to a user other than
		// the manager's.
		Client client = new Client(ScreenApplication.instance, null, null, null);
		for (int result : results) {
			// The result is boxed as a Double, and the empty map gives the score no context.
			Score score = new Score(Double.valueOf(result), new HashMap());
			score.setMode(mode);
			// Both callbacks are empty, so a failed submission goes unnoticed here and only shows
			// later as a missing row.
			new ScoreController(client.getSession(), new RequestControllerObserver() {
				public void requestControllerDidFail(RequestController controller, Exception exception) { }
				public void requestControllerDidReceiveResponse(RequestController controller) { }
			}).submitScore(score);
		}
		// Runs the main-looper work the submissions posted before the user is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return client.getSession().getUser();
	}

	/** Taps a row of the list shown and returns the list then shown. */
	ListAdapter tapRow(int position) {
		// Passes no view and uses the position as the id, so the list's listener receives the row
		// tap.
		screen.listView.performItemClick(null, position, position);
		idle();
		return screen.listView.getAdapter();
	}

	/**
	 * Clicks the view with this id, waits out the fade and returns the adapter then shown.
	 */
	ListAdapter tapButton(int id) {
		screen.findViewById(id).performClick();
		idle();
		return screen.listView.getAdapter();
	}

	/** The list position of the user's row on a leaderboard, -1 if not listed. */
	static int rowOf(ListAdapter board, User user) {
		// Every row is scanned because the board may mix ScoreEntry rows with other items;
		// matching goes by identifier, not by User object, so users from other clients are found.
		for (int i = 0; i < board.getCount(); i++)
			if (board.getItem(i) instanceof ScoreEntry && ((ScoreEntry)board.getItem(i)).identifier.equals(user.getIdentifier()))
				return i;
		return -1;
	}

	@Test
	public void scoreIsSubmittedRankedAndShownOnTheGlobalBoard() {
		// The other player scores 900 and 100 in mode 0; 900 is expected as their listed result,
		// which ranks them above the 500 set next.
		User other = player(0, 900, 100);
		social.setScore(0, 500, 3);
		social.submitPending();
		idle();
		ListAdapter ranks = screen.listView.getAdapter();
		// The dashboard shows a RankAdapter whose first item is the mode-0 record.
		assertTrue(ranks instanceof RankAdapter);
		ScoreRecord record = (ScoreRecord)ranks.getItem(0);
		assertEquals(500, record.bestResult);
		// The rank must exceed 1 because the other player's 900 beats 500.
		assertTrue(record.lastRank > 1);

		// Tapping the record opens the leaderboard for that mode.
		ListAdapter board = tapRow(0);
		assertTrue(board instanceof LeaderboardAdapter);
		ScoreEntry mine = (ScoreEntry)board.getItem(rowOf(board, social.client.getSession().getUser()));
		ScoreEntry theirs = (ScoreEntry)board.getItem(rowOf(board, other));
		assertTrue(mine.isCurrentUser);
		assertEquals(500, mine.result);
		// The rank on the board must match the rank stored on the record.
		assertEquals(record.lastRank, mine.rank);
		assertEquals(900, theirs.result);
		assertTrue(theirs.rank < mine.rank);
	}

	@Test
	public void emailWithoutAtIsRefusedValidOneIsSubmitted() {
		User user = social.client.getSession().getUser();
		// The third button opens settings; the toast count is read afterwards, so only toasts
		// caused by the entries below are counted.
		assertTrue(tapButton(R.id.SocialButton3) instanceof SocialSettingsAdapter);
		int toasts = ShadowToast.shownToastCount();
		// Row 1 of settings takes the e-mail address; text without an @ must be refused with one
		// toast and nothing stored.
		enter(1, "player.example.com");
		EditText field = (EditText)ShadowDialog.getLatestDialog().findViewById(R.id.editText);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(user.getEmailAddress());

		// A valid address must reach both the session user and the manager's local user.
		enter(1, "player@example.com");
		assertEquals("player@example.com", user.getEmailAddress());
		assertEquals("player@example.com", social.localUser.emailAddress);
	}

	@Test
	public void serverScoreWithoutContextIsTakenOver() {
		// scores[0] is the record for mode 0.
		ScoreRecord record = social.scores[0];
		// The score has no context map and false is passed as the second argument; the record must
		// still take 700 as its best.
		record.updateFromScore(new Score(Double.valueOf(700), null), false);
		assertEquals(700, record.bestResult);
	}

	/** Taps a settings row and confirms its input dialog with the text. */
	void enter(int row, String text) {
		// The tap opens the row's input dialog, which is then fetched as the latest dialog.
		tapRow(row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText)dialog.findViewById(R.id.editText)).setText(text);
		// SocialButton0 in the dialog confirms it, and idle() lets the result apply.
		dialog.findViewById(R.id.SocialButton0).performClick();
		idle();
	}

	@Test
	public void addedFriendShowsInTheFriendListWithPicture() throws Exception {
		// A solid red 16 by 16 PNG, served on a free local port, becomes the friend's picture, so
		// the drawn row can be checked for exact red pixels.
		Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/friend.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		// The friend has a mode-1 score, so they appear on that board.
		User friend = player(1, 300);
		friend.setImageUrl("http://localhost:" + server.getAddress().getPort() + "/friend.png");
		// Row 1 of the dashboard opens the board with the friend, and tapping the friend's row
		// opens their summary.
		ListAdapter board = tapRow(1);
		assertTrue(tapRow(rowOf(board, friend)) instanceof FriendSummaryAdapter);
		// Row 0 of the summary is tapped, then two back presses leave the summary and the board
		// before the friends list is opened.
		tapRow(0);
		screen.onBackPressed();
		screen.onBackPressed();
		ListAdapter friends = tapButton(R.id.SocialButton1);
		assertTrue(friends instanceof FriendsListAdapter);
		// Exactly one friend is listed, the one just added.
		assertEquals(1, friends.getCount());
		UserEntry entry = (UserEntry)social.localUser.buddies.get(0);
		assertEquals(friend.getIdentifier(), entry.identifier);
		// the row starts the download; the next row drawn shows the picture
		friends.getView(0, null, screen.listView);
		// Polls up to 250 times at 20 ms each, about 5 s, and runs the main looper each time so
		// the download's result can be delivered.
		for (int i = 0; i < 250 && entry.image == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);
		// A fresh row view built now takes the loaded image.
		View row = friends.getView(0, null, screen.listView);
		// The row is measured at an exact 320 px width with free height, then laid out and drawn
		// into a bitmap of that size.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 320, row.getMeasuredHeight());
		Bitmap shot = Bitmap.createBitmap(320, row.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(shot));
		int red = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++)
				red += shot.getPixel(x, y) == Color.RED ? 1 : 0;
		// At least one exact red pixel shows that the picture was drawn.
		assertTrue(red > 0);
	}

	@Test
	public void newsItemShowsAsToastAndInTheNewsList() throws Exception {
		// Adds a news item to the feed before the restart that loads it.
		RSSFeed.addItem("Snow", "Snow falls on every board", null, null);
		int toasts = ShadowToast.shownToastCount();
		// the app started again loads the news
		ProgressManager.instance = null;
		// The started state is reset before start() so the app runs its start from the splash
		// again.
		ScreenApplication.instance.setStartedState(-1);
		start();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		ListAdapter news = tapButton(R.id.SocialButton2);
		assertTrue(news instanceof NewsListAdapter);
		// The new item is expected as the last row of the list.
		assertEquals("Snow", ((ToastImageLoader)news.getItem(news.getCount() - 1)).title);
	}

	@Test
	public void postingToAConnectedProviderSubmitsMessengerOnPause() {
		tapButton(R.id.SocialButton3);
		// Row 2 of settings connects provider 0.
		tapRow(2);
		assertTrue(social.isProviderConnected(0));
		// Tapping the header opens the post dialog.
		tapButton(R.id.SocialHeader);
		Dialog post = ShadowDialog.getLatestDialog();
		((EditText)post.findViewById(R.id.editText)).setText("Merry swipes");
		post.findViewById(R.id.SocialButton0).performClick();
		idle();
		// Posting marks company2 as reached locally at once.
		assertTrue(social.isAchievementReached("company2"));
		// Pausing the screen must send the achievement; the loop then checks the server's copy of
		// company2.
		controller.pause();
		idle();
		for (Achievement achievement : Server.achievements(social.client.getSession().getUser()))
			if (achievement.getAward().getIdentifier().equals("company2"))
				assertTrue(achievement.isAchieved());
	}

	@Test
	public void achievementAtItsAchievingValueShowsAsReached() {
		// The first button opens the achievement progress list, and the loop walks the rows until
		// it reaches collect100.
		ListAdapter list = tapButton(R.id.SocialButton0);
		assertTrue(list instanceof AchievementProgressAdapter);
		int i = 0;
		while (!((AchievementProgress)list.getItem(i)).entry.identifier.equals("collect100"))
			i++;
		AchievementProgress progress = (AchievementProgress)list.getItem(i);
		// Progress of 40 must stay below collect100's achieving value.
		social.addAchievementProgressByName("collect100", 40);
		social.submitPending();
		idle();
		assertFalse(progress.isReached());
		// Adding achievingValue - 40 brings the total exactly to the achieving value, the boundary
		// that must count as reached.
		social.addAchievementProgressByName("collect100", progress.entry.achievingValue - 40);
		social.submitPending();
		idle();
		// The row is read again from the adapter, since the list may have been rebuilt.
		assertTrue(((AchievementProgress)list.getItem(i)).isReached());
	}
}
