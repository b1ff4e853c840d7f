/*
 * Adapts the Vungle publisher SDK to the shared rewarded-video interface. onCreate sets up the SDK
 * singleton with the app ID and a listener that turns its events into adLoaded, watchComplete and
 * watchError. Pause and resume are forwarded to the SDK.
 */
package com.game.videoad;

import android.app.Activity;
import android.util.Log;

import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleManager extends AbstractVideoAd {
	final VunglePub vunglePub = VunglePub.getInstance();

	public static VungleManager getInstance() {
		return VungleManagerHolder.INSTANCE;
	}

	private VungleManager() {

	}

	@Override
	public boolean isAdReady() {
		return vunglePub.isAdPlayable();
	}

	@Override
	public void onCreate(Activity activity, String appID, String zoneID, 
		VideoAdCallback callback) {
		super.onCreate(activity, appID, zoneID, callback);
		vunglePub.init(activity, appID);
		vunglePub.setEventListeners(vungleListener);
	}
	
	@Override
	public void onPause() {
		vunglePub.onPause();
	}
	
	@Override
	public void onResume() {
		vunglePub.onResume();
	}

	/**
	 * Nothing is requested here; readiness arrives through onAdPlayableChanged on the listener.
	 */
	@Override
	public void preload() {
		
	}

	@Override
	public void showVideoAd() {
		_activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (isAdReady()) {
						vunglePub.playAd();
					}
				}
			});
	}

	private final EventListener vungleListener = new EventListener(){
		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			// Every ad end counts as completion, regardless of a click or how much of the video
			// was watched.
			watchComplete();
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Only a change to playable is reported; losing playability is ignored.
			if (isAdPlayable) {
				adLoaded();
			}
		}

		@Override
		public void onAdStart() {
			Log.d("VungleVedio", "ad start ...");
		}

		@Override
		public void onAdUnavailable(String reason) {
			Log.d("VungleVedio", "ad unavailable ...");
			watchError();
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
			Log.d("VungleVedio", "ad viewed ...");
		}
	};

	private static class VungleManagerHolder {
		public final static VungleManager INSTANCE = new VungleManager();
	}
}
