// Stand-in for the AppLovin SDK's ad service (com.applovin.sdk.AppLovinAdService): every load
// receives a placeholder ad, reported on the main thread.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
	AppLovinAdService() {
	}

	/**
	 * The size is ignored and failedToReceiveAd is never called here, unlike the SDK, where a load
	 * can fail.
	 */
	public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.adReceived(new AppLovinAd());
			}
		});
	}
}
