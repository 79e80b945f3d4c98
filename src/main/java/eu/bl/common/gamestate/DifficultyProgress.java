/*
 * Progress node for one game mode, whose id doubles as the mode; difficultyKeys holds string keys
 * for difficulty slots 1 to 3 and leaves the other slots null.
 */
package eu.bl.common.gamestate;

public class DifficultyProgress extends ProgressNode {
    public final int getStateId() {
        return id;
    }

    public void reset() {
    }

    public DifficultyProgress(int id, int difficulty) {
        super(id);
        this.difficulty = difficulty;
        // The node id is the game mode.
        mode = id;
    }

    public int difficulty;
    public int mode, baseScore;

    public static final String[] difficultyKeys;
    static {
        difficultyKeys = new String[7];
        difficultyKeys[1] = "rating_difficulty";
        difficultyKeys[2] = "puzzle_difficulty";
        difficultyKeys[3] = "zen_difficulty";
    }
}
