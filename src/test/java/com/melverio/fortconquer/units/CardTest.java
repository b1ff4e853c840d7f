/*
 * Checks card save strings and two unit rules. A round trip through toString and str2card must
 * keep the text, equality, hash and value, also with the ';'-separated keys reversed. TroopsCard
 * saves as a fixed marker, and a blank or empty string reads back as null. The other tests check
 * that a dead deep copy stays dead after stand(), and that an evolved newbie dragon keeps its
 * chest race and is priced in crystals.
 */
package com.melverio.fortconquer.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void savedCardsReadBackAsTheSameCards() {
		mDriver = GameDriver.startToMenu();
		Card[] cards = { Card.genRandomCard(), Card.genDragonCard(2) };
		for (Card card : cards) {
			String saved = card.toString();
			Card back = Card.str2card(saved);
			assertEquals(saved, back.toString());
			assertEquals(card, back);
			assertEquals(card.hashCode(), back.hashCode());
			assertEquals(card.getValue(), back.getValue());
			// Keys may come in any order.
			String[] keys = saved.split(";");
			StringBuilder reversed = new StringBuilder();
			// For a save "a;b;c" this builds "c;b;a;", so str2card must also accept a trailing
			// ';'.
			for (int i = keys.length - 1; i >= 0; i--) {
				reversed.append(keys[i]).append(';');
			}
			assertEquals(saved, Card.str2card(reversed.toString()).toString());
		}

		Card troops = Card.str2card(new TroopsCard().toString());
		assertTrue(troops instanceof TroopsCard);
		assertEquals("__TroopsCard__", troops.toString());
		// A blank slot saves nothing and reads back as no card.
		assertNull(Card.str2card(BlankCard.get().toString()));
		assertNull(Card.str2card(""));
	}

	@Test
	public void aDeadUnitStaysDeadWhenAMotionEnds() {
		mDriver = GameDriver.startToMenu();
		// A chosen card's unit, as Player.reset prepares it for a stage.
		Unit unit = Card.genRandomCard().getUnit();
		// Modifiers are made before deepCopy, and only the copy dies.
		unit.createModifiers();
		Unit copy = unit.deepCopy();
		copy.dead();
		// A motion that ends after death asks the parts to stand.
		copy.stand();
		assertEquals(UnitPart.UnitState.UNIT_DEAD, copy.mUnitPartHead.mState);
	}

	@Test
	public void anEvolvedDragonStaysADragonPricedInCrystals() {
		mDriver = GameDriver.startToMenu();
		// A newbie's dragon, which carries a sell price in coins.
		Card dragon = Card.genCardForNewbie(17);
		Card evolved = dragon.evolve(Card.genDragonCard(0));
		assertEquals(dragon.getUnit().getChestRace(), evolved.getUnit().getChestRace());
		assertTrue(evolved.useCrystalToBuy());
		// Priced as genDragonCard prices: the stage's dragon base value, not a sell price.
		int deta = evolved.getUnit().calcLevelFromAttr() - Card.getCardStandardLevel();
		assertEquals((int) (Card.calcDragonBaseValue()
				* Card.getValueModifierViaLevelDetla(deta, evolved.getUnit())), evolved.getValue());
	}
}
