/*
 * Contract each ad network adapter fulfils: init with an id, then isready, loadAd and show handle
 * one ad at a time, and name is the key Interstitial.addAd compares against.
 */
package com.game.featured;

import android.app.Activity;

/**
 * One interstitial ad network. Interstitial keeps the providers and shows the first ready one.
 */
public interface IInterstitial {
	/** Sets up the network with its app or unit id and starts the first load. */
	void init(Activity activity, String id);

	/** True while a loaded ad waits to be shown. */
	boolean isready();

	void loadAd();

	/** The network name addAd matches, e.g. "applovin". */
	String name();

	void show();
}
