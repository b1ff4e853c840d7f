/*
 * Static entry point to Tapjoy's offer wall; any exception from getting the Tapjoy instance or
 * showing the offers is printed and never reaches the caller.
 */
package com.melverio.fortconquer;

import com.tapjoy.TapjoyConnect;

/**
 * Opens Tapjoy's offer wall, where the player earns free crystals.
 */
public final class TapjoyHelper {

	private TapjoyHelper() {
	}

	/**
	 * Does nothing but log when Tapjoy is not connected.
	 */
	public static void showOffers() {
		try {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
