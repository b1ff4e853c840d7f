/*
 * Loads the game's short effects and two looping music tracks once, in the constructor, through
 * AndEngine factories, then plays, stops or loops them by integer id. Effects live in mSoundsPool,
 * indexed by the id constants, and play calls are dropped while the sound flag is off. Background
 * music follows the engine's current scene: switchBGMusic points the shared static mSoundGameBg at
 * the war or title track, and the play, pause and stop music methods each call it before acting.
 * Both on/off flags start false, so nothing sounds until the setters are called.
 */
package com.melverio.fortconquer.sounds;

import com.melverio.fortconquer.GameActivity;

import java.io.IOException;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;

public class SoundPlayer {

	/**
	 * Checked only by playBGMusic; the pause and stop methods act whatever its value.
	 */
	private boolean mIsMusicOn;
	/**
	 * Gates both playSound forms; stopSound, setLoopCount and stopAllSounds ignore it.
	 */
	private boolean mIsSoundOn;
	public Music mSoundGameWar;
	public Music mSoundGameTitle;
	/**
	 * Static, so every SoundPlayer shares it; it holds whichever track switchBGMusic last chose
	 * and stays null until a music method runs.
	 */
	public static Music mSoundGameBg;

	protected GameActivity mGame;

	/**
	 * Each id is a slot in mSoundsPool, so a new id needs its own value below SOUND_ID_MAX and a
	 * matching load in the constructor.
	 */
	public static final int BUTTON = 0;
	public static final int COIN = 1;
	public static final int LEVEL_PASS = 2;
	public static final int LEVEL_FAIL = 3;
	public static final int WIND_ATTACK = 4;
	public static final int FIRE_ATTACK = 5;
	public static final int LIGHT_ATTACK = 6;
	public static final int ICE_ATTACK = 7;
	public static final int EARTH_ATTACK = 8;
	public static final int POISON_ATTACK = 9;
	public static final int EVOLVE = 10;
	public static final int SELECTED = 11;
	public static final int FORT_RUIN = 12;
	public static final int SCENE_CHANGE = 13;
	public static final int HOLY_FIRE = 14;
	public static final int FIRE_EXPLODE = 15;
	public static final int BIPED_DIE = 16;
	public static final int QUAD_DIE = 17;
	public static final int DRAGON_DIE = 18;

	public static final int WAVE_HORN = 19;
	public static final int LOGO = 20;
	public static final int STAGE_START = 21;
	public static final int FORT_EXPLODE = 22;
	public static final int DLG_OK = 23;
	public static final int DLG_CANCEL = 24;
	public static final int SOUND_ID_MAX = 25;

	/**
	 * A slot stays null when an exception ends the constructor before its load.
	 */
	public Sound[] mSoundsPool;

	public void setSoundEnabled(boolean enabled) {
		mIsSoundOn = enabled;
	}

	public boolean isSoundEnabled() {
		return mIsSoundOn;
	}

	public void setMusicEnabled(boolean enabled) {
		mIsMusicOn = enabled;
	}

	public boolean isMusicEnabled() {
		return mIsMusicOn;
	}

	public SoundPlayer(GameActivity game) {
		mGame = game;
		try {
			// All loads run in one try, so an IOException or IllegalStateException on any asset
			// skips every load after it, including both music tracks, leaving only a printed stack
			// trace.
			mSoundsPool = new Sound[SOUND_ID_MAX];

			mSoundsPool[BUTTON] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame, "mfx/3button.ogg");

			mSoundsPool[COIN] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame, "mfx/6coin.ogg");

			mSoundsPool[LEVEL_PASS] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/sound_pass_3.2.ogg");

			mSoundsPool[LEVEL_FAIL] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/sound_fail_3.3.ogg");
			

			mSoundsPool[WIND_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-1wind.ogg");

			// Attack effects drop to 0.6 right after loading, so they stay quieter than the
			// interface sounds left at default volume.
			mSoundsPool[WIND_ATTACK].setVolume(0.6f);

			mSoundsPool[FIRE_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-2fire.ogg");

			mSoundsPool[FIRE_ATTACK].setVolume(0.6f);

			mSoundsPool[LIGHT_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-3light.ogg");

			mSoundsPool[LIGHT_ATTACK].setVolume(0.6f);

			mSoundsPool[EARTH_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-5earth.ogg");
			
			mSoundsPool[EARTH_ATTACK].setVolume(0.6f);

			mSoundsPool[ICE_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-4ice.ogg");

			mSoundsPool[ICE_ATTACK].setVolume(0.6f);

			mSoundsPool[POISON_ATTACK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/1-6poison.ogg");
			
			mSoundsPool[POISON_ATTACK].setVolume(0.6f);

			mSoundsPool[EVOLVE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/2evolve.ogg");

			mSoundsPool[SELECTED] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/3selected.ogg");

			mSoundsPool[FORT_RUIN] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/4fort_ruin.ogg");

			mSoundsPool[SCENE_CHANGE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/5scene.ogg");

			mSoundsPool[HOLY_FIRE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/8fire_fly.ogg");

			mSoundsPool[FIRE_EXPLODE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/8fire_explode.ogg");

			mSoundsPool[BIPED_DIE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/9-1biped_die.ogg");

			mSoundsPool[QUAD_DIE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/9-2quad_die.ogg");

			mSoundsPool[DRAGON_DIE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/9-3dragon_die.ogg");


			mSoundsPool[LOGO] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/melverio_logo.ogg");

			mSoundsPool[WAVE_HORN] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/10horn.ogg");
			
			mSoundsPool[STAGE_START] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/sound_stage_start.ogg");
			
			
			mSoundsPool[FORT_EXPLODE] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/sound_bomb_4.6.ogg");
			
			mSoundsPool[FORT_EXPLODE].setVolume(0.6f);
			
			mSoundsPool[DLG_OK] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/dlg_ok.ogg");
			
			mSoundsPool[DLG_CANCEL] = SoundFactory.createSoundFromAsset(
					mGame.getEngine().getSoundManager(), mGame,
					"mfx/dlg_cancel.ogg");
			
			// Each track is stopped, re-prepared and set to loop here, so its MediaPlayer is
			// already prepared when it is first played.
			mSoundGameWar = MusicFactory.createMusicFromAsset(mGame.getEngine().getMusicManager(), mGame, "mfx/bg_snow.ogg");
			
			if(mSoundGameWar != null) {
				mSoundGameWar.stop();
				mSoundGameWar.getMediaPlayer().prepare();
				mSoundGameWar.setLooping(true);
			}
			
			mSoundGameTitle = MusicFactory.createMusicFromAsset(mGame.getEngine().getMusicManager(), mGame, "mfx/bg_title.ogg");
			if(mSoundGameTitle != null) {
				mSoundGameTitle.stop();
				mSoundGameTitle.getMediaPlayer().prepare();
				mSoundGameTitle.setLooping(true);
			}
			
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void playSound(int soundId) {
		playSound(soundId, 0);
	}// end of function 'playSound'

	/**
	 * A positive repeats sets the loop count before playing; zero or less keeps the sound's
	 * existing loop count, so a count set earlier still applies.
	 */
	public void playSound(int soundId, int repeats) {
		if (soundId > SOUND_ID_MAX) {
			return;
		}
		if (!mIsSoundOn) {
			return;
		}
		if (repeats > 0) {
			mSoundsPool[soundId].setLoopCount(repeats);
		}

		mSoundsPool[soundId].play();
	}// end of function 'playSound'
	
	public void stopSound(int soundId) {
		if (soundId > SOUND_ID_MAX) {
			return;
		}
		mSoundsPool[soundId].stop();
	}

	public void setLoopCount(int soundId, int repeats) {
		if (soundId > SOUND_ID_MAX) {
			return;
		}
		mSoundsPool[soundId].setLoopCount(repeats);
	}
	
	/**
	 * Unlike the repeat form, this sets looping on or off on every call before playing.
	 */
	public void playSound(int soundId, boolean isLooping) {
		if (soundId > SOUND_ID_MAX) {
			return;
		}
		if (!mIsSoundOn) {
			return;
		}

		mSoundsPool[soundId].setLooping(isLooping);
		mSoundsPool[soundId].play();
	}
	
	/**
	 * Compared by reference with the two static scenes on GameActivity; any other scene, including
	 * null, selects the title track.
	 */
	public void switchBGMusic() {
		if( (mGame.getEngine().getScene() == GameActivity.mGameScene) || (mGame.getEngine().getScene() == GameActivity.mArenaScene) ) {
			mSoundGameBg = mSoundGameWar;
		} else {
			mSoundGameBg = mSoundGameTitle;
		}
	}
	
	/**
	 * Stopping the old track before reselecting keeps the title music from running on under the
	 * war music after a scene change.
	 */
	public void playBGMusic() {
		if (mSoundGameBg != null) {
			mSoundGameBg.stop();
		}
		
		switchBGMusic();
		
		// Music restarts only with the music flag on and GameActivity.bHasFocus set; otherwise the
		// old track has been stopped and nothing replaces it.
		if (mSoundGameBg != null && SoundPlayer.this.isMusicEnabled() && GameActivity.bHasFocus) {
			
			// Android's MediaPlayer cannot start again after stop without prepare, so the track is
			// prepared here before play.
			mSoundGameBg.stop();
			try {
				mSoundGameBg.getMediaPlayer().prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSoundGameBg.play();
			mSoundGameBg.setLooping(true);
		}
	}
	
	/**
	 * Pauses the track picked for the current scene, and only while it is playing.
	 */
	public void pauseBGMusic() {
		switchBGMusic();
		if(mSoundGameBg != null) {
			if(mSoundGameBg.isPlaying()) {
				mSoundGameBg.pause();
			}
		}
	}
	
	public void stopBGMusic() {
		switchBGMusic();
		if(mSoundGameBg != null) {
			mSoundGameBg.stop();
		}
	}
	
	/**
	 * Skips null slots, so it still works after a partial load.
	 */
	public void stopAllSounds() {
		for(int i=0;i<SOUND_ID_MAX;i++) {
			if(mSoundsPool[i] != null) {
				mSoundsPool[i].stop();
			}
		}
	}

}
