/*
 * Checks Calculator's upgrade prices at their level bounds, the unlock price table against the bag
 * count, and that fixCardPos with a null card returns the given point unchanged.
 */
package com.melverio.fortconquer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melverio.fortconquer.stages.StageDataConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	@Test
	public void pricesRiseByTheirStepsAndTheUnitSitsOnTheCardAnchor() {
		// The mine price steps up every 10 levels; the fort price grows with each level.
		assertEquals(10, Calculator.mineralsUpgrade(1));
		assertEquals(10, Calculator.mineralsUpgrade(10));
		// Levels 1 and 10 share a price and level 11 starts the next step.
		assertEquals(20, Calculator.mineralsUpgrade(11));
		assertEquals(60, Calculator.mineralsUpgrade(StageDataConstants.RESOURCE_LV_MAX));
		assertEquals(500, Calculator.fortUpgrade(1));
		assertEquals(5000, Calculator.fortUpgrade(10));
		// One unlock price per bag from 3 up to the last one, each twice the one before.
		assertArrayEquals(new int[] { 1000, 2000, 4000 }, Calculator.ECONOMY.UNLOCK_PACK);
		assertEquals(StageDataConstants.MAX_BAG_NUM - 3, Calculator.ECONOMY.UNLOCK_PACK.length);

		// With null as the third argument the point comes back as given; delta 0 demands an exact
		// match.
		assertArrayEquals(new float[] { 77, 90 }, Calculator.fixCardPos(77, 90, null), 0);
		assertArrayEquals(new float[] { 42, 50 }, Calculator.fixCardPos(42, 50, null), 0);
	}
}
