/*
 * Plays background music for the foreground activity and short sound effects, using static state
 * shared by all callers. startMusic records which activity owns the music and which track it
 * wants. updateMusic then creates or reuses the looping music player to match, honoring the
 * sound_music preference, and stopMusicFor releases both players. playSound first tries the
 * SoundManager2 pool and falls back to a one-shot MediaPlayer found through resourceMap, whose
 * completion restores the music volume. initialize must run before mapResource or playSound, which
 * use resourceMap.
 */
package eu.brisarex.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseArray;

public class SoundManager implements MediaPlayer.OnCompletionListener {

	private static SoundManager instance = null;
	protected static SparseArray resourceMap;
	protected static SoundManager2 soundPool;
	protected static MediaPlayer musicPlayer = null, effectPlayer = null;
	
	protected static int currentMusicId = 0, requestedMusicId = 0, currentEffectId = 0;

	protected static String currentActivityName = null;

	private static final int[] translucentAttrs = { android.R.attr.windowIsTranslucent };

	private SoundManager() { }

	public static void initialize() {
		if (instance == null) {
			instance = new SoundManager();
			ScreenApplication.instance.modules.add(instance);
			resourceMap = new SparseArray();
			soundPool = new SoundManager2();
			soundPool.loadSoundSetting();
		}
	}

	public static void mapResource(int soundId, int resId) {
		resourceMap.put(soundId, resId);
	}

	public static void startMusicFor(Activity activity) {
		if (activity != null) {
			startMusic(activity, (activity instanceof BaseActivity)? ((BaseActivity)activity).musicId : -1);
		}
	}

	public static void startMusic(Activity activity, int musicResId) {
		boolean translucent = false;
		try {
			TypedArray a = activity.obtainStyledAttributes(translucentAttrs);
			translucent = a.getBoolean(0, false);
			a.recycle();
		} catch (Exception e) { }
		// Translucent activities leave the owner and track alone, so the activity underneath keeps
		// its music.
		if (!translucent) {
			currentActivityName = activity.getClass().getName();
			requestedMusicId = musicResId;
			updateMusic();
		}
	}

	public static void stopMusicFor(Activity activity) {
		// Only the activity that owns the music, or any caller when none does, can stop it, so a
		// late stop from an older activity leaves the newer one's music playing.
		if (currentActivityName == null || currentActivityName.equals(activity.getClass().getName())) {
			currentActivityName = null;
			if (musicPlayer != null) {
				try { musicPlayer.release(); } catch (Throwable e) { }
				musicPlayer = null;
			}
			if (effectPlayer != null) {
				try { effectPlayer.release(); } catch (Throwable e) { }
				effectPlayer = null;
			}
		}
	}

	public static void updateMusic() {
		if (currentActivityName == null) return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance);
		if (prefs.getBoolean("sound_music", true)) {
			if (currentMusicId != requestedMusicId || musicPlayer == null) {
				musicPlayer = createPlayer(musicPlayer, (currentMusicId = requestedMusicId));
				if (musicPlayer != null) {
					musicPlayer.setLooping(true);
					// Music starts ducked to 10% volume while an effect is still playing.
					float v = (effectPlayer != null && effectPlayer.isPlaying())? 0.1f : 1.0f;
					musicPlayer.setVolume(v, v);
				}
			}
			if (musicPlayer != null) musicPlayer.start();
		} else if (musicPlayer != null) {
			musicPlayer.pause();
			// Rewinding means the track starts from the beginning when music is enabled again.
			musicPlayer.seekTo(0);
		}
	}

	public static void pauseMusic() {
		if (musicPlayer != null) musicPlayer.pause();
	}

	public static int playSound(int assetId) {
		if (soundPool != null){
			// A nonzero key means the pool played the sound; 0 falls through to the MediaPlayer
			// path.
			int key = soundPool.playSound(assetId);
			if (key != 0)
				return key;
		}
		Object obj = resourceMap.get(assetId);
		if (obj instanceof Number) {
			playEffect(((Number)obj).intValue(), false, true, false);
			return assetId;
		} else return 0;
	}

	private static void playEffect(int assetId, boolean pauseMusic, boolean isEffect, boolean isMusic) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScreenApplication.instance);
		isEffect &= prefs.getBoolean("sound_sound", true);
		isMusic &= prefs.getBoolean("sound_music", true);
		if (!isEffect && !isMusic) return;
		if (assetId != 0) {
			if (effectPlayer == null || currentEffectId != assetId) effectPlayer = createPlayer(effectPlayer, assetId);
			else {
				// Replaying the same effect rewinds the existing player by stopping it and
				// preparing it again.
				try {
					effectPlayer.stop();
					effectPlayer.prepare();
				} catch (Exception e) { }
			}
			currentEffectId = assetId;
			if (effectPlayer != null) {
				effectPlayer.start();
				effectPlayer.setOnCompletionListener(instance);
				if (musicPlayer != null && pauseMusic) musicPlayer.setVolume(0.1f, 0.1f);
			}
		}
	}

	protected static MediaPlayer createPlayer(MediaPlayer player, int soundRes) {
		MediaPlayer newPlayer;
		if (player == null) {
			newPlayer = new MediaPlayer();
			newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			newPlayer = player;
			player.reset();
		}
		// negative ids are looked up in the resource map (either a Uri or a raw resource id)
		if (soundRes < 0 ) {
			Object obj = resourceMap.get(soundRes);
			if (obj instanceof Uri) {
				try {
					newPlayer.setDataSource(ScreenApplication.instance, (Uri)obj);
					newPlayer.prepare();
				} catch (Throwable e) {
					newPlayer.release();
					newPlayer = null;
				}
				return newPlayer;
			} else if (obj instanceof Number) soundRes = ((Number)obj).intValue();
		}
		try {
			// Ids that end up 0 or negative, such as -3 with no map entry, fail here. In that case
			// the player, including one passed in, is released and null is returned, so callers
			// must replace their reference.
			AssetFileDescriptor afd1 = (soundRes > 0)? ScreenApplication.instance.getResources().openRawResourceFd(soundRes) : null;
			if (afd1 != null) {
				newPlayer.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
				afd1.close();
				newPlayer.prepare();
				return newPlayer;
			}
		} catch (Throwable e) { }
		newPlayer.release();
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Registered only on the effect player, so this undoes the music ducking and frees the
		// finished effect.
		if (musicPlayer != null) musicPlayer.setVolume(1.0f, 1.0f);
		if (effectPlayer != null) {
			effectPlayer.release();
			effectPlayer = null;
		}
	}

	public static void resumeMusic() {
		updateMusic();
		if (soundPool != null){
			// Pool sound settings are reloaded alongside the music check.
			soundPool.loadSoundSetting();
		}
	}

	public static SoundManager2 getSoundPool() {
		return soundPool;
	}
	
}
