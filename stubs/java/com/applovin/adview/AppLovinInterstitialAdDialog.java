// Stand-in for the AppLovin SDK (com.applovin.adview.AppLovinInterstitialAdDialog): showing a
// placeholder ad reports it displayed and then hidden, as if the player closed it at once.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
	private static int sShownCount = 0;

	private AppLovinAdDisplayListener mDisplayListener;

	AppLovinInterstitialAdDialog() {
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		mDisplayListener = listener;
	}

	/**
	 * Both callbacks run inside this call, on the caller's thread; the SDK reports adHidden only
	 * when the ad is closed.
	 */
	public void showAndRender(AppLovinAd ad) {
		sShownCount++;
		if (mDisplayListener != null) {
			mDisplayListener.adDisplayed(ad);
			mDisplayListener.adHidden(ad);
		}
	}

	/** Test-only: how many ads have been shown so far. */
	public static int getShownCount() {
		return sShownCount;
	}
}
