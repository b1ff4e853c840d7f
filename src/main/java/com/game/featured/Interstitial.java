/*
 * Holds a static, ordered list of ad providers shared by all callers, behind class-level locks.
 * init must run first: it stores the activity that addAd later passes on and it fills the list.
 * The list order is the priority showInterstitial uses.
 */
package com.game.featured;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry of the interstitial providers. init() sets up every provider the library has;
 * addAd() gives one of them another id; showInterstitial() shows the first that has an ad ready.
 */
public final class Interstitial {
	private static final String TAG = "Interstitial";

	private static Activity sActivity;
	private static final List<IInterstitial> sProviders = new ArrayList<IInterstitial>();

	private Interstitial() {
	}

	/**
	 * Keeps the activity and initialises the library's providers with the id. Calling it again
	 * (a new activity) starts over with fresh providers.
	 */
	public static synchronized void init(Activity activity, String id) {
		sActivity = activity;
		// Clearing first means a second init replaces the providers rather than adding duplicates
		// that would each be asked for ads.
		sProviders.clear();
		// Order matters: showInterstitial asks AppLovin before InMobi, so AppLovin wins whenever
		// both are ready.
		sProviders.add(new AppLovinInterstitial());
		sProviders.add(new InMobiInterstitial());
		for (int i = 0; i < sProviders.size(); i++) {
			sProviders.get(i).init(activity, id);
		}
	}

	/**
	 * Initialises the provider named network with its own id. A network the library has no
	 * provider for is logged and skipped.
	 */
	public static synchronized void addAd(String network, String id) {
		for (int i = 0; i < sProviders.size(); i++) {
			IInterstitial provider = sProviders.get(i);
			// Exact, case-sensitive match, and only the first provider with that name is
			// re-initialised. Before init the list is empty, so every call ends in the warning
			// below.
			if (provider.name().equals(network)) {
				provider.init(sActivity, id);
				return;
			}
		}
		Log.w(TAG, "no interstitial provider for " + network + ", skipped");
	}

	/** Shows the first provider with an ad ready; does nothing when none is ready. */
	public static synchronized void showInterstitial() {
		for (int i = 0; i < sProviders.size(); i++) {
			IInterstitial provider = sProviders.get(i);
			if (provider.isready()) {
				provider.show();
				return;
			}
		}
	}
}
