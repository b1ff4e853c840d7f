/*
 * Tests ArenaAgent against the local GameServer: calcCardLevel falls back to the player level for
 * a null or empty hand, drops two levels per card below three and stops at 1, and the arena reply
 * leaves out rival cards too weak to fight. tearDown serves the usual data again because the
 * second test swaps it.
 */
package com.melverio.fortconquer.kits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.MathUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArenaAgentTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
		GameDriver.serve(GameDriver.SERVER_DATA);
	}

	@Test
	public void smallHandsLowerTheLevelButNotBelowOne() {
		mDriver = GameDriver.startToMenu();
		ArenaAgent agent = ArenaAgent.getInstance();
		assertEquals(Player.getPlayerLevel(), agent.calcCardLevel(null));
		assertEquals(Player.getPlayerLevel(), agent.calcCardLevel(new ArrayList<Card>()));

		// A late stage lifts the three-card level above 5, so subtracting four still stays above
		// the floor of 1.
		GameActivity.sCurrentStage = 200;
		List<Card> hand = new ArrayList<Card>();
		for (int i = 0; i < 3; i++) {
			hand.add(Card.genRandomCard());
		}
		int threeCardLevel = level(agent, hand);
		assertTrue(threeCardLevel > 5);
		// Each card fewer costs 2 levels: if three cards give 9, two give 7 and one gives 5.
		assertEquals(threeCardLevel - 2, level(agent, hand.subList(0, 2)));
		assertEquals(threeCardLevel - 4, level(agent, hand.subList(0, 1)));

		GameActivity.sCurrentStage = 1;
		Unit weak = new Unit(0, 0, 0, true);
		weak.setKeyValues(10, 1, weak.getSpeed());
		List<Card> weakHand = new ArrayList<Card>();
		weakHand.add(new Card(weak));
		// At stage 1 with this single weak card, the result lands on the floor of 1.
		assertEquals(1, level(agent, weakHand));
	}

	@Test
	public void replySkipsCardsTooWeakToFight() {
		// The only rival has cards of 10/10, 9 attack, 9 health and 30/500 (atk/hp).
		GameDriver.serve("src/test/resources/server/weak-rival.properties");
		mDriver = GameDriver.startToMenu();
		// The battle start fetches the rival from the server and the cards show up in the scene
		// later, so the test steps until they appear.
		GameActivity.mArenaScene.startBattle();
		mDriver.waitUntil("the rival's cards", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return !rivalCards().isEmpty();
			}
		});
		List<Card> cards = rivalCards();
		assertEquals(2, cards.size());
		float attack = 0;
		float health = 0;
		for (Card card : cards) {
			attack += card.getUnit().getAttack();
			health += card.getUnit().getInitHealth();
		}
		// Only the 10/10 and 30/500 cards remain: attack 10 + 30 = 40 and health 10 + 500 = 510,
		// so the 9/9 card was skipped.
		assertEquals(40, attack, 0);
		assertEquals(510, health, 0);
	}

	/** The same random draws for each hand, so only the hand size differs. */
	private static int level(ArenaAgent pAgent, List<Card> pHand) {
		MathUtils.RANDOM.setSeed(7);
		return pAgent.calcCardLevel(new ArrayList<Card>(pHand));
	}

	/** The cards on the arena's right half. */
	private List<Card> rivalCards() {
		List<Card> cards = new ArrayList<Card>();
		for (int i = 0; i < mDriver.scene().getChildCount(); i++) {
			IEntity child = mDriver.scene().getChild(i);
			if (child instanceof Card && child.getX() > 400) {
				cards.add((Card) child);
			}
		}
		return cards;
	}
}
