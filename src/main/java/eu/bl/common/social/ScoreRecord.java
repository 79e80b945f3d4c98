/*
 * Keeps one score slot for the local player: the result, level, date and rank it has stored, plus
 * the best values taken from a leaderboard Score. updateFromScore merges a server Score into this
 * record, raises shared campaign progress decoded from the score's "puzzle" context, and grants
 * achievement progress when the record falls inside the configured range. write and read persist
 * the stored fields as a fixed 20-byte block. Until setRange is called, awardKey stays null and no
 * award is granted.
 */
package eu.bl.common.social;

import com.scoreloop.client.android.core.model.Score;

import eu.brisarex.base.ImageUtils;
import eu.bl.common.gamestate.BoxProgress;
import eu.bl.common.gamestate.ProgressManager;

import java.nio.ByteBuffer;

public class ScoreRecord {

    protected int id;
    public boolean enabled;
    protected int bestLevel;
    protected int bestResult;
    protected int rank;
    protected String sequence;
    protected long date;
    protected int level;
    protected int result;

    protected int lastRank;
    protected String awardKey;
    protected int rangeStart;
    protected int rangeEnd;

    /**
     * Rank, last rank, best level and best result all start at -1 as "unknown"; sequence must not
     * be null because toString is called on it.
     */
    protected ScoreRecord(int id, CharSequence sequence, long date) {
        this.level = 0;
        this.result = 0;
        this.date = date;
        this.lastRank = -1;
        this.rank = -1;
        this.bestLevel = -1;
        this.bestResult = -1;
        this.enabled = true;
        this.id = id;
        
        this.sequence = sequence.toString();
    }
    
    /**
     * Sets the achievement that is advanced by one when the record is ranked at or better than
     * rangeStart with a result of at least rangeEnd.
     */
    public void setRange(String awardKey, int rangeStart, int rangeEnd) {
        this.awardKey = awardKey;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }
    
    /**
     * Writes 4+4+8+4 = 20 bytes, and read must consume them in this same order.
     */
    public void write(ByteBuffer buffer) {
        buffer.putInt(result);
        buffer.putInt(level);
        buffer.putLong(date);
        buffer.putInt(lastRank);
    }
    
    public void read(ByteBuffer input) {
        result = input.getInt();
        level = input.getInt();
        date = input.getLong();
        lastRank = input.getInt();
    }
    
    public int getResult() {
        return result;
    }
    
    /**
     * Returns true when anything visible changed: campaign progress, rank or the stored result.
     */
    protected boolean updateFromScore(Score score, boolean anonymous) {
        boolean progress = false;
        rank = -1;
        bestResult = 0;
        bestLevel = -1;
        long newDate = date;
        
        if (score != null) {
            bestResult = score.getResult().intValue();
            bestLevel = score.getLevel() != null ? score.getLevel().intValue() : -1;
            
            // Merges campaign progress carried in the score, one signed byte per campaign entry,
            // keeping the larger value for each entry.
            Object obj = score.getContext() != null ? score.getContext().get("puzzle") : null;
            
            if (obj instanceof String) {
                ByteBuffer buffer = ImageUtils.decodeBuffer((String)obj);
                
                int puzzle[] = SocialManager.instance.localUser.campaignProgress;
                boolean modified = false;
                // Stops at whichever is shorter, the local array or the decoded buffer, so a short
                // or long payload never overruns.
                for (int i = 0, n = puzzle.length; i < n && buffer.hasRemaining(); ++i) {
                    int val = (int) buffer.get();
                    if (val > puzzle[i]) {
                        puzzle[i] = val;
                        modified = true;
                        progress = true;
                    }
                }
                
                if (modified) {
                    // Only a real increase refreshes the open box, so equal or lower server values
                    // cost nothing.
                    BoxProgress box = ProgressManager.instance.currentBox;
                    if (box != null) {
                        box.update(true);
                    }
                }
            }
            
            if (anonymous) {
                // Anonymous scores get no server rank: -3 marks a qualifying result whose award is
                // not yet reached, -2 everything else; the stored result is left untouched.
                rank = rangeEnd <= result && !SocialManager.instance.isAchievementReached(awardKey) ? -3 : -2;
                return progress;
            }
            
            // A score without a rank keeps the -1 set above.
            rank = score.getRank() != null ? score.getRank().intValue() : rank;
            
            if (score.getContext() != null) {
                if (score.getContext().containsKey("date")) {
                    newDate = ((Number)score.getContext().get("date")).longValue();
                }
            }
        }
        
        // Any rank change counts as progress, even a change from -1 to a real rank.
        progress |= lastRank != rank;
        lastRank = rank;
    
        // Without a score, newDate equals date, so this branch runs and stores result 0 and level
        // -1. With a score whose context date is 0 and an enabled record holding 500 against a
        // best of 800, the first test stores 800.
        if ((enabled && result < bestResult) || newDate >= date) {
            result = bestResult;
            level = bestLevel;
            date = newDate;
            progress = true;
        }
        
        // Example: rangeStart 10, lastRank 3, rangeEnd 500 and result 800 add one step to the
        // award; a lastRank of -1 also passes any rangeStart of -1 or more.
        if (awardKey != null && rangeStart >= lastRank && rangeEnd <= result) {
            SocialManager.instance.addAchievementProgressByName(awardKey, 1);
        }
        
        return progress;
    }
}
