package com.melverio.fortconquer;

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
	 * MIDDLE, LARGE), which CCPrefs.getGiftPackageType returns.
	 */
	public static final String[] mGiftItems = { "giftpackage_small", "giftpackage_middle", "giftpackage_large" };

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		bHasFocus = hasFocus;
	}
}
