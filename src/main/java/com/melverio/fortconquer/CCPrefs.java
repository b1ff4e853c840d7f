/*
 * Wraps two private SharedPreferences files as static helpers. Most values go in the main file,
 * while getSafeInt and setSafeInt use a second file, so the same key in the two groups names two
 * separate values. Every setter commits synchronously: the value is on disk when the call returns,
 * at the cost of blocking the calling thread. Indexed entries build their keys by appending a
 * number to a prefix, and each getter has its own default for absent keys.
 */
package com.melverio.fortconquer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game's saved state in SharedPreferences. Currency, progress and purchase counts go through
 * the "safe" ints, which live in a preferences file of their own; everything else is in the main
 * file.
 */
public final class CCPrefs {

	private static final String PREFS_NAME = "fortconquer";
	/**
	 * Because the files are separate, getSafeInt(c, "x") and getInt(c, "x", 0) read different
	 * stores.
	 */
	private static final String SAFE_PREFS_NAME = "fortconquer_safe";

	private static final String KEY_CARD_NUM = "card_num";
	private static final String KEY_CARD = "card";
	private static final String KEY_GOOD = "good_";
	private static final String KEY_RECORD = "record";
	private static final String KEY_ARENA_RECORD = "arena_record";
	private static final String KEY_LEVEL_PASSED = "level_passed";
	private static final String KEY_SOUND = "sound_enabled";
	private static final String KEY_MUSIC = "music_enabled";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_GIFT_PACKAGE_TYPE = "gift_package_type";
	private static final String KEY_DRAGON_TYPE = "dragon_type";
	private static final String KEY_GIFT_PACKAGE_SHOW_TIME = "gift_package_show_time";
	private static final String KEY_NEW_CHECKED = "new_checked";

	private CCPrefs() {
	}

	private static SharedPreferences prefs(Context context) {
		// Looked up on each call rather than kept in a field, so the helpers work with whatever
		// Context is passed.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences safePrefs(Context context) {
		return context.getSharedPreferences(SAFE_PREFS_NAME, Context.MODE_PRIVATE);
	}

	// ------------------------------------------------------------------ safe ints

	/**
	 * 0 when the key was never set.
	 */
	public static int getSafeInt(Context context, String key) {
		return getSafeInt(context, key, 0);
	}

	public static int getSafeInt(Context context, String key, int def) {
		return safePrefs(context).getInt(key, def);
	}

	public static void setSafeInt(Context context, String key, int value) {
		// commit writes before returning, and its success result is ignored; after a failed write
		// the old value stays and the caller gets no sign.
		safePrefs(context).edit().putInt(key, value).commit();
	}

	// ------------------------------------------------------------------ plain values

	public static int getInt(Context context, String key, int def) {
		// Caller-chosen keys share this file with the named constants above, so passing "card_num"
		// here would read or overwrite the card count.
		return prefs(context).getInt(key, def);
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}

	public static void saveLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * Null when the key is absent.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public static void saveString(Context context, String key, String value) {
		// Removing rather than storing keeps absence as the one marker for no value, which
		// getString reports as null.
		if (value == null) {
			remove(context, key);
		} else {
			prefs(context).edit().putString(key, value).commit();
		}
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	// ------------------------------------------------------------------ cards and goods

	/**
	 * The shop good in slot index, stored under "good_" + index; null for an empty slot.
	 */
	public static String getGood(Context context, int index) {
		// The key is the prefix plus the decimal index; slot 3, for example, is stored under
		// "good_3".
		return getString(context, KEY_GOOD + index);
	}

	public static void saveGood(Context context, int index, String good) {
		saveString(context, KEY_GOOD + index, good);
	}

	public static int getCardNum(Context context) {
		return prefs(context).getInt(KEY_CARD_NUM, 0);
	}

	public static void setCardNum(Context context, int num) {
		prefs(context).edit().putInt(KEY_CARD_NUM, num).commit();
	}

	/**
	 * The owned card at index, in the Card.toString format.
	 */
	public static String getCard(Context context, int index) {
		// No separator: index 12 gives "card12". Since the index is an int, the key can never
		// equal "card_num".
		return getString(context, KEY_CARD + index);
	}

	public static void setCard(Context context, int index, String card) {
		saveString(context, KEY_CARD + index, card);
	}

	/**
	 * True once the owned cards have been saved.
	 */
	public static boolean getRecord(Context context) {
		return prefs(context).getBoolean(KEY_RECORD, false);
	}

	public static void setRecord(Context context, boolean record) {
		prefs(context).edit().putBoolean(KEY_RECORD, record).commit();
	}

	/**
	 * True once the arena values have been given their first values.
	 */
	public static boolean getArenaRecord(Context context) {
		return prefs(context).getBoolean(KEY_ARENA_RECORD, false);
	}

	public static void setArenaRecord(Context context, boolean record) {
		prefs(context).edit().putBoolean(KEY_ARENA_RECORD, record).commit();
	}

	// ------------------------------------------------------------------ progress

	/**
	 * The last stage passed in the world; 0 before the first win.
	 */
	public static int getLevelPassed(Context context, int world) {
		// One key per world; world 2, for example, uses "level_passed2".
		return prefs(context).getInt(KEY_LEVEL_PASSED + world, 0);
	}

	public static void setLevelPassed(Context context, int world, int stage) {
		prefs(context).edit().putInt(KEY_LEVEL_PASSED + world, stage).commit();
	}

	/**
	 * Whether the "new" mark of the current ten stages has been seen.
	 */
	public static boolean hasNewChecked(Context context) {
		return prefs(context).getBoolean(KEY_NEW_CHECKED, false);
	}

	public static void setNewChecked(Context context, boolean checked) {
		prefs(context).edit().putBoolean(KEY_NEW_CHECKED, checked).commit();
	}

	// ------------------------------------------------------------------ settings

	/**
	 * On until the player turns it off.
	 */
	public static boolean isSoundEnabled(Context context) {
		// The default of true means a fresh install starts with sound on until a false is saved.
		return prefs(context).getBoolean(KEY_SOUND, true);
	}

	public static void setSoundEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_SOUND, enabled).commit();
	}

	/**
	 * On until the player turns it off.
	 */
	public static boolean isMusicEnabled(Context context) {
		return prefs(context).getBoolean(KEY_MUSIC, true);
	}

	public static void setMusicEnabled(Context context, boolean enabled) {
		prefs(context).edit().putBoolean(KEY_MUSIC, enabled).commit();
	}

	/**
	 * The player's id for the offer wall, made once and kept.
	 */
	public static String getUserId(Context context) {
		String userId = getString(context, KEY_USER_ID);
		// The first call generates a random UUID and saves it. Later calls return the same string
		// until the app's data is cleared.
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			saveString(context, KEY_USER_ID, userId);
		}
		return userId;
	}

	// ------------------------------------------------------------------ gift package

	/**
	 * A GiftPackageDlg.GIFTTYPE value, and the index into GameActivity.mGiftItems; 0 by default.
	 */
	public static int getGiftPackageType(Context context) {
		// Callers use this as an array index, so stored values need to stay between 0 and
		// mGiftItems.length - 1.
		return prefs(context).getInt(KEY_GIFT_PACKAGE_TYPE, 0);
	}

	/**
	 * The dragon the gift package offers; 0 by default.
	 */
	public static int getDragonType(Context context) {
		return prefs(context).getInt(KEY_DRAGON_TYPE, 0);
	}

	/**
	 * The day of the year (Calendar.DAY_OF_YEAR) the gift package was last dealt with; the gift
	 * button stays hidden for the rest of that day. 0 when never set.
	 */
	public static int getGiftPackageShowTime(Context context) {
		// Calendar.DAY_OF_YEAR runs from 1 to 366, so the default 0 never matches today and the
		// button shows on a fresh install.
		return prefs(context).getInt(KEY_GIFT_PACKAGE_SHOW_TIME, 0);
	}

	public static void setGiftPackageShowTime(Context context, int dayOfYear) {
		prefs(context).edit().putInt(KEY_GIFT_PACKAGE_SHOW_TIME, dayOfYear).commit();
	}
}
