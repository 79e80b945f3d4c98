/*
 * Checks through Robolectric's shadow SoundPool that both playSound forms of SoundManager2 hand
 * their loop count and priority to the pool in the expected argument positions, with the short
 * form leaving priority at 0.
 */
package eu.brisarex.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import eu.bl.swipe.R;

@RunWith(RobolectricTestRunner.class)
public class SoundManager2Test {

	@Test
	public void loopAndPriorityReachThePoolInPlace() {
		SoundManager2 sounds = new SoundManager2();
		sounds.loadSoundSetting();
		sounds.loadSound(2, R.raw.snd_game_level_up);
		sounds.playSound(2, 0.5f, 3);
		sounds.playSound(2, 1f, 2, 1, 1f);
		ShadowSoundPool pool = shadowOf(sounds.soundPool);
		// The playbacks of one resource are listed in play order, so index 0 is the three-argument
		// call and index 1 is the five-argument one.
		ShadowSoundPool.Playback looped = pool.getResourcePlaybacks(R.raw.snd_game_level_up).get(0);
		assertEquals(3, looped.loop);
		assertEquals(0, looped.priority);
		ShadowSoundPool.Playback full = pool.getResourcePlaybacks(R.raw.snd_game_level_up).get(1);
		assertEquals(2, full.loop);
		assertEquals(1, full.priority);
	}
}
