/*
 * Holds the animation state of one board cell, timed in SwipeView frames. vanish fades out the old
 * figure over VANISH frames and leaves the cell empty (15). fall places the new figure height rows
 * above and lets it drop half a row per frame once the vanishing is over. busy reports either
 * motion, so SwipeView.run waits for every tile before it resolves the next step.
 */
package eu.bl.swipe;

import android.graphics.Canvas;

/**
 * One board cell sprite: the cell it shows, falling from height rows above, and the cell that
 * vanishes there. Times are frames of SwipeView.
 */
public class Tile
{
  static final int VANISH = 8;

  /**
   * 15 in the low four bits marks an empty cell, which draw skips. vanishFrame -99 means no fade
   * is running.
   */
  int cell = 15, oldCell, vanishFrame = -99, fallFrame, height;

  public void setCell(int cell)
  {
    this.cell = cell;
    height = 0;
  }

  public void vanish(int frame)
  {
    oldCell = cell;
    vanishFrame = frame;
    // The cell stays empty until fall or setCell gives it a new figure.
    cell = 15;
  }

  public void update(int cell, int frame)
  {
    this.cell = cell;
  }

  /**
   * The fall starts when the cleared tiles have vanished, later after lightning. Two frames per row.
   */
  public void fall(int frame, int cell, int height, Tile from, boolean lightning)
  {
    this.cell = cell;
    this.height = height;
    // A lightning-cleared board waits 16 frames instead of 8.
    fallFrame = frame + (lightning ? 2*VANISH : VANISH);
  }

  float offset(int frame)
  {
    // With height 3 and fallFrame 108, the offset is 3 up to frame 108, 2 at frame 110 and 0 from
    // frame 114. Before fallFrame the clamp keeps the tile waiting at its starting height.
    float r = height - (frame - fallFrame)*0.5f;
    return r < 0 ? 0 : (r > height ? height : r);
  }

  boolean busy(int frame)
  {
    return frame < vanishFrame + VANISH || offset(frame) > 0;
  }

  void draw(Canvas canvas, SwipeView view, int x, int y, boolean selected)
  {
    int size = view.size, frame = view.frame, age = frame - vanishFrame;
    // shrinks and fades
    if (age < VANISH)
      view.atlases[0].drawTileAlpha(canvas, x + size/2, y + size/2, oldCell & 15, 1 - age/(float)VANISH, 255 - 255*age/VANISH);
    if ((cell & 15) != 15)
    {
      y -= (int)(size*offset(frame));
      view.atlases[0].drawTileScaled(canvas, x + size/2, y + size/2, cell & 15, selected ? 1.2f : 1, null);
      // animated bolt on a special: row (0x100) or column (0x80)
      if ((cell & 0x180) != 0)
        view.atlases[(cell & 0x100) != 0 ? 3 : 4].drawTile(canvas, x, y, frame, null);
    }
  }
}
