/*
 * Static analytics front end. init stores one EventTracker, onResume and onPause start and stop
 * its session, and the stage and purchase methods log events through it. startLevel and endLevel
 * share the last stage, its start time and its attempt count, so endLevel always reports about the
 * stage most recently started.
 */
package com.melverio.fortconquer;

import android.app.Activity;
import android.content.Context;

import com.melverio.api.tracker.EventTracker;

/**
 * Game analytics: session start and stop, stage start and end, and purchases, all sent through
 * the EventTracker made in init. Calls before init send nothing.
 */
public final class UMengHelper {

	private static EventTracker sTracker;

	/**
	 * Stage of the last startLevel, when it started (ms) and how many times it was started in a row.
	 */
	private static int sLevel = -1;
	private static long sLevelStartTime;
	private static int sLevelAttempts;

	private UMengHelper() {
	}

	public static void init(Activity activity) {
		sTracker = EventTracker.Factory.create(activity);
	}

	public static void onPause(Context context) {
		if (sTracker != null) {
			sTracker.stop();
		}
	}

	public static void onResume(Context context) {
		if (sTracker != null) {
			sTracker.start();
		}
	}

	/**
	 * A completed store purchase: the product, its price as the action and the coins or crystals
	 * granted as the value.
	 */
	public static void onPurcharse(Context context, double price, String productId, int coin) {
		if (sTracker != null) {
			sTracker.logEvent("purchase", productId, String.valueOf(price), Long.valueOf(coin));
		}
	}

	public static void startLevel(int stage) {
		// Starting the same stage again adds an attempt, and a different stage resets the count to
		// 1: starting 3, 3, 3 gives 3 attempts, then starting 4 gives 1.
		if (stage == sLevel) {
			sLevelAttempts++;
		} else {
			sLevel = stage;
			sLevelAttempts = 1;
		}
		// The bookkeeping runs even while the tracker is null, so the start time and count are
		// already right once init has run.
		sLevelStartTime = System.currentTimeMillis();
		if (sTracker != null) {
			sTracker.logLevelEnter(Long.valueOf(stage));
		}
	}

	/**
	 * A pass reports the seconds since startLevel, a failure the number of tries of the stage.
	 */
	public static void endLevel(int stage, boolean passed) {
		if (sTracker == null) {
			return;
		}
		if (passed) {
			// Whole seconds, truncated by the integer division: 2,999 ms reports 2.
			long seconds = (System.currentTimeMillis() - sLevelStartTime) / 1000;
			sTracker.logLevelPass(Long.valueOf(stage), Long.valueOf(seconds));
		} else {
			sTracker.logLevelFailed(Long.valueOf(stage), Long.valueOf(sLevelAttempts));
		}
	}
}
