/*
 * Starts the game to the menu, asks the activity for an interstitial twice with a step after each,
 * and checks that AppLovinInterstitialAdDialog's shown count rises by exactly one per request.
 */
package com.game.featured;

import static org.junit.Assert.assertEquals;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void theGameShowsAnAdEachTimeItAsks() {
		mDriver = GameDriver.startToMenu();
		// Read first so both checks are relative to whatever was shown before.
		int shown = AppLovinInterstitialAdDialog.getShownCount();

		mDriver.activity.openMoreGameInterval();
		mDriver.step();
		assertEquals(shown + 1, AppLovinInterstitialAdDialog.getShownCount());

		// Closing the ad loaded the next one.
		mDriver.activity.openMoreGameInterval();
		mDriver.step();
		assertEquals(shown + 2, AppLovinInterstitialAdDialog.getShownCount());
	}
}
