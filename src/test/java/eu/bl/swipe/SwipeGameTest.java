/*
 * Plays the game through its screens. StartTest.start() reaches the main screen, a mode button
 * starts GameScreen, setState() writes a known board in the game's serialized form and reads it
 * back, and swipe() sends touch events at cell centres. Time only advances through idle(ms) on the
 * main looper, so scoring, refills, timers, specials, level-up, game over, restore and settings
 * are checked at exact tick counts. freshProcess() clears the singletons, so each test, and the
 * restore test's second start, loads new managers.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Server;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.social.SocialManager;
import eu.brisarex.base.ScreenApplication;
import eu.brisarex.base.SoundManager2;

/**
 * The game through its screens: the splash loads the app, the main screen starts a Classic game,
 * touches on the SwipeView play it.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeGameTest {

	/** Colors 2-5 with no group of color 1 except cells 0, 1 and 2 (the top left). */
	static final int[] BOARD = new int[49];
	static {
		// Worked example: cell 3 gives (3 + 0) % 4 = 3, color 5, and cell 8 gives (1 + 3) % 4 = 0,
		// color 2. Side neighbours in a row differ by 1 and cells a row apart by 3, modulo 4, so
		// no two side-by-side cells from 3 on share a color.
		for (int i = 0; i < 49; i++)
			BOARD[i] = i < 3 ? 1 : 2 + (i % 7 + i / 7 * 3) % 4;
	}

	/** A new process: no module is loaded yet. */
	@Before
	public void freshProcess() {
		ProgressManager.instance = null;
		SocialManager.instance = null;
	}

	static void idle(int ms) {
		// Advances the main looper's clock by ms and runs everything due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the app and a new Classic game from the main screen. */
	static GameScreen play() throws Exception {
		return play(R.id.SocialButton0);
	}

	/** Starts the app and a new game of the mode button given. */
	static GameScreen play(int modeButton) throws Exception {
		return play(StartTest.start(), modeButton);
	}

	/** Starts a new game of the mode button given on the main screen shown. */
	static GameScreen play(Activity main, int modeButton) throws Exception {
		// The click only records the started Intent, so the game screen is built from it; 100 ms
		// then let its first posted work run.
		main.findViewById(modeButton).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		GameScreen screen = Robolectric.buildActivity(GameScreen.class, next).setup().get();
		idle(100);
		return screen;
	}

	/** Sets the state in the order readFrom reads it, then shows it. */
	static void setState(SwipeView view, int[] cells, int level, int score, int collected, int goal, int timeLeft) {
		// 4096 bytes holds the leading byte, the random state and 49 + 8 + 10 ints.
		ByteBuffer buf = ByteBuffer.allocate(4096);
		buf.put((byte)100);
		// The game's current random state is written back unchanged.
		view.game.random.writeState(buf);
		for (int cell : cells)
			buf.putInt(cell);
		// Eight ints, 1 to 8, follow the cells in the order readFrom reads them.
		for (int i = 1; i <= 8; i++)
			buf.putInt(i);
		// phase, level, tileKinds, score, collected, collectGoal, combo, timeLeft, streak, achievedMask
		for (int v : new int[] { 0, level, 5, score, collected, goal, 1, timeLeft, 5, 0 })
			buf.putInt(v);
		// flip() makes the written bytes readable from the start.
		buf.flip();
		assertTrue(view.game.readFrom(buf));
		view.setGame(view.game);
	}

	/** Touches the cells in order, from down to up. */
	static void swipe(SwipeView view, int... cells) {
		// Runs one step past the cells. Step 0 is DOWN on the first cell, the steps in between are
		// MOVE, and the extra step repeats the last cell as UP. For cells 0, 1, 2 that gives DOWN
		// on 0, MOVE on 1 and 2, and UP on 2.
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[i < cells.length ? i : i - 1];
			// The cell centre is at column cell % 7 and row cell / 7, offset half a tile of
			// view.size from the board's left and top.
			float x = view.left + (cell % 7 + 0.5f) * view.size, y = view.top + (cell / 7 + 0.5f) * view.size;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : (i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	@Test
	public void validSwipeScoresAndRefillsInvalidIsRefused() throws Exception {
		SwipeView view = play().view;
		SwipeGame game = view.game;
		assertTrue(view.size > 0);
		setState(view, BOARD, 1, 0, 0, 100, 900);

		// Cells 0 and 20 are not neighbours, so nothing is scored and the board stays as set.
		swipe(view, 0, 20);
		idle(1000);
		assertEquals(0, game.score);
		assertArrayEquals(BOARD, game.cells);

		// The three color-1 cells form a valid chain; ready is false while it resolves and true
		// again within 2 s.
		swipe(view, 0, 1, 2);
		assertFalse(view.ready);
		idle(2000);
		assertTrue(view.ready);
		// Three collected cells give a score of 5.
		assertEquals(5, game.score);
		assertEquals(3, game.collected);
		for (int i = 0; i < 49; i++) {
			// After the refill, no cell has its low four bits at 15, and every tile shows its
			// cell.
			assertNotEquals(15, game.cells[i] & 15);
			assertEquals(game.cells[i], view.tiles[i].cell);
		}
	}

	@Test
	public void speedModeRefundsTimePerSwipe() throws Exception {
		SwipeView view = play(R.id.SocialButton2).view;
		// Button 2 starts mode 5.
		assertEquals(5, view.game.mode);
		setState(view, BOARD, 1, 0, 0, 100, 600);
		swipe(view, 0, 1, 2);
		idle(330);
		// ten ticks went by, three tiles gave back 3*6-6
		assertEquals(600 - 10 + 12, view.game.timeLeft, 1);
	}

	@Test
	public void arcadeSpecialsClearTheirRowAndColumnWhenLinked() throws Exception {
		SwipeView view = play(R.id.SocialButton1).view;
		// Button 1 starts mode 6.
		assertEquals(6, view.game.mode);
		int[] cells = BOARD.clone();
		// Flags 0x80 on cell 0 and 0x100 on cell 1 mark the two specials.
		cells[0] |= 0x80;
		cells[1] |= 0x100;
		setState(view, cells, 1, 0, 0, 100, 900);
		swipe(view, 0, 1, 2);
		// the three swiped, four more of row 0 and six more of column 0
		assertEquals(13, view.game.collected);
		// Lightning entries 0 and 7 must be stamped with the current frame.
		assertEquals(view.frame, view.lightning[0]);
		assertEquals(view.frame, view.lightning[7]);
		// 5 for the chain plus 9*5 + 5 = 50 for the extra cleared cells, 55 in total.
		assertEquals(5 + (9*5 + 5), view.game.score);
	}

	@Test
	public void anotherGameOfTheCompanyReachesExplorer() throws Exception {
		// A second package under eu.bl is installed before the start, so it is present when the
		// main screen is left.
		PackageInfo other = new PackageInfo();
		other.packageName = "eu.bl.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		StartTest.start();
		// the main screen shown again, then left
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		idle(100);
		for (Achievement achievement : Server.achievements(Server.currentSession().getUser()))
			if (achievement.getAward().getIdentifier().equals("company1"))
				assertTrue(achievement.isAchieved());
		assertTrue(SocialManager.instance.isAchievementReached("company1"));
	}

	@Test
	public void collectingTheGoalAdvancesTheLevel() throws Exception {
		GameScreen screen = play();
		SwipeView view = screen.view;
		List<Integer> played = new ArrayList<>();
		// Replaces the screen's sound player with one that records the ids and plays nothing.
		screen.soundPool = new SoundManager2() {
			public int playSound(int soundId) { played.add(soundId); return 0; }
		};
		// 98 of 100 collected, so the three-cell chain reaches the goal.
		setState(view, BOARD, 1, 0, 98, 100, 900);
		swipe(view, 0, 1, 2);
		idle(1000);
		assertEquals(2, view.game.level);
		// collected restarts at 0 on the new level, and a banner is shown.
		assertEquals(0, view.game.collected);
		assertTrue(view.banner != null);
		// drawn frames: the level-up sound waits for the banner's 2 s to end
		Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing a frame is what runs the banner's timing; before its 2 s end, sound 2 has not
		// played.
		view.draw(new Canvas(frame));
		assertFalse(played.contains(2));
		idle(2500);
		// 2.5 s later, the next drawn frame plays sound 2.
		view.draw(new Canvas(frame));
		assertTrue(played.contains(2));
	}

	@Test
	public void timeRunningOutEndsTheGame() throws Exception {
		SwipeView view = play().view;
		// Level 3, score 1234 and 30 time left; 3 s of looper time run the time down to 0.
		setState(view, BOARD, 3, 1234, 0, 100, 30);
		idle(3000);
		assertEquals(0, view.game.timeLeft);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The final score is stored in the manager's record for the game's difficulty.
		assertEquals(1234, SocialManager.instance.scores[view.game.difficulty].getResult());
	}

	@Test
	public void gameInProgressIsRestoredAfterARestart() throws Exception {
		GameScreen screen = play();
		setState(screen.view, BOARD, 2, 777, 10, 100, 600);
		// Saves before the restart, so the next start reads this game.
		ProgressManager.save();

		// Clearing the singletons and the started state makes the second start load everything
		// from the saved state.
		freshProcess();
		ScreenApplication.instance.setStartedState(-1);
		Activity main = StartTest.start();
		// currentDifficulty holds the restored game, a new object with the saved values.
		SwipeGame game = (SwipeGame)ProgressManager.instance.currentDifficulty;
		assertTrue(game != screen.view.game);
		// Mode 4 is the mode the default Classic button starts.
		assertEquals(4, game.mode);
		assertArrayEquals(BOARD, game.cells);
		assertEquals(777, game.score);
		assertEquals(2, game.level);
		// button0 must be visible on the main screen while a game is saved.
		assertEquals(View.VISIBLE, main.findViewById(R.id.button0).getVisibility());
	}

	@Test
	public void musicSwitchFlipsTheSetting() throws Exception {
		Activity main = StartTest.start();
		main.findViewById(R.id.switch_music).performClick();
		// Each read's default is the opposite of the expected value, so a missing key fails the
		// assertion.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sound_music", true));
		main.findViewById(R.id.switch_music).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("sound_music", false));
	}
}
