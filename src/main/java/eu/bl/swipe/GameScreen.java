package eu.bl.swipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import eu.bl.common.gamestate.GameActivity;
import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.graphics.ItemView;
import eu.brisarex.base.SoundManager2;
import eu.brisarex.base.ToggleSettingListener;

/**
 * The game screen of the current mode (the "eu.bl.default" extra picks its node).
 */
public class GameScreen extends GameActivity implements DialogInterface.OnClickListener {

	SwipeView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((featureFlags & 2) != 0)
			return;
		panel = new SoundManager2();
		for (int i = 1; i < SwipeView.sounds.length; i++)
			panel.loadSound(i, SwipeView.sounds[i]);
		setContentView(R.layout.gamelayout);
		view = (SwipeView)findViewById(R.id.game_view);
		view.scoreView = (ItemView)findViewById(R.id.score);
		view.goalView = (ItemView)findViewById(R.id.game_progress0);
		view.timeLabel = view.timeBar = new SwipeView.Label((ItemView)findViewById(R.id.game_progress1));
		view.setGame((SwipeGame)ProgressManager.instance.currentDifficulty);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (view != null)
			view.resume();
	}

	@Override
	protected void onPause() {
		if (view != null)
			view.removeCallbacks(view);
		super.onPause();
	}

	void newGame() {
		view.game.startGame();
		view.setGame(view.game);
	}

	// submits the score the way startGame does, before a new game
	void gameOver(SwipeGame game) {
		game.claimBonus();
		game.reset();
		showInterstitialAfter(120);
		new AlertDialog.Builder(this).setTitle(R.string.game_gameover).setMessage(getString(R.string.game_finalscore) + " " + game.score)
			.setPositiveButton(R.string.menu_new_game, this).setNegativeButton(R.string.word_ok, this).setCancelable(false).show();
	}

	// new game, or back to the main screen
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			newGame();
		else
			finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gamemenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		menu.findItem(R.id.switch_music).setTitle(prefs.getBoolean("sound_music", true) ? R.string.switch_music_on : R.string.switch_music_off);
		menu.findItem(R.id.switch_sound).setTitle(prefs.getBoolean("sound_sound", true) ? R.string.switch_sound_on : R.string.switch_sound_off);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.game_new_game)
			newGame();
		else if (id == R.id.switch_music || id == R.id.switch_sound)
			new ToggleSettingListener(id == R.id.switch_music ? "sound_music" : "sound_sound", true, null, null, 0, 0).onClick(null);
		return true;
	}
}
