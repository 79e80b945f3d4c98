/*
 * Sets up the application in two steps. onCreate runs super.onCreate first and then sets the main
 * activity class, the banner ad class, the banner and interstitial unit ids and four font styles.
 * initModules runs the superclass modules first and then maps sound keys to raw resources and
 * loads the banner art. Last, it registers one SwipeGame per entry of modes with ProgressManager,
 * passing the entry as mode and its index as difficulty.
 */
package eu.bl.swipe;

import android.graphics.Bitmap;

import eu.bl.common.ads.MoPubBannerAd;
import eu.bl.common.gamestate.ProgressManager;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.FontStyle;
import eu.brisarex.base.ScreenApplication;
import eu.brisarex.base.SoundManager;

/**
 * The application: main screen, ads, fonts, sounds, the banner art and one saved game per mode.
 */
public class SwipeApp extends ScreenApplication
{
  /**
   * Node id (the SwipeGame mode) of each entry of R.array.social_scores: Classic 4, Arcade 6,
   * Speed 5. The index is the game's difficulty.
   */
  public static final int[] modes = { 4, 6, 5 };

  /**
   * Null until initModules loads it from R.drawable.game_level.
   */
  public Bitmap bannerBitmap;

  @Override
  public void onCreate()
  {
    super.onCreate();
    mainActivityClass = MainActivity.class;
    bannerAdClass = MoPubBannerAd.class;
    bannerAdUnitId = "banner";
    interstitialAdUnitId = "interstitial";
    glyphFont = new FontStyle("fonts/glyph.ttf", 1f);
    gameFont = new FontStyle("fonts/game.ttf", 1f);
    descFont = new FontStyle("fonts/desc.ttf", 1f);
    logoFont = new FontStyle("fonts/logo.ttf", 1f);
  }

  @Override
  public void initModules()
  {
    super.initModules();
    // Music uses SoundManager keys -1 and -2 and effects use -10 and -11; these are separate from
    // the soundPool ids that SwipeView.playSound takes.
    SoundManager.mapResource(-1, R.raw.music_menu);
    SoundManager.mapResource(-2, R.raw.music_game);
    SoundManager.mapResource(-10, R.raw.snd_menu_button_press);
    SoundManager.mapResource(-11, R.raw.snd_game_achievement);
    bannerBitmap = BitmapManager.instance.loadBitmap(R.drawable.game_level, 2, true);
    // registered before releaseModules restores the saved games
    for (int i = 0; i < modes.length; i++)
      ProgressManager.instance.addDifficulty(new SwipeGame(modes[i], i));
  }
}
