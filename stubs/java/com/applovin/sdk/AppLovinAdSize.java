// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinAdSize): the interstitial size only.
package com.applovin.sdk;

public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

	private AppLovinAdSize() {
	}
}
