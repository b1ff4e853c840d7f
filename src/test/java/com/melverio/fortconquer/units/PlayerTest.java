/*
 * Checks coin and crystal changes. A change that would go below zero returns false and changes
 * nothing. Each change is stored under total_coin or TOTAL_CRYSTAL. A change past the cap clamps
 * to 9999999 coins or 99999 crystals, yet still returns true.
 */
package com.melverio.fortconquer.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void currencyNeverGoesNegativeAndStopsAtItsCap() {
		mDriver = GameDriver.startToMenu();
		// Sets the balance to exactly 100, whatever it started at.
		assertTrue(Player.changeCoins(100 - Player.getCoins()));
		// 100 - 101 = -1, so the change is refused.
		assertFalse(Player.changeCoins(-101));
		assertEquals(100, Player.getCoins());
		assertEquals(100, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		assertTrue(Player.changeCoins(-100));
		assertEquals(0, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		assertTrue(Player.changeCoins(10000000));
		assertEquals(9999999, Player.getCoins());

		assertTrue(Player.changeCrystals(5 - Player.getCrystals()));
		assertFalse(Player.changeCrystals(-6));
		assertEquals(5, Player.getCrystals());
		assertEquals(5, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
		// 5 + 100000 clamps to 99999, in preferences too.
		assertTrue(Player.changeCrystals(100000));
		assertEquals(99999, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
	}
}
