/*
 * Eager singleton whose onStart creates a new EventTracker for the current activity on every call
 * and logs one app_start event with it; no tracker or other state is kept between calls.
 */
package com.melverio.fortconquer.kits;

import com.melverio.api.tracker.EventTracker;
import com.melverio.fortconquer.AppContext;

/**
 * Reports each start of the game through the analytics tracker.
 */
public final class StatisticsManager {

	private static final StatisticsManager INSTANCE = new StatisticsManager();

	private StatisticsManager() {
	}

	public static StatisticsManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sends an "app_start" event for the running activity: the device id as the label, the
	 * channel as the action and the current stage as the value.
	 */
	public void onStart(String deviceId, String channel, int stage) {
		EventTracker tracker = EventTracker.Factory.create(AppContext.getActivity());
		tracker.logEvent("app_start", deviceId, channel, Long.valueOf(stage));
	}
}
