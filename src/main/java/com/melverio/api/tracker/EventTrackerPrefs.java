/*
 * Stores and reads one referrer string in a private SharedPreferences file. The file is opened
 * lazily and cached in a static field that both methods share.
 */
package com.melverio.api.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public class EventTrackerPrefs {

	protected static final String DATA_FILE_NAME = "et_data";
	protected static final String DATA_REFERRER_STRING_KEY = "ref";

	private static SharedPreferences _eventTrackerPrefs;

	/**
	 * Opens the file only on first use; later calls ignore the context they are passed.
	 */
	private static void ensureInit(Context context) {
		if (_eventTrackerPrefs == null) {
			_eventTrackerPrefs = context.getSharedPreferences(DATA_FILE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	public static synchronized String getReferrerString(Context context) {
		ensureInit(context);
		return _eventTrackerPrefs.getString(DATA_REFERRER_STRING_KEY, "");
	}

	protected static synchronized void saveReferrerString(Context context,
			String referrer) {
		ensureInit(context);

		SharedPreferences.Editor editor = _eventTrackerPrefs.edit();
		editor.putString(DATA_REFERRER_STRING_KEY, referrer);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
