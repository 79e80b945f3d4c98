/*
 * Keeps sound effects under ids chosen by the caller, mapped to the ids SoundPool assigns on load,
 * and plays them only while the sound preference is on. loadSoundSetting reads that preference,
 * which defaults to on. soundEnabled starts false, though, so nothing plays until loadSoundSetting
 * has been called. After release the pool and the map are null, so no other method may be called.
 */
package eu.brisarex.base;

import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.SparseArray;

/**
 * Plays sound effects through a SoundPool limited to 4 concurrent streams.
 */
public class SoundManager2 {
	protected boolean soundEnabled = false;
	protected String soundPrefKey = "sound_sound";

	protected SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	protected SparseArray soundIds = new SparseArray(4);

	public void release() {
		soundPool.release();
		soundPool = null;

		soundIds = null;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void loadSoundSetting() {
		soundEnabled = PreferenceManager.getDefaultSharedPreferences(
				ScreenApplication.instance).getBoolean(soundPrefKey,
				true);
	}

	public void loadSound(int soundId, int resId) {
		int soundID = soundPool.load(ScreenApplication.instance, resId, 1); // 调用soundPool.load返回每个声音文件在池中的ID
		// Loading again under the same soundId replaces the earlier mapping.
		soundIds.put(soundId, soundID);
	}

	// 开始播放声音
	public int playSound(int soundId) {

		if (soundEnabled) {
			Integer soundID = (Integer)soundIds.get(soundId);
			// An id that was never loaded plays nothing and returns 0, the same result as when
			// sound is off.
			if (soundID != null) {
				return soundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}
		return 0;
	}

	public int playSound(int soundId, float volume, int loop) {
		if (soundEnabled) {
			Integer soundID = (Integer)soundIds.get(soundId);
			if (soundID != null)
				return soundPool.play(soundID, volume, volume, 0, loop, 1f);
		}
		return 0;
	}

	public int playSound(int soundId, float volume, int loop, int priority,
			float rate) {
		if (!soundEnabled)
			return 0;
		Integer soundID = (Integer)soundIds.get(soundId);
		if (soundID == null)
			return 0;
		return soundPool.play(soundID, volume, volume, priority, loop, rate);
	}

}
