/*
 * Hosts a 7 by 7 SwipeGame board. A drag sets bits of a 49-bit mask, and on release the game
 * checks the mask and either applies it or plays the invalid-move sound. run ticks every 33 ms: it
 * advances frame, which times every Tile and lightning animation, updates the game timer and, once
 * all tiles have settled after startAnimation, calls applySelection again to handle a level-up or
 * a board with no moves. It then refreshes the labels and either posts the next tick or ends the
 * game. onDraw paints the tiles and lightning clipped to the board, then the text sprites and the
 * level banner.
 */
package eu.bl.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.bl.common.gamestate.GameActivity;
import eu.bl.common.graphics.AtlasSet;
import eu.bl.common.graphics.BitmapAtlas;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.graphics.GradientStyle;
import eu.bl.common.graphics.ItemView;
import eu.bl.common.graphics.SpriteBatch;
import eu.brisarex.base.ScreenApplication;

import java.lang.ref.WeakReference;

/**
 * Draws a SwipeGame board, turns a drag across cells into a selection and runs the game by frames
 * of 33 ms.
 */
public class SwipeView extends View implements Runnable, AnimationListener
{
  /**
   * Sound ids of playSound, loaded into GameActivity.soundPool.
   */
  static final int[] sounds = { 0, R.raw.snd_game_invalid_move, R.raw.snd_game_level_up, R.raw.snd_game_lightning_explode,
    R.raw.snd_game_lightning_spawn, R.raw.snd_game_nomoremoves, R.raw.snd_game_reshuffle, R.raw.snd_game_scorecount,
    R.raw.snd_game_achievement, R.raw.snd_game_squeeze, R.raw.snd_game_squeeze_combo };

  /**
   * Shows a value in an ItemView: time as text and bar.
   */
  public static class Label
  {
    ItemView item;

    Label(ItemView item)
    {
      this.item = item;
    }

    // value in ticks, shown as whole seconds with at least digits digits
    public void update(SwipeView view, int value, int digits)
    {
      // Ticks are rounded up to whole seconds: 45 ticks give (1485 + 999)/1000 = 2, shown as "02"
      // with digits 2; 0 ticks show "00".
      item.setMainText0(String.format("%0" + digits + "d", (value*33 + 999)/1000));
    }

    public void setProgress(int value, int max)
    {
      item.setProgress(value/(float)max);
    }
  }

  SwipeGame game;
  /**
   * One sprite per cell, with index row*7 + column, which matches the bit order of selection.
   */
  public Tile[] tiles = new Tile[49];
  /**
   * Counts run ticks from 0; Tile and the lightning strips measure their animations in these
   * frames.
   */
  public int frame;
  public Label timeLabel, timeBar;
  ItemView scoreView, goalView;

  // playfield_images: figures (color = cell & 15, joker 0), row and column lightning, row and column bolt
  BitmapAtlas[] atlases = new AtlasSet(R.array.playfield_images, R.array.playfield_images_alpha, 320, BitmapManager.densityDpi).atlases;
  int size, left, top;
  boolean ready, animating;
  /**
   * Bit i is cell i, so all 49 cells fit in the long.
   */
  long selection;
  /**
   * The frame at which each line last fired; entries 0 to 6 are columns and 7 to 13 are rows. The
   * start value -99 makes frame - lightning at least 99, far past the 7-frame strip, so nothing is
   * drawn until setLightning.
   */
  int[] lightning = new int[14];
  SpriteBatch sprites = new SpriteBatch();
  GradientStyle[] styles = new GradientStyle[3];
  TextPathBanner banner;

  public SwipeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    for (int i = 0; i < 49; i++)
      tiles[i] = new Tile();
    for (int i = 0; i < 14; i++)
      lightning[i] = -99;
  }

  public void setGame(SwipeGame game)
  {
    this.game = game;
    // no selection: builds the groups, shows the cells and makes the board ready
    game.applySelection(this);
    resume();
  }

  public void resume()
  {
    // Removing a pending tick first keeps a repeated resume or setGame from running two tick loops
    // at once; no loop starts once the time is up.
    removeCallbacks(this);
    if (game.timeLeft > 0)
      postDelayed(this, 33);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    // Cells are square and the board is centred: w 720 and h 1200 give size 102, left (720 -
    // 714)/2 = 3 and top (1200 - 714)/2 = 243.
    size = (w < h ? w : h)/7;
    left = (w - 7*size)/2;
    top = (h - 7*size)/2;
    for (int i = 0; i < atlases.length; i++)
    {
      // Atlas 1 (row lightning) spans the board's width and atlas 2 (column lightning) spans its
      // height; every other atlas draws one cell.
      atlases[i].drawW = i == 1 ? 7*size : size;
      atlases[i].drawH = i == 2 ? 7*size : size;
    }
    // 0: messages, 1: scores, 2: combos
    for (int i = 0; i < 3; i++)
      styles[i] = new GradientStyle(ScreenApplication.instance.gameFont, size*(i == 0 ? 0.8f : 0.6f), 0.1f, 0.2f, 0xff1f6f48, 0xff1a2c23);
    styles[0].setParams(60, 3, 10, 5, 5, 0, 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Coordinates are made board-relative here.
    float x = event.getX() - left, y = event.getY() - top;
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      selection = 0;
    // The checks for negative x and y must come before the int cast: the cast truncates -0.5 to 0,
    // which would otherwise select a first-row or first-column cell. Example: with size 100, x 250
    // and y 120 give row 1, column 2 and bit 9. Cells are only added while ready, but ACTION_DOWN
    // clears the mask in any state.
    if (ready && x >= 0 && y >= 0 && x < 7*size && y < 7*size)
      selection |= 1L << ((int)y/size*7 + (int)x/size);
    // a released swipe is played, or refused with a sound
    if (event.getAction() == MotionEvent.ACTION_UP && ready)
    {
      if (game.isValidSelection(this, selection))
        game.applySelection(this);
      else
        playSound(1);
    }
    invalidate();
    // Returning true for every event keeps the moves and the release of the gesture coming to this
    // view.
    return true;
  }

  public void run()
  {
    frame++;
    game.updateTimer(this);
    boolean busy = false;
    // Every tile is asked, with no early exit, because busy only reads the tile's frames.
    for (int i = 0; i < 49; i++)
      busy |= tiles[i].busy(frame);
    // Runs once per animation, on the first tick after startAnimation at which no tile is still
    // vanishing or falling.
    if (animating && !busy)
    {
      animating = false;
      game.applySelection(this);
      if (game.collected >= game.collectGoal)
      {
        // The banner holds this view only weakly; when it finishes, onFinished plays the level-up
        // sound.
        game.startLevel(-1);
        banner = new TextPathBanner();
        banner.listener = new WeakReference(this);
        banner.setBounds(0, 0, getWidth(), getHeight());
        banner.show();
        game.applySelection(this);
      }
      else if (game.groups.position() == 0)
      {
        game.resetBoard(true);
        showText(0.5f, 0.5f, getResources().getString(R.string.game_nomoves), 0);
        playSound(5);
        playSound(6);
        game.applySelection(this);
      }
    }
    scoreView.setMainText0(scoreText(game.score));
    goalView.setMainText0("" + game.level);
    goalView.setProgress(game.collected/(float)game.collectGoal);
    timeLabel.update(this, game.timeLeft, 2);
    timeBar.setProgress(game.timeLeft, game.getTimeLimit());
    invalidate();
    // Time running out mid-animation keeps ticking until the tiles settle. The loop stops by not
    // posting again, and it restarts only through resume or setGame.
    if (game.timeLeft == 0 && !animating)
      ((GameScreen)getContext()).gameOver(game);
    else
      postDelayed(this, 33);
  }

  public void onFinished()
  {
    playSound(2);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.save();
    // The clip hides tiles that are still above the board while falling; the sprites and banner
    // are drawn after restore and may overlap the border.
    canvas.clipRect(left, top, left + 7*size, top + 7*size);
    for (int i = 0; i < 49; i++)
      tiles[i].draw(canvas, this, left + i%7*size, top + i/7*size, (selection & (1L << i)) != 0);
    for (int line = 0; line < 14; line++)
    {
      // Each strip lasts 7 frames, and its age 0 to 6 picks the atlas tile. Columns are drawn at
      // their x with atlas 2 and rows at their y with atlas 1.
      if (frame - lightning[line] < 7)
        atlases[line < 7 ? 2 : 1].drawTile(canvas, line < 7 ? left + line*size : left, line < 7 ? top : top + (line - 7)*size, frame - lightning[line], null);
    }
    canvas.restore();
    sprites.drawSprites(canvas, frame);
    if (banner != null && banner.startTime != 0)
      banner.draw(canvas);
  }

  public void setReady(boolean ready)
  {
    this.ready = ready;
  }

  public void clearSelection()
  {
    selection = 0;
    invalidate();
  }

  public void startAnimation()
  {
    animating = true;
  }

  // line 0-6: a column, 7-13: a row
  public void setLightning(int line)
  {
    lightning[line] = frame;
  }

  // x and y are fractions of the board
  public void showText(float x, float y, String text, int style)
  {
    // The text is placed in pixels from board fractions, so 0.5, 0.5 is the board centre. arrange
    // then lays out all live sprites within the view, with a quarter cell as its last argument.
    sprites.addSprite(left + (int)(x*7*size), top + (int)(y*7*size), text, frame, styles[style], false);
    sprites.arrange(frame, getWidth(), getHeight(), size/4);
  }

  public String scoreText(int points)
  {
    return "" + points;
  }

  public String comboText(int combo)
  {
    return "x" + combo;
  }

  public void showCombo(float x, float y, boolean reset)
  {
    // With reset the combo is drawn in the large message style 0, otherwise in combo style 2.
    showText(x, y, comboText(game.combo), reset ? 0 : 2);
  }

  public void playSound(int soundId)
  {
    ((GameActivity)getContext()).soundPool.playSound(soundId);
  }

  public void playSound(int soundId, float rate)
  {
    ((GameActivity)getContext()).soundPool.playSound(soundId, 1, 0, 0, rate);
  }
}
