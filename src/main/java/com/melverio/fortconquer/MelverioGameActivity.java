package com.melverio.fortconquer;

import android.os.Bundle;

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mGiftItems = new String[] { "giftpackage_small", "giftpackage_middle", "giftpackage_large" };
		super.onCreate(savedInstanceState);
	}

	/**
	 * A later resume hands on to the battle, the counterpart of GameActivity.onPause pausing it.
	 */
	@Override
	public void onResumeGame() {
		if (GameActivity.mGameScene != null) {
			GameActivity.mGameScene.onResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		bHasFocus = hasFocus;
	}
}
