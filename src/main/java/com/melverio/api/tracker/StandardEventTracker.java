/*
 * Sends game events to Google Analytics through EasyTracker, with each level method mapped onto
 * one generic event call. Every method catches and ignores exceptions. If setup fails, _tracker
 * stays null, and later calls fail silently inside their try blocks.
 */
package com.melverio.api.tracker;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class StandardEventTracker implements EventTracker {
	private Activity _activity = null;
	private EasyTracker _tracker = null;

	StandardEventTracker(Activity activity) {
		try {
			_activity = activity;
			_tracker = EasyTracker.getInstance(_activity);
		} catch (Exception e) {
		}
	}

	@Override
	public void logEvent(String category, String label, String action,
			Long value) {
		try {
			// The arguments are reordered here because createEvent takes action before label. For
			// example, logLevelPass(7L, 30L) sends category level_pass, action pass, label 7 and
			// value 30.
			_tracker.send(MapBuilder.createEvent(category, action, label, value)
					.build());
		} catch (Exception e) {
		}
	}

	@Override
	public void logLevelEnter(Long levelId) {
		logEvent("level_enter", String.valueOf(levelId), "enter", levelId);
	}

	@Override
	public void logLevelFailed(Long levelId, Long attempts) {
		logEvent("level_failed", String.valueOf(levelId), "failed", attempts);
	}

	@Override
	public void logLevelPass(Long levelId, Long time) {
		logEvent("level_pass", String.valueOf(levelId), "pass", time);
	}

	@Override
	public void logLevelRetry(Long levelId) {
		logEvent("level_retry", String.valueOf(levelId), "retry", levelId);
	}

	@Override
	public void logLevelSkip(Long levelId, Long stars) {
		logEvent("level_skip", String.valueOf(levelId), "skip", stars);
	}

	@Override
	public void start() {
		try {
			// start and stop pass the activity to EasyTracker's activity lifecycle tracking.
			_tracker.activityStart(_activity);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void stop() {
		try {
			_tracker.activityStop(_activity);
		} catch (Exception e) {
			
		}
	}

}
