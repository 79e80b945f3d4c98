/*
 * Checks two base services after a full start. Scores set while offline must be sent once a
 * connectivity broadcast reports the network back. Game over must ask for an interstitial when the
 * main screen shows a banner. setNetwork() changes the shadowed ConnectivityManager and then sends
 * the broadcast, so the app only learns of the change through its receiver.
 */
package eu.bl.swipe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.mopub.mobileads.MoPubView;
import com.scoreloop.client.android.core.model.Ranking;
import com.scoreloop.client.android.core.model.SearchList;
import com.scoreloop.client.android.core.model.Server;
import com.scoreloop.client.android.core.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.social.SocialManager;
import eu.brisarex.base.ScreenApplication;

/**
 * The base jobs through the app: the connectivity receiver that ScreenApplication registers, and the
 * ads that the app's bannerAdClass (MoPubBannerAd) places, against the ad stand-in that has no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityAndAdsTest {

	@Before
	public void freshProcess() {
		// Clears the singletons so that StartTest.start() builds new managers in each test.
		ProgressManager.instance = null;
		SocialManager.instance = null;
	}

	/** Sets the device's network and sends the broadcast the system sends on a change. */
	static void setNetwork(boolean connected) {
		ScreenApplication app = ScreenApplication.instance;
		// Connected gives a Wi-Fi NetworkInfo in the CONNECTED state; disconnected leaves no
		// active network.
		shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the work the receiver posted on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scoreSetOfflineIsSentWhenTheNetworkComesBack() throws Exception {
		StartTest.start();
		User user = Server.currentSession().getUser();
		// The network is switched off before the score is set, so submitPending has to keep the
		// score.
		setNetwork(false);
		assertFalse(ScreenApplication.instance.isNetworkAvailable());
		SocialManager.instance.setScore(2, 4321, 3);
		SocialManager.instance.submitPending();
		shadowOf(Looper.getMainLooper()).idle();
		// No mode-2 score for the user on the global list shows that nothing was sent.
		assertNull(Server.ranking(2, SearchList.getGlobalScoreSearchList(), user, user).getScore());

		// Turning the network back on, with no further submitPending, must send the queued score.
		setNetwork(true);
		assertTrue(ScreenApplication.instance.isNetworkAvailable());
		Ranking ranking = Server.ranking(2, SearchList.getGlobalScoreSearchList(), user, user);
		assertEquals(4321, ranking.getScore().getResult().intValue());
		assertTrue(ranking.getRank() > 0);
	}

	@Test
	public void bannerOnTheMainScreenAndGameOverAsksForAnInterstitial() throws Exception {
		Activity main = StartTest.start();
		assertTrue(main.findViewById(R.id.ad) instanceof MoPubView);

		// A game started from the given main screen, with 30 time left, runs out within 3 s of
		// idling and shows the game-over dialog.
		GameScreen screen = SwipeGameTest.play(main, R.id.SocialButton0);
		SwipeGameTest.setState(screen.view, SwipeGameTest.BOARD, 1, 100, 0, 100, 30);
		SwipeGameTest.idle(3000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// what the ad library calls once an ad has loaded; the stand-in has none ready
		screen.a();
		// With no ad ready, the screen stays open until back is pressed.
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
