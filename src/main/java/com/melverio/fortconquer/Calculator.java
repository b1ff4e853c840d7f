/*
 * Static pricing formulas and a card-layout helper, all driven by StageDataConstants. The upgrade
 * prices are plain integer arithmetic on the level, with no range checks. UNLOCK_PACK holds one
 * price per unlockable bag slot, indexed from the first slot above the starting three.
 */
package com.melverio.fortconquer;

import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;

/**
 * Prices of the upgrades and the unit placement inside a card.
 */
public final class Calculator {

	public interface ECONOMY {
		/**
		 * Coins to unlock the 4th, 5th and 6th card slot. Bags start at 3 and end at
		 * StageDataConstants.MAX_BAG_NUM (6), so there is one entry per slot. Each costs twice the
		 * one before: 1000, 2000, 4000.
		 */
		int[] UNLOCK_PACK = { (int) (StageDataConstants.CARD_PRICE_BASE * 4),
				(int) (StageDataConstants.CARD_PRICE_BASE * 8),
				(int) (StageDataConstants.CARD_PRICE_BASE * 16) };
	}

	private Calculator() {
	}

	/**
	 * The point, in card coordinates, where the unit's chest goes: (w, h), the middle of the unit
	 * area of the card (77, 90 on a big card, 42, 50 on a small one). Every part is placed
	 * relative to the chest, so the body of any race gathers around that point.
	 */
	public static float[] fixCardPos(int w, int h, Card card) {
		// Returns a fresh two-element array holding w and h as given, so callers may change it
		// freely.
		return new float[] { w, h };
	}

	/**
	 * Crystals to raise the mine from level (1 to RESOURCE_LV_MAX). The price rises by
	 * RESOURCE_INCR_LV_STEP (10) every RESOURCE_INCR_LV_STEP levels: 10 for levels 1-10, 20 for
	 * 11-20, up to 60 for levels 51-60.
	 */
	public static int mineralsUpgrade(int level) {
		// Integer division groups levels into blocks of the step size s. Level 1 gives (0 / s + 1)
		// * s = s, level s also gives s, and level s + 1 gives 2s.
		return ((level - 1) / StageDataConstants.RESOURCE_INCR_LV_STEP + 1)
				* StageDataConstants.RESOURCE_INCR_LV_STEP;
	}

	/**
	 * Coins to raise the fort from level (1 to FORT_LV_MAX): CATAPULT_MONEY_STEP (500) per level,
	 * so level 1 costs 500 and level 10 costs 5000.
	 */
	public static int fortUpgrade(int level) {
		// Linear in the level; level 0 would cost 0.
		return level * StageDataConstants.CATAPULT_MONEY_STEP;
	}
}
