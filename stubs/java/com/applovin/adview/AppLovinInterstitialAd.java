// Stand-in for the AppLovin SDK (com.applovin.adview.AppLovinInterstitialAd): makes the dialog
// that shows an interstitial.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
	private AppLovinInterstitialAd() {
	}

	/**
	 * The sdk and activity are ignored here; in the SDK the dialog shows its ads in that activity.
	 */
	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Activity activity) {
		return new AppLovinInterstitialAdDialog();
	}
}
