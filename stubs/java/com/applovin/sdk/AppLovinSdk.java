// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinSdk): one shared instance whose ad
// service serves placeholder ads.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
	private static AppLovinSdk sInstance;

	private final AppLovinAdService mAdService = new AppLovinAdService();

	private AppLovinSdk() {
	}

	/**
	 * Only creates the instance here, without reading the context; the SDK initializes itself
	 * through that context.
	 */
	public static void initializeSdk(Context context) {
		getInstance(context);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppLovinSdk();
		}
		return sInstance;
	}

	public AppLovinAdService getAdService() {
		return mAdService;
	}
}
