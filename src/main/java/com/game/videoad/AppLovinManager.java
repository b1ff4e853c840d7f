/*
 * Wraps the AppLovin SDK's incentivized interstitial as one shared rewarded-video provider.
 * onCreate initializes the SDK and creates the interstitial. preload requests an ad and reports
 * its arrival through adLoaded. showVideoAd plays the ad and maps each reward outcome to
 * watchComplete or watchCancelled. Both preload and showVideoAd run their work on the stored
 * activity's UI thread, and both do nothing until onCreate has created the interstitial.
 */
package com.game.videoad;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class AppLovinManager extends AbstractVideoAd {
	/**
	 * Null until onCreate runs; isAdReady and preload check it before any use.
	 */
	private AppLovinIncentivizedInterstitial _myIncentInter;
	
	public static AppLovinManager getInstance() {
		return AppLovinManagerHolder.INSTANCE;
	}

	private AppLovinManager() {

	}

	@Override
	public boolean isAdReady() {
		// Returns false before onCreate as well as while no ad is loaded, so showVideoAd skips
		// showing in both cases.
		return _myIncentInter != null && _myIncentInter.isAdReadyToDisplay();
	}

	@Override
	public void onCreate(Activity activity, String appID, String zoneID, 
		VideoAdCallback callback) {
		super.onCreate(activity, appID, zoneID, callback);
		AppLovinSdk.initializeSdk(activity);
		_myIncentInter = AppLovinIncentivizedInterstitial.create(_activity);
	}
	
	@Override
	public void preload() {
		_activity.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if (_myIncentInter != null) {
						_myIncentInter.preload(new AppLovinAdLoadListener(){

							@Override
							public void adReceived(AppLovinAd ad) {
								System.err.println("ad received");
								adLoaded();
							}

							@Override
							public void failedToReceiveAd(int errCode) {
								// A load failure is only logged and no base-class callback fires,
								// so nothing changes for callers until another preload succeeds.
								System.err.println("fail to receive ad errorcode = " + errCode);
							}
						});
					}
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
	
						_myIncentInter.show(_activity, new AppLovinAdRewardListener(){

							@Override
							public void userDeclinedToViewAd(AppLovinAd ad) {
								System.err.println("user decline to view ad");
								watchCancelled();
							}

							@Override
							public void userOverQuota(AppLovinAd ad, Map response) {
								System.err.println("user over quota");
								watchCancelled();
							}

							@Override
							public void userRewardRejected(AppLovinAd ad, Map response) {
								System.err.println("user rejected");
								watchCancelled();
							}

							@Override
							public void userRewardVerified(AppLovinAd ad, Map response) {
								System.err.println("user reward verified");
								// Only a verified reward counts as completion; a decline, an
								// over-quota result, a rejection or a failed validation each
								// report a cancel.
								watchComplete();
							}

							@Override
							public void validationRequestFailed(AppLovinAd ad, int reason) {
								// -500: server timeout, -600: user closed the video
								if (reason == -500) {
		                            System.err.println("server time out");
		                        } else if (reason == -600) {
		                            System.err.println("user close video");
		                        } else {
		                        	System.err.println("wait abit");
		                        }
		
			                    // Every validation failure ends as a cancel, whichever reason code
			                    // it carries.
			                    watchCancelled();
								
							}
						});
					}
				}
			});
	}

	/**
	 * The instance is created once, on the first getInstance call, through JVM class
	 * initialization of this holder.
	 */
	private static class AppLovinManagerHolder {
		public final static AppLovinManager INSTANCE = new AppLovinManager();
	}
}
