// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.EasyTracker): one
// tracker that keeps every hit sent, in order, for tests to read; nothing leaves the device.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker sInstance;
	private static final List<Map<String, String>> sSent = new ArrayList<Map<String, String>>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void send(Map<String, String> params) {
		synchronized (sSent) {
			sSent.add(new HashMap<String, String>(params));
		}
	}

	/**
	 * activityStart and activityStop do nothing here; in Analytics v3 they begin and end tracking
	 * of the activity.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	/** Test-only: a copy of the hits sent so far, oldest first. */
	public static List<Map<String, String>> getSentHits() {
		synchronized (sSent) {
			return new ArrayList<Map<String, String>>(sSent);
		}
	}

	/** Test-only: forgets the hits sent so far. */
	public static void clearSentHits() {
		synchronized (sSent) {
			sSent.clear();
		}
	}
}
