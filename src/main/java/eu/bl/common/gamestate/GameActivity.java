/*
 * Game screen activity that, unless redirectToSplash takes over, frees the social header and
 * hidden images, applies a difficulty passed in the intent, and saves progress when stopped.
 */
package eu.bl.common.gamestate;

import android.os.Bundle;

import eu.brisarex.base.BaseActivity;
import eu.brisarex.base.SoundManager2;
import eu.bl.common.social.SocialManager;

public class GameActivity extends BaseActivity {

    public GameActivity() {musicId = -2;}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        if (!redirectToSplash(savedInstanceState)) {
            SocialManager.instance.recycleHeaderBitmaps();
            SocialManager.instance.recycleHiddenImage();
            super.onCreate(savedInstanceState);
            // A missing extra yields -1 and leaves the current difficulty as is; an id with no
            // registered difficulty is also ignored by setCurrentDifficulty.
            int mode = getIntExtra("eu.bl.default", -1);
            if (mode >= 0) {
                ProgressManager.instance.setCurrentDifficulty(mode);
            }
        }
    }

    @Override
    public void onStop() {
        // Unless feature flag bit 2 is set, pending social submissions are sent and then the whole
        // progress state is written.
        if ((featureFlags & 2) == 0) {
            if (SocialManager.instance != null) {
                SocialManager.instance.submitPending();
            }
            ProgressManager.save();
        }
        super.onStop();
    }

    @Override
	protected void onDestroy() {
        // The sound pool is released only when this activity was not redirected.
        if (!wasRedirected()) {
            if (soundPool != null) {
                soundPool.release();
            }
            super.onDestroy();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // soundPool is never assigned in this class, so it may still be null here.
        if (soundPool != null) {
            soundPool.loadSoundSetting();
        }
    }

    public SoundManager2 soundPool;
}
