/*
 * Holds process-wide static state for the game: the GameActivity, a lazily built typeface cache,
 * the locale index, a vertical scale correction and the current game mode. Most getters reach
 * through sActivity to the activity itself, its engine's texture and font managers, or its assets.
 * Those getters only work between setActivity and the activity's teardown; outside that window
 * they throw NullPointerException.
 */
package com.melverio.fortconquer;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.melverio.fortconquer.units.Player;
import com.melverio.framework.DeviceHelper;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.ITexture;

/**
 * Static access to the running GameActivity and the values shared by every scene. GameActivity
 * nulls the object statics on destroy (cleanStatic), so the typeface cache is rebuilt on demand.
 */
public final class AppContext {

	/**
	 * Values of getGameMode: the stage campaign, or an arena battle.
	 */
	public static final int GAME_MODE_STAGE = 0;
	public static final int GAME_MODE_ARENA = 1;

	private static GameActivity sActivity;

	/**
	 * [index][bold ? 1 : 0], filled as the typefaces are asked for.
	 */
	private static Typeface[][] sTypefaces;

	/**
	 * 0 default, 1 Korean, 2 Indonesian; indexes the per-locale atlas file arrays.
	 */
	private static int sLocale = 0;
	/**
	 * Worked value: a 16:9 screen (about 1.778) over 800/480 (about 1.667) gives roughly 1.07.
	 */
	private static float sScaleYMakeup = 1f;
	private static int sGameMode = GAME_MODE_STAGE;

	private AppContext() {
	}

	public static void setActivity(GameActivity activity) {
		sActivity = activity;
	}

	/**
	 * Null before GameActivity.onCreate and after onDestroy.
	 */
	public static GameActivity getActivity() {
		return sActivity;
	}

	public static Player getPlayer() {
		return sActivity.mPlayer;
	}

	/**
	 * The string resource, formatted with args when there are any.
	 */
	public static String getString(int resId, Object... args) {
		// Without arguments the resource string is returned as is, so a string containing % is
		// never run through the formatter.
		if (args == null || args.length == 0) {
			return sActivity.getString(resId);
		}
		return sActivity.getString(resId, args);
	}

	/**
	 * One of the machine's typefaces: 0 the default face, 1 sans serif, 2 serif, in the bold or the
	 * normal style.
	 */
	public static Typeface getTypeFace(int idx, boolean bold) {
		if (sTypefaces == null) {
			// Allocated on first use, and again after the statics are cleared: 3 faces by 2
			// styles.
			sTypefaces = new Typeface[3][2];
		}
		int style = bold ? 1 : 0;
		// Each face and style is created only once. For example, getTypeFace(1, true) fills [1][1]
		// with bold sans serif, and later calls return that same object.
		if (sTypefaces[idx][style] == null) {
			Typeface family;
			if (idx == 1) {
				family = Typeface.SANS_SERIF;
			} else if (idx == 2) {
				family = Typeface.SERIF;
			} else {
				// Index 0 lands here; an index outside 0 to 2 has already failed on the array
				// access above.
				family = Typeface.DEFAULT;
			}
			sTypefaces[idx][style] = Typeface.create(family, bold ? Typeface.BOLD : Typeface.NORMAL);
		}
		return sTypefaces[idx][style];
	}

	public static void loadTextures(ITexture... textures) {
		// Loads all textures in one manager call, while unloadTextures releases them one at a
		// time.
		sActivity.getEngine().getTextureManager().loadTextures(textures);
	}

	public static void unloadTextures(ITexture... textures) {
		for (int i = 0; i < textures.length; i++) {
			sActivity.getEngine().getTextureManager().unloadTexture(textures[i]);
		}
	}

	public static void loadFonts(Font... fonts) {
		sActivity.getEngine().getFontManager().loadFonts(fonts);
	}

	public static int getLocale() {
		return sLocale;
	}

	public static void setLocale(int locale) {
		sLocale = locale;
	}

	/**
	 * The screen's aspect ratio over the camera's 800/480; 1 until GameActivity sets it.
	 */
	public static float getScaleYMakeup() {
		return sScaleYMakeup;
	}

	public static void setScaleYMakeup(float scaleY) {
		sScaleYMakeup = scaleY;
	}

	public static String getDeviceId() {
		return DeviceHelper.getDeviceId();
	}

	public static AssetManager getAssets() {
		return sActivity.getAssets();
	}

	public static int getGameMode() {
		return sGameMode;
	}

	/**
	 * GAME_MODE_STAGE or GAME_MODE_ARENA; the battle button of the unit selection starts the mode
	 * set last.
	 */
	public static void setGameMode(int mode) {
		sGameMode = mode;
	}
}
