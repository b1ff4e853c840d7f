/*
 * Declares the analytics calls the game makes: generic category, label and action events, plus one
 * call per level outcome keyed by a level id. start and stop bracket the activity's visible time,
 * and the nested Factory is how callers get an implementation.
 */
package com.melverio.api.tracker;

import android.app.Activity;

/**
 * Game analytics events. Get one with EventTracker.Factory.create(activity).
 */
public interface EventTracker {
	void logEvent(String category, String label, String action, Long value);

	void logLevelEnter(Long levelId);

	void logLevelFailed(Long levelId, Long attempts);

	void logLevelPass(Long levelId, Long time);

	void logLevelRetry(Long levelId);

	void logLevelSkip(Long levelId, Long stars);

	/** Call from the activity's onStart. */
	void start();

	/** Call from the activity's onStop. */
	void stop();

	public static final class Factory {
		private Factory() {
		}

		/** A tracker that sends to Google Analytics for the activity. */
		public static EventTracker create(Activity activity) {
			return new StandardEventTracker(activity);
		}
	}
}
