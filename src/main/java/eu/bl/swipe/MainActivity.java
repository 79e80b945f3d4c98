/*
 * Main menu activity. It registers the continue, three mode, highscores and about buttons and
 * binds the music and sound toggles to their settings. On each refresh, the continue button is
 * shown only for a game in progress. A mode button restarts that mode's game before the game
 * screen opens.
 */
package eu.bl.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.social.LeaderboardActivity;
import eu.bl.common.social.SocialManager;
import eu.brisarex.base.AboutActivity;
import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.ScreenApplication;
import eu.brisarex.base.ToggleSettingListener;

/**
 * The main screen: continue, a new game in one of the modes, highscores, about, music and sound.
 */
public class MainActivity extends BaseActivity
{
  // in onButtonClicked order: continue, Classic, Arcade, Speed, highscores, about
  static final int[] buttonIds = { R.id.button0, R.id.SocialButton0, R.id.SocialButton1, R.id.SocialButton2, R.id.SocialButton3, R.id.button1 };

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    if (redirectToSplash(savedInstanceState))
      return;
    handler = ScreenApplication.instance.createHandler(this);
    featureFlags |= 8;    // social pending
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mainmenu);
    for (int id : buttonIds)
      addClickableView(id);
    new ToggleSettingListener("sound_music", true, getString(R.string.switch_music_on), getString(R.string.switch_music_off), 0, 0).bindView(findViewById(R.id.switch_music));
    new ToggleSettingListener("sound_sound", true, getString(R.string.switch_sound_on), getString(R.string.switch_sound_off), 0, 0).bindView(findViewById(R.id.switch_sound));
  }

  @Override
  protected void refresh()
  {
    SwipeGame game = (SwipeGame)ProgressManager.instance.currentDifficulty;
    // Continue needs a level above 0 with time left; otherwise GONE removes the button from the
    // layout.
    findViewById(R.id.button0).setVisibility(game.level > 0 && game.timeLeft > 0 ? View.VISIBLE : View.GONE);
    SocialManager.instance.checkInstalledApps();
  }

  @Override
  protected void onButtonClicked(View button, int buttonId)
  {
    // buttonId indexes buttonIds: 4 opens the leaderboards, 5 opens about, and 0 to 3 open the
    // game screen, with 0 leaving the current difficulty unchanged.
    Intent intent = new Intent(this, buttonId == 4 ? LeaderboardActivity.class : (buttonId == 5 ? AboutActivity.class : GameScreen.class));
    // a mode button starts a new game of that mode
    if (buttonId >= 1 && buttonId <= 3)
    {
      ((SwipeGame)ProgressManager.instance.findDifficulty(SwipeApp.modes[buttonId - 1])).startGame();
      // Buttons 1 to 3 map to SwipeApp.modes 0 to 2, and the same mode goes in the extra.
      intent.putExtra("eu.bl.default", SwipeApp.modes[buttonId - 1]);
    }
    startActivity(intent);
  }
}
