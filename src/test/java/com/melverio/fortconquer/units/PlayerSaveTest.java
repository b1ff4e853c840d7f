/*
 * Checks that coins, crystals, the owned cards and the chosen cards come back the same after
 * GameDriver.restart. Cards are compared as lists of save strings, so both content and order must
 * match.
 */
package com.melverio.fortconquer.units;

import static org.junit.Assert.assertEquals;

import com.melverio.fortconquer.GameDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerSaveTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	/**
	 * The save strings of the cards, in list order.
	 */
	private static List<String> saved(List<Card> pCards) {
		List<String> list = new ArrayList<String>();
		for (Card card : pCards) {
			list.add(card.toString());
		}
		return list;
	}

	@Test
	public void currencyAndCardsSurviveARestart() {
		mDriver = GameDriver.startToMenu();
		mDriver.toUnitSelect();

		// The first card of the grid is chosen; leaving the screen saves the choice.
		mDriver.tap(100, 160);
		Player player = mDriver.activity.mPlayer;
		List<String> chosen = saved(player.getChosenCards());
		assertEquals(1, chosen.size());
		mDriver.back();

		// Earnings and a new card, as a won stage and the shop give them.
		Player.changeCoins(1500);
		Player.changeCrystals(25);
		player.getAllCards().add(Card.genRandomCard());
		player.saveCardRecord();
		// Taken after saveCardRecord, so the list read back must equal it in order.
		List<String> owned = saved(player.getAllCards());

		// restart gives a new driver, and its activity's player is fetched again below.
		mDriver = mDriver.restart();
		player = mDriver.activity.mPlayer;
		// These equal the amounts added, so a fresh run must start both balances at 0.
		assertEquals(1500, Player.getCoins());
		assertEquals(25, Player.getCrystals());
		assertEquals(owned, saved(player.getAllCards()));
		assertEquals(chosen, saved(player.getChosenCards()));
	}
}
