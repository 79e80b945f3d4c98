/*
 * Tracks campaign progress: prepare decodes boxes into BoxInfo records and binds the shared
 * per-level progress array, recalculate turns that array into a star total and pushes it to the
 * social score, and writeTo/readFrom persist it after the base marker. ProgressManager.resume
 * calls prepare before restoring, so progress is bound before readFrom runs.
 */
package eu.bl.common.gamestate;

import eu.bl.common.R;
import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;
import eu.bl.common.graphics.BitmapAtlas;
import eu.bl.common.graphics.BitmapManager;
import eu.bl.common.social.SocialManager;

import java.nio.ByteBuffer;

public class BoxProgress extends ProgressNode {

    /**
     * The star cap is the star atlas's tile count, or 1 when that atlas isn't available.
     */
    public final int getMaxStars() {
        BitmapAtlas atlas = BitmapManager.getAtlas(R.id.atlas_star_puzzle);
        return atlas != null ? atlas.tileCount : 1;
    }

    public void update(boolean force) {
        recalculate();
    }

    protected void recalculate() {
        int i, stars;
        // With flag bit 4, states over the cap are clamped and written back, then weighted through
        // pointsPerStar; without it, positive states are summed, so a state of 4 adds 6 in the
        // first mode and 4 in the second.
        if ((flags & 4) != 0) {
            int maxStars = getMaxStars();
            for (i = progress.length, stars = 0; i > 0; i--) {
                int state = progress[i - 1];
                if (state > 0) {
                    if (state > maxStars) {
                        progress[i - 1] = (byte) maxStars;
                        state = maxStars;
                    }
                    stars += pointsPerStar[state];
                }
            }
        } else {
            for (i = stars = 0; i < progress.length; i++) {
                stars += progress[i] > 0 ? progress[i] : 0;
            }
        }
        total = stars;

        // keep the social score of difficulty 2 in sync with the star total
        SocialManager social = SocialManager.instance;
        DifficultyProgress difficulty = ProgressManager.instance.findDifficulty(2);
        // The score is only pushed when it differs from the current result and
        // ImageUtils.isUnlocked is false.
        if (social.scores[difficulty.difficulty].getResult() != total && !ImageUtils.isUnlocked) {
            SocialManager.instance.setScore(difficulty.difficulty, total, 0);
        }
    }

    @Override
    public void prepare() {
        String[] boxes = ScreenApplication.instance.getResources().getStringArray(R.array.game_boxes);
        byte[] levels;
        int off = 0;

        this.boxes = new BoxInfo[boxes.length];
        for (int i = 0, length = this.boxes.length; i < length; i++) {
            String box = boxes[i];
            levels = ImageUtils.decodeBytes(box);
            BoxInfo info = new BoxInfo();
            info.index = i;
            // A string without '-' keeps its whole text as title, since indexOf gives -1.
            info.title = box.substring(box.indexOf('-') + 1);
            info.group = levels[0];
            // Byte 0 is the group and the rest are byte pairs, so 7 bytes give 3 values and an odd
            // trailing byte is dropped.
            int[] data = new int[(levels.length - 1) >> 1];
            for (int k = 0, locations = data.length; k < locations; k++) {
                int lo = levels[k * 2 + 1] & 0xFF, hi = levels[k * 2 + 2] & 0xFF;
                // Each value is lo + hi*255, so lo 10 and hi 2 give 520.
                data[k] = lo + (hi * 256 - hi);
            }
            info.levels = data;
            // The running level count gives each box its own slice of the flat progress array.
            info.offset = off;
            off += info.levels.length;
            this.boxes[i] = info;
        }

        progress = SocialManager.instance.localUser.campaignProgress;
        // The progress array must match the total level count exactly; a null array is accepted
        // only when there are no levels.
        if (progress != null && progress.length != off || progress == null && off != 0) {
            throw new RuntimeException();
        }
    }

    @Override
    public boolean writeTo(ByteBuffer data) {
        if (!super.writeTo(data)) return false;
        data.putInt(progress.length);
        for (int i = 0; i < progress.length; i++) {
            data.putInt(progress[i]);
        }
        return true;
    }

    @Override
    public boolean readFrom(ByteBuffer data) {
        if (!super.readFrom(data)) return false;
        int length = data.getInt();
        // Extra saved entries are ignored, and a saved state only raises the local one: saved 3
        // over local 5 keeps 5.
        if (length > progress.length) {
            length = progress.length;
        }

        for (int i = 0; i < length; i++) {
            int state = data.getInt();
            if (state > progress[i]) {
                progress[i] = state;
            }
        }
        recalculate();
        return true;
    }

    public static final int[] pointsPerStar = new int[]{
            0, 2, 3, 4, 6, 8, 10, 13, 16, 19, 23, 27, 31
    };

    protected BoxInfo[] boxes;
    protected int[] progress;

    public int flags;
    public int total;

    protected BoxProgress() {
        super(0);
    }
}
