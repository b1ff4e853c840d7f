/*
 * Adds game-wide lifecycle handling to the engine's base activity. It publishes the focus state
 * and the gift product ids as statics, and pauses the background music when the game is left. On
 * regaining focus it restarts the music only if it had been playing. onPauseGame records that fact
 * and onWindowFocusChanged uses it up, so they depend on running in that order.
 */
package com.melverio.fortconquer;

import android.os.Bundle;

import com.melverio.fortconquer.sounds.SoundPlayer;

import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Base of GameActivity. Other classes read these statics as GameActivity.bHasFocus and
 * GameActivity.mGiftItems.
 */
public abstract class MelverioGameActivity extends BaseGameActivity {

	/**
	 * Whether the game window has focus; background music only starts while it has.
	 */
	public static boolean bHasFocus = false;

	/**
	 * Google Play products of the gift packages, indexed by GiftPackageDlg.GIFTTYPE (SMALL,
	 * MIDDLE, LARGE), which CCPrefs.getGiftPackageType returns. Each activity gets its own array:
	 * unit select keeps it in a field, and GameActivity.onDestroy empties the arrays of its scenes.
	 */
	public static String[] mGiftItems;

	/**
	 * Whether the music was playing when the player left the game; the focus coming back plays
	 * it again.
	 */
	private boolean mMusicPausedOnLeave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the array exists before anything the base class's
		// creation runs; each new activity replaces the previous array.
		mGiftItems = new String[] { "giftpackage_small", "giftpackage_middle", "giftpackage_large" };
		super.onCreate(savedInstanceState);
	}

	/**
	 * A later resume hands on to the battle, the counterpart of GameActivity.onPause pausing it.
	 */
	@Override
	public void onResumeGame() {
		// Null until a battle scene exists, so a resume from the menus does nothing here.
		if (GameActivity.mGameScene != null) {
			GameActivity.mGameScene.onResume();
		}
	}

	/**
	 * Leaving the game pauses the music.
	 */
	@Override
	public void onPauseGame() {
		// Checked before pausing, because afterwards isPlaying would report false.
		mMusicPausedOnLeave = SoundPlayer.mSoundGameBg != null
				&& SoundPlayer.mSoundGameBg.isPlaying();
		GameActivity.sSoundPlayer.pauseBGMusic();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		bHasFocus = hasFocus;
		// Back in the game, the current scene's music plays again, as the music switch allows.
		if (hasFocus && mMusicPausedOnLeave) {
			// Cleared so a later focus change without a new pause does not start the music again.
			mMusicPausedOnLeave = false;
			GameActivity.sSoundPlayer.playBGMusic();
		}
	}
}
