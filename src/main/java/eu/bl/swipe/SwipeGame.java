/*
 * Runs the rules of a match-and-clear game on a 7x7 board stored as a 49-entry int array, with
 * sets of cells held as 49-bit long masks (bit n is cell n, at row n/7 and column n%7). startGame
 * and startLevel prepare a board through refillBoard or resetBoard, and buildGroups finds the
 * linkable groups. isValidSelection checks a swiped selection and stores it; applySelection then
 * clears it, scores it, fires row and column lightning, drops tiles with settleCell and drives the
 * SwipeView animations. Score, combo, streak and achievedMask are shared by these steps and feed
 * the SocialManager achievement calls. writeTo and readFrom save and restore the same fields in
 * the same order, and updateTimer counts timeLeft down in 33 ms ticks.
 */
package eu.bl.swipe;

import android.os.SystemClock;

import eu.brisarex.base.MersenneTwister;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.gamestate.DifficultyProgress;
import eu.bl.common.social.SocialManager;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;

public class SwipeGame extends DifficultyProgress
{
  /**
   * Achievement names picked by outcome: every play key gets progress per cleared cell, a bonus
   * key is picked by tileKinds-5 when combo reaches 9, and a sweep key by the number of specials
   * triggered (2, 3, or 4 and more).
   */
  private static final String[] playAchievementKeys = { "play10k", "play100k", "play1000k", "play10000k" };
  private static final String[] bonusAchievementKeys = { "bonus1", "bonus5", "bonus15", "bonus25" };
  private static final String[] sweepAchievementKeys = { "sweep1", "sweep2", "sweep3" };

  /**
   * phase is -1 from startGame until the first accepted move and 0 after it; timeLeft counts 33 ms
   * ticks down from 900; combo runs from 1 to 9.
   */
  int phase, level, tileKinds, score, collected, collectGoal, combo, timeLeft;

  long lastTickTime;
  int achievedMask;  // bits 1-8: colors matched together with a joker, bit 12: level started at full combo
  MersenneTwister random = new MersenneTwister();

  int[] cells = new int[49]; // bits 0-3: color (0: joker, 15: cleared), bit 7: column lightning,
                             // bit 8: row lightning, bit 12: cleared by lightning

  public LongBuffer groups = LongBuffer.allocate(24);
  /**
   * Cell mask accepted by isValidSelection and consumed, then zeroed, by applySelection.
   */
  long selection = 0;
  /**
   * When positive, counts newly spawned tiles down in settleCell; the tile that brings it to zero
   * gets a row or column lightning bit.
   */
  int specialCountdown=0;
  /**
   * Starts each level at tileKinds; outside mode 5 it drops by one for each move under 4 tiles and
   * rises by one for each move over 7. At exactly 0 claimBonus pays out once and sets it to -1.
   */
  int streak=0;

  /**
   * Only entries 7-13 are used here, one per column: first the count of cleared cells, then raised
   * once per spawned tile to stagger fall heights.
   */
  int[] rowColCounts = new int[14];
  /**
   * Shuffled permutation of the colors 1-8; the first tileKinds entries are the colors in play.
   */
  int[] tileTypes = new int[8];
  /**
   * Per-color tile counts indexed by color value 0-8, filled and read by applySelection.
   */
  int[] colorCounts = new int[9];

  public SwipeGame(int mode, int difficulty)
  {
    super(mode, difficulty);
    baseScore = 100;
    level = -1;
  }

  /**
   * Pays 1000 points per reached achievement only when streak is exactly 0, then sets streak to
   * -1. Later calls return -1 with no payout until startLevel resets streak.
   */
  public int claimBonus()
  {
    int r=-1;
    if (streak == 0)
    {
      streak = -1;
      r = SocialManager.instance.countReachedAchievements();
      score += r*1000;
    }
    return r;
  }

  /**
   * Only submits the running score for this difficulty and clears no state; startGame calls it
   * before zeroing score.
   */
  @Override
  public void reset()
  {
    if (difficulty >= 0 && score > 0 && level > 0)
      SocialManager.instance.setScore(difficulty, score, level);
  }

  /**
   * Reads back exactly the sequence writeTo emits, after the superclass part, and only when that
   * part succeeds.
   */
  @Override
  public boolean readFrom(ByteBuffer in)
  {
    boolean r = false;
    if (super.readFrom(in))
    {
      int i;
      random.readState(in);
      for (i=0; i<49; i++)
        cells[i] = in.getInt();
      for (i=0; i<tileTypes.length; i++)
        tileTypes[i] = in.getInt();
      phase         = in.getInt();
      level         = in.getInt();
      tileKinds     = in.getInt();
      score         = in.getInt();
      collected     = in.getInt();
      collectGoal   = in.getInt();
      combo         = in.getInt();
      timeLeft      = in.getInt();
      streak        = in.getInt();
      achievedMask  = in.getInt();

      // A pending move and a pending special spawn are not saved, so both restart empty.
      selection = 0;
      specialCountdown = 0;
      r = true;
    }
    return r;
  }

  @Override
  public boolean writeTo(ByteBuffer out)
  {
    int i;
    super.writeTo(out);
    random.writeState(out);
    for (i=0; i<49; i++)
      out.putInt(cells[i] & 0x18f);
    for (i=0; i<tileTypes.length; i++)
      out.putInt(tileTypes[i]);
    out.putInt(phase);
    out.putInt(level);
    out.putInt(tileKinds);
    out.putInt(score);
    out.putInt(collected);
    out.putInt(collectGoal);
    out.putInt(combo);
    out.putInt(timeLeft);
    out.putInt(streak);
    out.putInt(achievedMask);
    return true;
  }

  /**
   * Probes each cell's right, lower-left, lower and lower-right neighbour, which reaches every
   * neighbouring pair exactly once. The merge pass afterwards leaves groups holding disjoint cell
   * masks, with its position as the group count.
   */
  public void buildGroups()
  {
    groups.clear();
    int pos, other;
    long otherGroup;
    for (pos=0; pos<49; pos++)
    {
      linkCells(pos, pos+1);
      linkCells(pos, pos+6);
      linkCells(pos, pos+7);
      linkCells(pos, pos+8);
    }

    int length = groups.position();
    for (pos=0; pos<length; pos++)
    {
      long group = groups.get(pos);
      for (other=pos+1; other<length; other++)
      {
        otherGroup = groups.get(other);
        // Overlapping groups form one set: merge into pos, close the gap, shrink the length, then
        // recheck every later group against the grown set.
        if ( (group & otherGroup) != 0)
        {
          groups.put(pos, group |= otherGroup);
          groups.position(--length);
          for (int index=other; index<length; index++)
            groups.put(index, groups.get(index+1));
          other = pos;
        }
      }
    }
  }

  /**
   * Adds the pair to the first group holding either cell, or starts a new group. A pair that
   * bridges two existing groups joins only the first one, which is why buildGroups merges
   * afterwards.
   */
  protected void linkCells(int first, int second)
  {
    if (!canLink(first, second))
      return;

    int i;
    long bits = (1L << first) + (1L<<second);
    int length = groups.position();
    long group;

    for (i=0; i<length; i++)
    {
      group = groups.get(i);
      if ( (group & bits) != 0)
      {
        groups.put(i, group | bits);
        return;
      }
    }
    groups.put(bits);
  }

  /**
   * Cells link when they are distinct, inside 0-48 and at most one row and one column apart, and
   * are either the same color or exactly one of them is a joker (color 0); two jokers never link.
   * Comparing i%7 keeps cells 6 and 7, on opposite board edges, apart (dx is 6). Cells 3 and 10
   * give dx 0 and dy -1, so they link if their colors allow it.
   */
  public boolean canLink(int first, int second)
  {
    boolean r = false;
    if (first >= 0 && second >= 0 && first < 49 && second < 49 && first != second)
    {
      int dx = first % 7 - second % 7;
      int dy = first / 7 - second / 7;
      if (dx>=-1 && dx<=1 && dy >= -1 && dy <= 1)
      {
        int c1 = cells[first] & 15;
        int c2 = cells[second] & 15;
        if (c1 == 0 || c2 == 0 || c1 == c2)
        {
          if (c1 != 0 || c2 != 0)
            r = true;
        }
      }
    }
    return r;
  }

  /**
   * 900 ticks of 33 ms, about 29.7 s, the same value as the timeLeft start and the mode 5 cap.
   */
  public int getTimeLimit()
  {
    return 600+300;
  }

  /**
   * Pays any pending bonus and submits the previous score before zeroing it. The swap loop
   * shuffles the colors 1-8 into tileTypes, and startLevel(1) then refills the whole board with no
   * specials kept.
   */
  public void startGame()
  {
    claimBonus();
    reset();
    random.setSeed(SystemClock.uptimeMillis());
    int i;
    for (i=0; i<49; i++)
      cells[i] = 15;
    for (i=0; i<8; i++)
      tileTypes[i] = i+1;
    int temp, dest;
    for (i=0; i<8; i++)
    {
      temp = tileTypes[i];
      dest = random.nextInt(8);
      tileTypes[i] = tileTypes[dest];
      tileTypes[dest] = temp;
    }
    // With phase -1, updateTimer holds timeLeft at 900 until the first move.
    phase = -1;
    score = 0;
    combo = 1;
    achievedMask = 0;
    startLevel(1);
  }

  // -1 advances to the next level, any other value starts that level
  public void startLevel(int override)
  {
    if (override == -1)
    {
      // Advancing pays level*1000 for the level just finished, e.g. 3000 on leaving level 3.
      score += level*1000;
      level++;
    }
    else
      level = override;
    // Bit 0x1000 records whether the level begins with combo at its maximum of 9.
    if (combo == 9)
      achievedMask |= 0x1000;
    else
      achievedMask &= ~0x1000;

    // Colors in play: levels 1-4 give 5, levels 5-14 give 6, levels 15-24 give 7, and level 25 and
    // up give 8.
    tileKinds = (level+5)/10 + 5;
    if (tileKinds > 8)
      tileKinds = 8;
    streak = tileKinds;
    timeLeft = 900;

    // Advancing keeps the old board's number of specials and jokers; starting a given level gets a
    // fresh board.
    if (override == -1)
      resetBoard(true);
    else
      refillBoard();
    collected = 0;
    // The goal drops whenever tileKinds steps up: level 1 needs (1-25)*25+700 = 100 tiles, level 5
    // needs (5-30)*25+700 = 75.
    collectGoal = (level - tileKinds*5)*25 + 700;
  }

  /**
   * Tests every pair of selected cells with canLink and collects both cells of each linkable pair.
   * The selection passes only if it is non-empty and every selected cell is in at least one such
   * pair. On success it is stored for applySelection; on failure the view is reset for a new
   * swipe.
   */
  protected boolean isValidSelection(SwipeView view, long selection)
  {
    int index=0, other;
    long bits = 1, cmp, accepted = 0;
    boolean r = true;
    while (index<49)
    {
      if ( (selection & bits) != 0)
      {
        other = index + 1;
        cmp = bits << 1;
        while (other < 49)
        {
          if ( (selection & cmp) != 0 && canLink(index, other))
            accepted |= bits | cmp;
          other++;
          cmp <<= 1;
        }
      }
      index++;
      bits <<= 1;
    }
    if (accepted != selection || selection == 0)
    {
      r = false;
      view.setReady(true);
      view.clearSelection();
    }
    else
      this.selection = selection;
    return r;
  }

  /**
   * With a stored selection, marks its cells cleared and settles the board, updating score, combo,
   * streak, lightning chains, timer and achievements, and starting the view animations. Groups are
   * not rebuilt on this path. With no selection it only rebuilds groups and syncs the tiles.
   */
  protected void applySelection(SwipeView view)
  {
    // accept, update internal state
    SocialManager social = view != null ? SocialManager.instance : null;
    view.clearSelection();

    if (selection != 0)
    {
      int i, selCount, selColors, pos, cell, temp;
      float cx, cy; // tile center point, x and y
      int marked = 0;
      selCount = Long.bitCount(selection);
      for (i=0; i<9; i++)
        colorCounts[i] = 0;

      for (pos=selColors=0, cx=cy=0; pos<49; pos++)
      {
        // Counts the board's colors before any cell is marked, for the wiped-out-color check
        // further down.
        colorCounts[cells[pos] & 15]++;
        if ((selection & (1L << pos)) != 0)
        {
          cell = cells[pos] & 15;
          // A joker contributes 32 so it stays apart from the colors 1-8 in the OR.
          selColors |= cell == 0 ? 32 : cell;
          cells[pos] |= 15;   // mark for collection
          cx += pos % 7;  // add x coord in tiles
          cy += pos / 7;  // add y coord in tiles
        }
      }
      // True when a joker and at least one color were swiped together. The bit for that color is
      // set, and once bits 1-8 are all set, hard1 progresses.
      if ((selColors & 0x2f) > 32)
      {
        achievedMask |= 1 << (selColors & 15);
        if (social != null && (achievedMask & 0x1fe) == 0x1fe)
          social.addAchievementProgressByName("hard1", 1);
      }
      // Base points: fewer than 3 tiles score 0, otherwise (n-3)*5*level+5; e.g. 5 tiles at level
      // 2 give 2*10+5 = 25, which is then multiplied by combo.
      temp = selCount >= 3 ? (selCount - 3)*(5*level) + 5 : 0;
      collected += selCount;
      score += combo*temp;

      // Mean tile position plus half a tile, divided by 7, gives the center as a 0-1 fraction of
      // the board; tiles in columns 0, 1 and 2 give (3+1.5)/21 ≈ 0.21.
      cx = (cx+selCount*0.5f)/(selCount*7);
      cy = (cy+selCount*0.5f)/(selCount*7);

      view.showText(cx, cy, view.scoreText(temp), 1);

      if (combo > 1)
        view.showText(cx, cy, view.comboText(combo), 2);
      // Pitch rises 0.1 per combo step above 1 and stops rising at combo 6; e.g. combo 3 gives
      // 1.2.
      view.playSound(selCount>4 ? 10 : 9, 1 + 0.1f*(combo<6 ? combo-1 : 5));

      selection = 0;
      if (mode != 5)
      {
        if (social != null)
        {
          if (selCount >= 4)
          {
            social.addAchievementProgressByName(selCount < 7 ? "easy1" : "easy2", 1);
            if (selCount <= 7)
              social.addAchievementProgressByName("collect10000", 1);
          }
          if (collected >= collectGoal && streak == 1)
            social.addAchievementProgressByName("hidden2", 1);
        }
        // Moves of 4 to 7 tiles leave streak unchanged.
        streak += (selCount < 4 ? -1 : (selCount > 7 ? 1 : 0));
      }
      if (selCount > 7)
      {
        view.showText(cx < 0.5f ? 0.6f : 0.4f, cy < 0.5f ? 0.6f : 0.5f, ScreenApplication.instance.getResources().getString(mode == 5 ? R.string.goal : R.string.superlink), 1);
        if (social != null)
          social.addAchievementProgressByName("collect100", 1);
      }

      // Fewer than 4 tiles break a running combo and clear the full-combo bit; exactly 4 tiles
      // keep combo as it is; more than 4 raise it, up to 9.
      if (selCount<4 && combo > 1)
      {
        combo = 1;
        achievedMask &= ~0x1000;
        view.showCombo(0.5f, 0.5f, true);
      }
      else if (selCount > 4)
      {
        if (combo < 9)
        {
          combo++;
          if (combo == 9 && social != null && tileKinds >= 5)
            social.addAchievementProgressByName(bonusAchievementKeys[tileKinds-5], 1);
        }
        view.showCombo(cx, cy, false);
      }
      view.setReady(false);
      if (phase == -1)
        phase = 0;
      view.startAnimation();

      // A cleared cell that still carries a lightning bit was a special in the selection, so
      // triggering it marks its row or column.
      for (i=temp=0; i<49; i++)
      {
        cell = cells[i];
        if ( (cell & 15) == 15 && (cell & 0x180) != 0)
        {
          triggerLightning(view, i);
          temp++;
        }
      }
      if (temp > 0)
      {
        // repeat while lightning reaches specials the scan has already passed
        boolean chained = true;
        while (chained)
        {
          chained = false;
          for (i=0; i<49; i++)
          {
            cell = cells[i];
            if ( (cell & 15) == 15 && (cell & 0x180) != 0)
            {
              chained |= triggerLightning(view, i);
              temp++;
            }
          }
        }
        // specials counts every cleared special, the selected ones included, for collect1000 and
        // the sweep keys.
        int specials = 0;
        cx = cy = 0;
        for (i=0; i<49; i++)
        {
          cell = cells[i];
          if ( (cell & 15) == 15)
          {
            if ( (cell & 0x180) != 0)
              specials++;
            if ( (cell & 0x1000)!=0)
            {
              marked++;
              cx += i % 7;
              cy += i / 7;
            }
          }
        }
        if (marked > 0)
        {
          // Lightning-marked cells score on their own: m > 1 cells give (m-1)*level*5+5, e.g. 7
          // cells at level 2 give 65, times combo; a single one gives 5.
          temp = marked>1 ? (marked-1)*(level*5) : 0;
          temp += 5;
          collected += marked;
          score += combo * temp;
          cx = (cx+marked*0.5f)/(marked*7);
          cy = (cy+marked*0.5f)/(marked*7);
          if (view != null)
            view.showText(cx, cy, view.scoreText(temp), 1);
        }
        if (view != null)
          view.playSound(3);
        if (social != null)
        {
          social.addAchievementProgressByName("collect1000", specials);
          if (specials >= 2)
            social.addAchievementProgressByName(sweepAchievementKeys[specials > 3 ? 2 : specials-2], 1);
        }
      }

      temp = view.frame;
      Tile[] tiles = view.tiles;
      for (i=0; i<49; i++)
      {
        cell = cells[i];
        if ( (cell & 15) == 15)
          tiles[i].vanish(temp);
        else
        {
          // Zeroing the counts of colors still on the board leaves nonzero counts only for colors
          // this move removed entirely; such a color that had 8 or more tiles earns hidden3.
          colorCounts[cell & 15] = 0;
          tiles[i].update(cell, temp);
        }
      }
      if (social != null)
      {
        for (i=0; i<9; i++)
        {
          if (colorCounts[i] >= 8)
          {
            social.addAchievementProgressByName("hidden3", 1);
            break;
          }
        }
      }

      // i is the number of cells cleared this move, lightning included, and is the progress step
      // for every play achievement.
      i = countWithAllFlags(15);
      if (i>0)
      {
        if (social != null)
        {
          social.addAchievementProgressByName(playAchievementKeys[0], i);
          social.addAchievementProgressByName(playAchievementKeys[1], i);
          social.addAchievementProgressByName(playAchievementKeys[2], i);
          social.addAchievementProgressByName(playAchievementKeys[3], i);
        }
      }
      // After a move of 7 or more tiles outside mode 4, one of the next i spawned tiles, picked at
      // random, becomes a special.
      specialCountdown = selCount<7 || mode==4 ? 0 : random.nextInt(i)+1;
      if (mode == 5)
      {
        // Mode 5 adds time: 6 ticks per tile beyond the first, 3 per lightning-cleared cell and 60
        // more past 7 tiles, capped at 900. For example, 5 tiles with 2 marked add 24+6 = 30.
        timeLeft += selCount*6 - 6;
        timeLeft += marked*3;
        if (selCount > 7)
          timeLeft += 60;
        if (timeLeft > 900)
          timeLeft = 900;
        view.timeLabel.update(view, timeLeft, 2);
        view.timeBar.setProgress(timeLeft, getTimeLimit());
      }
      for (i=0; i<14; i++)
        rowColCounts[i] = 0;

      // Seeds each column's entry with its cleared-cell count so settleCell can start new tiles
      // above the board.
      for (pos=0; pos<49; pos++)
      {
        if ( (cells[pos] & 15) == 15)
          rowColCounts[7 + pos%7]++;
      }

      // Bottom-up order lets each cleared cell pull the nearest tile above it before the cells
      // above are settled.
      for (pos=48; pos>=0; pos--)
        settleCell(view, pos);

      if (social != null)
      {
        int all1=-1, all2=-1, any1=0, any2=0;
        // Walks both diagonals, cells 0, 8, ..., 48 and 6, 12, ..., 42. A diagonal whose AND and
        // OR agree in the low four bits holds one color throughout and earns hard2.
        for (pos=0, temp=6; pos<49; pos+=8, temp+=6)
        {
          all1 &= cells[pos];
          any1 |= cells[pos];
          all2 &= cells[temp];
          any2 |= cells[temp];
        }
        if ((any1 & 15) == (all1 & 15) || (any2 & 15) == (all2 & 15))
          social.addAchievementProgressByName("hard2", 1);
      }
    }
    else
    {
      // An empty selection only refreshes groups and the tiles from cells.
      buildGroups();
      syncViews(view);
      view.setReady(true);
    }
  }

  /**
   * Counts cells having any bit of flag; countWithAllFlags below needs every bit, so passing 15
   * counts only cleared cells.
   */
  protected int countWithFlag(int flag)
  {
    int r=0;
    for (int i=0; i<49; i++)
      r += (cells[i] & flag) == 0 ? 0 : 1;
    return r;
  }

  protected int countWithAllFlags(int flags)
  {
    int r=0;
    for (int i=0; i<49; i++)
      r += (cells[i] & flags) != flags ? 0 : 1;
    return r;
  }

  /**
   * Draws done uniformly among the cells with none of the flag bits and returns the cell reached
   * after skipping done of them, or -1 if the scan ends first.
   */
  protected int pickRandomUnmarked(int flag)
  {
    int r=-1, done = random.nextInt(49 - countWithFlag(flag));
    for (int pos=0; pos<49; pos++)
    {
      if ((cells[pos] & flag) == 0 && done-- == 0)
        return pos;
    }
    return r;
  }

  /**
   * Before level 5 and in mode 4, each color in play is equally likely. Later, one of
   * tileKinds*15+1 outcomes gives a joker and each color gets 15; e.g. with 6 kinds a joker comes
   * 1 time in 91.
   */
  protected int randomTileType()
  {
    int index;
    if (level < 5 || mode == 4)
      index = random.nextInt(tileKinds);
    else
    {
      index = random.nextInt(tileKinds*15+1);
      if (index == 0)
        return 0;
      index = (index-1)/15;
    }
    return tileTypes[index];
  }

  /**
   * For a cleared cell, pulls down the nearest uncleared cell above it and leaves that source
   * cleared, or spawns a random tile if nothing is left above. The lightning flag is raised when
   * this cell, or any cleared cell passed on the way up, was lightning-cleared or a triggered
   * special. It goes into the source's 0x1000 mark and the fall animation, so the effect carries
   * up the column.
   */
  protected void settleCell(SwipeView view, int index)
  {
    int x = index % 7;
    int y = index / 7;
    int cell = cells[index], other;
    boolean lightning = (cell & 0x1000) != 0 || ((cell & 15) == 15 && (cell & 0x180)!=0);

    if ( (cell & 15) == 15)
    {
      scan : for (other=index-7; other>=0; other-=7)
      {
        cell = cells[other];
        if ( (cell & 15) == 15)
        {
          if ( (cell & 0x1180) != 0)
            lightning = true;
        }
        else
        {
          // The moved cell keeps its flags, so a special falls with its tile, while the source
          // loses its lightning bits.
          cells[index] = cell;
          cells[other] = (lightning ? 0x1000 : 0) | 15;
          if (view != null)
            view.tiles[index].fall(view.frame, cell, (index - other)/7, view.tiles[other], lightning);
          break scan;
        }
      }
      if (other < 0)
      {
        cells[index] = randomTileType();
        if (cells[index] == 0 && SocialManager.instance != null)
          SocialManager.instance.addAchievementProgressByName("easy3", 1);
        if (specialCountdown > 0)
        {
          if (--specialCountdown == 0)
          {
            // Each kind of special is picked with even odds.
            cells[index] |= random.nextInt(2) == 0 ? 0x100 : 0x80;
            if (view != null)
              view.playSound(4);
          }
        }
        if (view != null)
        {
          // With n cleared cells in a column, the k-th new tile spawned from the bottom gets
          // height y+n+k; for n=2, rows 1 and 0 both get 4.
          int height = y + ++rowColCounts[7+x];
          view.tiles[index].fall(view.frame, cells[index], height, null, lightning);
        }
      }
    }
  }

  /**
   * Clears an uncleared cell and adds mark, keeping its lightning bits so later scans trigger it.
   * Cells already cleared are left alone, so repeated triggers do nothing.
   */
  protected boolean markCell(int index, int origin, int mark)
  {
    boolean result = false;
    int cell = cells[index];
    if ( (cell & 15) != 15)
    {
      cells[index] |= 15+mark;
      // a special before the origin was already passed by the scan
      if ( (cell & 0x180) != 0)
        result = index < origin;
    }
    return result;
  }

  /**
   * A row special (0x100) marks the seven cells of its row and a column special those of its
   * column; the view is told the line, with 0-6 for columns and 7-13 for rows. The
   * non-short-circuit | makes sure every cell gets marked.
   */
  protected boolean triggerLightning(SwipeView view, int index)
  {
    int count, dest, offset;
    boolean r=false;
    if ( (cells[index] & 0x100) != 0)
    {
      view.setLightning(7 + index/7);
      offset = index % 7;
      for (count=0, dest=index-offset; count<7; count++, dest++)
        r = markCell(dest, index, 0x1000) | r;
    }
    else
    {
      view.setLightning(index % 7);
      offset = index % 7;
      for (count=0, dest=offset; count<7; count++, dest+=7)
        r = markCell(dest, index, 0x1000) | r;
    }
    return r;
  }

  protected void syncViews(SwipeView view)
  {
    if (view != null)
    {
      Tile[] tiles = view.tiles;
      int i;
      for (i=0; i<49; i++)
        tiles[i].setCell(cells[i]);
    }
  }

  /**
   * Draws each cell from the first tileKinds entries of tileTypes, so there are no jokers or
   * specials, and redraws the whole board until buildGroups finds at least one group.
   */
  public void refillBoard()
  {
    int index;
    do
    {
      for (index=0; index<49; index++)
        cells[index] = random.nextInt(tileKinds) + 1;
      for (index=0; index<49; index++)
        cells[index] = tileTypes[cells[index]-1];
      buildGroups();
    }
    while (groups.position() == 0);
  }

  /**
   * With moveSpecial, keeps the old board's number of specials and jokers but moves them. After a
   * fresh fill, specials go to random cells without one and get a random direction, then jokers go
   * to random cells that are neither joker nor special.
   */
  public void resetBoard(boolean moveSpecial)
  {
    if (!moveSpecial)
    {
      refillBoard();
      return;
    }

    int cell;
    int index, dest, move = 0, jokers = 0;
    for (index=0; index<49; index++)
    {
      cell = cells[index];
      jokers += cell==0 ? 1 : 0;
      move += (cell & 0x180) != 0 ? 1 : 0;
    }
    refillBoard();

    for (index=0; index<move; index++)
    {
      dest = pickRandomUnmarked(0x180);
      cells[dest] |= random.nextInt(2) == 0 ? 0x100 : 0x80;
    }

    // Candidates for jokers are all non-special cells, since the fill has no jokers, and there is
    // one fewer after each joker is placed.
    move = 49-move;
    for (index=0; index<jokers; index++)
    {
      dest = random.nextInt(move);
      for (int i=0; i<49; i++)
      {
        cell = cells[i];
        if (cell != 0 && (cell & 0x180) == 0)
        {
          if (dest-- == 0)
          {
            cells[i] = 0;
            break;
          }
        }
      }
      move--;
    }
  }

  /**
   * Within 100 ms of the last tick, subtracts one tick per whole 33 ms and advances lastTickTime
   * by just those ticks so the remainder carries over: 70 ms gives 2 ticks and leaves 4 ms. A
   * longer gap, or a clock earlier than lastTickTime, restarts timing from now at the cost of one
   * tick.
   */
  protected void updateTimer(SwipeView view)
  {
    long now = SystemClock.uptimeMillis();
    int advance;
    if (lastTickTime + 100 >= now && now >= lastTickTime)
    {
      advance = (int)(now - lastTickTime)/33;
      timeLeft -= advance;
      lastTickTime += advance*33;
    }
    else
    {
      lastTickTime = now;
      timeLeft--;
    }
    // Before the first move, the time stays full.
    if (phase == -1)
      timeLeft = 900;
    if (timeLeft < 0)
      timeLeft = 0;
  }
}
