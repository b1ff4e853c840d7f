/*
 * Starts the game to the menu and checks both crystal sources: Tapjoy points awarded while away
 * arrive on the next resume and are not added again on a second resume, and an offer wall reward
 * for this user's id adds to the same stored total.
 */
package com.melverio.fortconquer;

import static org.junit.Assert.assertEquals;

import com.gamepromote.offerwall.OfferWall;
import com.melverio.fortconquer.units.Player;
import com.tapjoy.TapjoyConnect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeCrystalsTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void earnedPointsAndOfferRewardsBecomeCrystals() {
		mDriver = GameDriver.startToMenu();

		// Tapjoy points are collected when the game comes back, and only once.
		TapjoyConnect.awardTapPoints(25);
		mDriver.controller.pause().resume();
		mDriver.step();
		assertEquals(25, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
		mDriver.controller.pause().resume();
		mDriver.step();
		// The player's in-memory count agrees with the stored total.
		assertEquals(25, Player.getCrystals());

		OfferWall.grantReward(CCPrefs.getUserId(mDriver.activity), 30);
		mDriver.step();
		assertEquals(55, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
	}
}
