/*
 * Wraps an InMobi interstitial as one shared rewarded-video provider. onCreate initializes InMobi
 * with the app ID. preload builds a fresh interstitial on the UI thread, attaches its listeners
 * and starts loading it. showVideoAd shows the interstitial only once its state is READY. A
 * finished load reports adLoaded, the incentive callback reports watchComplete, and closing the
 * screen reports watchCancelled.
 */
package com.game.videoad;

import android.app.Activity;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMIncentivisedListener;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InmobiManager extends AbstractVideoAd {
	/**
	 * Replaced on every preload, so only the most recently built interstitial can be shown.
	 */
	private IMInterstitial _rewardedAd;

	public static InmobiManager getInstance() {
		return InmobiManagerHolder.INSTANCE;
	}

	@Override
	public boolean isAdReady() {
		// Null until the first preload has run, so calling show before preload does nothing.
		return _rewardedAd != null && _rewardedAd.getState() == IMInterstitial.State.READY;
	}

	@Override
	public void onCreate(Activity activity, String appID, String zoneID, 
		VideoAdCallback callback) {
		
		super.onCreate(activity, appID, zoneID, callback);
		InMobi.initialize(activity, _appID);
	}

	@Override
	public void preload() {
		_activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					// Built with _appID, the same value passed to InMobi.initialize.
					_rewardedAd = new IMInterstitial(_activity, _appID);
			        _rewardedAd.setIMInterstitialListener(new IMInterstitialListener(){

						@Override
						public void onDismissInterstitialScreen(IMInterstitial interstitial) {
							// Dismissal reports a cancel whether or not onIncentCompleted fired
							// before it.
							watchCancelled();
							System.err.println("onDismissInterstitialScreen");
						}

						@Override
						public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
							// Failures are only logged; no base-class callback fires for them.
							System.err.println("onInterstitialFailed");
						}

						@Override
						public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params) {
							System.err.println("onInterstitialInteraction");
						}

						@Override
						public void onInterstitialLoaded(IMInterstitial interstitial) {
							adLoaded();
							System.err.println("onInterstitialLoaded");
						}

						@Override
						public void onLeaveApplication(IMInterstitial interstitial) {
							System.err.println("onLeaveApplication");
						}

						@Override
						public void onShowInterstitialScreen(IMInterstitial interstitial) {
							System.err.println("onShowInterstitialScreen");
						}
						});
			        _rewardedAd.setIMIncentivisedListener(new IMIncentivisedListener(){

						@Override
						public void onIncentCompleted(IMInterstitial interstitial, Map<Object, Object> params) {
							watchComplete();
							System.err.println("onIncentCompleted");
						}
			        	
			        });
			        // Both listeners are attached before loading starts, so the load result
			        // reaches them.
			        _rewardedAd.loadInterstitial();
				}
			});
	}

	@Override
	public void showVideoAd() {
		_activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (isAdReady()) {
						_rewardedAd.show();
					}
				}
			});
	}

	/**
	 * The instance is created once, on the first getInstance call, through JVM class
	 * initialization.
	 */
	private static class InmobiManagerHolder {
		public final static InmobiManager INSTANCE = new InmobiManager();
	}

}
