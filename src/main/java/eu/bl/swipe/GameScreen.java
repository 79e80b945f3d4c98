/*
 * Game screen activity. It loads the sounds, wires the SwipeView to its score, goal and time
 * views, and hands it the current difficulty's game. It resumes and stops the view's posted
 * callbacks with the activity, and it offers a new game from the menu or from the game-over
 * dialog.
 */
package eu.bl.swipe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import eu.bl.common.gamestate.GameActivity;
import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.graphics.ItemView;
import eu.brisarex.base.SoundManager2;

/**
 * The game screen of the current mode (the "eu.bl.default" extra picks its node).
 */
public class GameScreen extends GameActivity implements DialogInterface.OnClickListener
{
  SwipeView view;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // When bit 2 of featureFlags is set after super.onCreate, setup stops here and view stays
    // null, which onResume and onPause check for.
    if ((featureFlags & 2) != 0)
      return;
    soundPool = new SoundManager2();
    // Sound ids start at 1, so entry 0 of SwipeView.sounds is never loaded.
    for (int i = 1; i < SwipeView.sounds.length; i++)
      soundPool.loadSound(i, SwipeView.sounds[i]);
    setContentView(R.layout.gamelayout);
    view = (SwipeView)findViewById(R.id.game_view);
    view.scoreView = (ItemView)findViewById(R.id.score);
    view.goalView = (ItemView)findViewById(R.id.game_progress0);
    // A single Label wraps the second progress row and serves as both timeLabel and timeBar.
    view.timeLabel = view.timeBar = new SwipeView.Label((ItemView)findViewById(R.id.game_progress1));
    view.setGame((SwipeGame)ProgressManager.instance.currentDifficulty);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (view != null)
      view.resume();
  }

  @Override
  protected void onPause()
  {
    // The view is its own Runnable; removing it stops its posted updates while the activity is
    // paused.
    if (view != null)
      view.removeCallbacks(view);
    super.onPause();
  }

  void newGame()
  {
    view.game.startGame();
    // setGame is called again with the same game so the view picks up the restarted state.
    view.setGame(view.game);
  }

  // submits the score the way startGame does, before a new game
  void gameOver(SwipeGame game)
  {
    game.claimBonus();
    game.reset();
    showInterstitialAfter(120);
    new AlertDialog.Builder(this).setTitle(R.string.game_gameover).setMessage(getString(R.string.game_finalscore) + " " + game.score)
      .setPositiveButton(R.string.menu_new_game, this).setNegativeButton(R.string.word_ok, this).setCancelable(false).show();
  }

  // new game, or back to the main screen
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
      newGame();
    else
      finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.gamemenu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R.id.game_new_game)
      newGame();
    return true;
  }
}
