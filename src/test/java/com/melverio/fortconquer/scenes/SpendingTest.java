/*
 * Tests the coin and crystal flows reached from unit select: buying, selling and refreshing in the
 * market, the tutorial's first-buy rule, fort and mine upgrades, card evolution, and paid coin and
 * gift packs. startAtUnitSelect writes coins, crystals, cards, goods and the tutorial step into
 * preferences before the game starts, so each test begins from known numbers. The assertions read
 * both the in-memory Player totals and the saved values, to check each change is kept. Confirm
 * dialogs are accepted with the tap at 310,326.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.melverio.fortconquer.AdController;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.DiscountManager;
import com.melverio.fortconquer.kits.DiscountManager.DiscountType;
import com.melverio.fortconquer.layer.GiftPackageDlg;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.TroopsCard;
import com.melverio.framework.billing.PurchaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ways of unit select to spend and get coins and crystals: the market, the upgrades, the
 * evolution, the coin store and the gift package.
 */
@RunWith(RobolectricTestRunner.class)
public class SpendingTest {
	// Three owned cards, strongest first as the evolve grid sorts them; all paid with coins.
	private static final String CARD_A = "h=0;c=0;l=0;hp=900;da=90;sp=10;qu=0;va=400;";
	/**
	 * B and C follow A in falling value: 400, 300, 200.
	 */
	private static final String CARD_B = "h=1;c=1;l=1;hp=600;da=60;sp=10;qu=0;va=300;";
	private static final String CARD_C = "h=2;c=2;l=2;hp=300;da=30;sp=10;qu=0;va=200;";
	// Shop goods: a dragon sold for crystals, then a spearman sold for coins.
	private static final String GOOD_DRAGON = "h=16;c=16;l=16;hp=700;da=70;sp=10;qu=0;va=20;";
	/**
	 * va=300 is the price the market test takes off 5000 coins.
	 */
	private static final String GOOD_SPEAR = "h=3;c=3;l=3;hp=400;da=40;sp=10;qu=0;va=300;";

	private GameDriver mDriver;
	// What startAtUnitSelect saves besides coins, crystals and cards.
	private int mGuideStep = 9;
	/**
	 * JUnit makes a new instance for each test, so a test that changes mGuideStep or mGoods
	 * affects only itself.
	 */
	private String[] mGoods = { GOOD_DRAGON, GOOD_SPEAR };

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	/**
	 * Saves the player's coins, crystals, cards and goods as the game keeps them, with the tutorial
	 * at mGuideStep (by default past its purchase step: unit select then shows no guide and no
	 * discount posts), starts the game and goes Play, Later, Stage to unit select.
	 */
	private void startAtUnitSelect(int pCoins, int pCrystals) {
		Context context = RuntimeEnvironment.getApplication();
		// Coins and crystals go through setSafeInt, matching the getSafeInt reads in the
		// assertions.
		CCPrefs.setSafeInt(context, "total_coin", pCoins);
		CCPrefs.setSafeInt(context, "TOTAL_CRYSTAL", pCrystals);
		CCPrefs.saveInt(context, "guide_step", mGuideStep);
		String[] cards = { CARD_A, CARD_B, CARD_C };
		CCPrefs.setRecord(context, true);
		// The record flag, count and cards are written together; getCardNum later bounds
		// savedCards.
		CCPrefs.setCardNum(context, cards.length);
		for (int i = 0; i < cards.length; i++) {
			CCPrefs.setCard(context, i, cards[i]);
		}
		// The goods flag is set, then each good is saved under its slot index.
		CCPrefs.setSafeInt(context, "good_recoed", 1);
		for (int i = 0; i < mGoods.length; i++) {
			CCPrefs.saveGood(context, i, mGoods[i]);
		}

		// Everything is saved before startToMenu, so the game starts with these values.
		mDriver = GameDriver.startToMenu();
		mDriver.toUnitSelect();
	}

	/** The saved cards, as strings. */
	private List<String> savedCards() {
		List<String> cards = new ArrayList<String>();
		for (int i = 0; i < CCPrefs.getCardNum(mDriver.activity); i++) {
			cards.add(CCPrefs.getCard(mDriver.activity, i));
		}
		return cards;
	}

	private static boolean hasRaces(List<String> pCards, String pCard) {
		for (String card : pCards) {
			// Only the part before "hp=" is compared, so a card still matches after its stats
			// change. The trailing semicolon keeps "h=1;" from matching "h=16;".
			if (card.startsWith(pCard.substring(0, pCard.indexOf("hp=")))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void marketBuysSellsAndRefreshes() {
		startAtUnitSelect(5000, 100);
		mDriver.tap(645, 180);
		mDriver.waitForScene(ShopScene.class);

		// The dragon, first good, costs 20 crystals; the spearman then moves up and costs coins.
		mDriver.tap(175, 240);
		mDriver.tap(310, 326);
		// The dragon costs 20 crystals: 100 - 20 = 80, and the coins are untouched.
		assertEquals(80, Player.getCrystals());
		assertEquals(5000, Player.getCoins());
		mDriver.tap(175, 240);
		mDriver.tap(310, 326);
		// The spearman costs 300 coins: 5000 - 300 = 4700.
		assertEquals(4700, Player.getCoins());
		assertEquals(80, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
		assertEquals(4700, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		List<String> saved = savedCards();
		// The three owned cards plus the two bought make five.
		assertEquals(5, saved.size());
		assertTrue(hasRaces(saved, GOOD_DRAGON));

		// The sell tab lists the cards by value, highest first: the strongest card goes.
		List<Card> before = new ArrayList<Card>(mDriver.activity.mPlayer.getAllCards());
		mDriver.tap(41, 203);
		mDriver.tap(175, 240);
		mDriver.tap(310, 326);
		// The copy was taken before the sale; removing the cards still held leaves exactly the
		// sold one, whose recycle value is the coins gained.
		before.removeAll(mDriver.activity.mPlayer.getAllCards());
		assertEquals(1, before.size());
		assertEquals(4700 + before.get(0).getRecycleValue(), Player.getCoins());
		saved = savedCards();
		assertEquals(4, saved.size());
		// CARD_A, the most valuable card, is the one gone.
		assertFalse(hasRaces(saved, CARD_A));

		// Refreshing costs 4 crystals at stage 1 and brings the goods of the first stages.
		mDriver.tap(41, 137);
		mDriver.tap(695, 442);
		// Crystals fall from 80 to 76.
		assertEquals(76, Player.getCrystals());
		// After the refresh, the first good is saved as the troops pack string.
		assertEquals("__TroopsCard__", CCPrefs.getGood(mDriver.activity, 0));
	}

	@Test
	public void theTutorialsFirstBuyRefusesTheTroopsPack() {
		// Set before startAtUnitSelect, which reads both fields.
		mGuideStep = 5;
		// The troops pack, as TroopsCard writes itself, takes slot 0.
		mGoods = new String[] { new TroopsCard().toString(), GOOD_SPEAR };
		startAtUnitSelect(5000, 100);
		mDriver.tap(645, 180);
		mDriver.waitForScene(ShopScene.class);
		// Saved at step 5, the tutorial stands at step 7 once the shop opens.
		assertEquals(7, Guide.getCurrentStep());

		// Step 7 takes only an affordable camp 1 card: the pack in slot 0 opens no dialog.
		mDriver.tap(175, 240);
		mDriver.tap(310, 326);
		assertEquals(7, Guide.getCurrentStep());
		// Neither the step nor the coins changed.
		assertEquals(5000, Player.getCoins());
	}

	@Test
	public void upgradesRaiseFortAndMine() {
		startAtUnitSelect(5000, 100);
		mDriver.tap(732, 300);
		mDriver.waitForScene(UpgradeScene.class);

		// At level 1 the fort costs 500 coins and the mine 10 crystals.
		mDriver.tap(260, 367);
		// Coins fall from 5000 to 4500, and the fort goes from level 1 to 2.
		mDriver.tap(310, 326);
		assertEquals(4500, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		assertEquals(2, CCPrefs.getSafeInt(mDriver.activity, "Fort_LEVEL"));
		mDriver.tap(540, 367);
		mDriver.tap(310, 326);
		// Crystals fall from 100 to 90, and the mine reaches level 2.
		assertEquals(90, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
		assertEquals(2, CCPrefs.getSafeInt(mDriver.activity, "MINERAL_LEVEL"));
		// The in-memory coins match the saved ones; the mine upgrade did not touch them.
		assertEquals(4500, Player.getCoins());
	}

	@Test
	public void evolveUsesUpTheSecondCard() {
		startAtUnitSelect(5000, 100);
		mDriver.tap(558, 300);
		mDriver.waitForScene(UnitEvolveScene.class);

		// The grid shows A, B, C (the guide's steps 10 to 12 point the same way); A evolves with B
		// for A's price, 400 coins.
		mDriver.tap(105, 158);
		// The second tap picks B, the card that is used up.
		mDriver.tap(205, 158);
		mDriver.tap(650, 345);
		mDriver.tap(310, 326);
		// 5000 - 400 = 4600, A's value.
		assertEquals(4600, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		List<String> saved = savedCards();
		// Three cards minus B leave two.
		assertEquals(2, saved.size());
		assertTrue(hasRaces(saved, CARD_A));
		assertFalse(hasRaces(saved, CARD_B));
		assertTrue(hasRaces(saved, CARD_C));
		// A comes back rebuilt three levels up: tougher, and worth more.
		Card before = Card.str2card(CARD_A);
		// The evolved A is found by its "h=0;" start, whether it is saved first or second.
		Card after = Card.str2card(saved.get(saved.get(0).startsWith("h=0;") ? 0 : 1));
		assertTrue(after.getUnit().getInitHealth() > before.getUnit().getInitHealth());
		assertTrue(after.getValue() > before.getValue());
	}

	@Test
	public void coinStoreAndGiftPackageGrantOnlyPaidPurchases() throws Exception {
		// Starts with no coins and no crystals.
		startAtUnitSelect(0, 0);
		// Without coins the fort upgrade opens the coin store.
		mDriver.tap(732, 300);
		mDriver.waitForScene(UpgradeScene.class);
		// With 0 coins, confirming the upgrade leads to the coin store instead of a purchase.
		mDriver.tap(260, 367);
		mDriver.tap(310, 326);
		mDriver.waitForScene(CoinStoreScene.class);
		// The bonus asserted below needs the discount in force, so the test waits for it.
		mDriver.waitUntil("the purchase discount", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return DiscountManager.getInstance(DiscountType.DST_PURCHASE).inDiscountTime();
			}
		});

		// The first pack, 10000 coins, plus the server's 30% discount bonus, once paid.
		mDriver.tap(110, 185);
		// Without approval, the first tap grants nothing.
		assertEquals(0, Player.getCoins());
		// Approval is armed for the next purchase, then the same pack is tapped again.
		PurchaseManager.approveNextPurchase();
		mDriver.tap(110, 185);
		// 10000 plus 30% gives 13000, and that total is saved.
		assertEquals(13000, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		// Back at the upgrades, which show the banner to players who never paid, it stays hidden.
		mDriver.back();
		mDriver.waitForScene(UpgradeScene.class);
		// One step lets the upgrades scene set the banner before its visibility is read.
		mDriver.step();
		assertEquals(View.GONE, AdController.getADview().getVisibility());

		// After the game was closed and opened again, the small gift package: the first coin and
		// crystal packs; its button goes for the day.
		mDriver = mDriver.restart();
		// The new driver starts from the saved 13000 coins.
		mDriver.toUnitSelect();
		// Approval is armed and the hit list is cleared before the tap, so the single hit below
		// belongs to the gift.
		PurchaseManager.approveNextPurchase();
		EasyTracker.clearSentHits();
		mDriver.tap(80, 30);
		// The dialog shows its OK and close buttons.
		Field dialog = GiftPackageDlg.class.getDeclaredField("instance");
		dialog.setAccessible(true);
		for (String name : new String[] { "sBtnOk", "sBtnClose" }) {
			Field button = GiftPackageDlg.class.getDeclaredField(name);
			button.setAccessible(true);
			assertTrue(name, ((IEntity) button.get(dialog.get(null))).isVisible());
		}
		// Taps OK; the step lets the grant finish before the totals are read.
		mDriver.tap(387, 330);
		mDriver.step();
		// 13000 + 10000 = 23000 coins, and 0 + 50 crystals.
		assertEquals(23000, CCPrefs.getSafeInt(mDriver.activity, "total_coin"));
		assertEquals(50, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));
		// It is tracked as a store pack is: price, product and the coins granted.
		List<Map<String, String>> hits = EasyTracker.getSentHits();
		// Exactly one hit is sent for the whole pack.
		assertEquals(1, hits.size());
		assertEquals("purchase", hits.get(0).get("&ec"));
		assertEquals("0.99", hits.get(0).get("&ea"));
		assertEquals("giftpackage_small", hits.get(0).get("&el"));
		assertEquals("10000", hits.get(0).get("&ev"));
		// The gift button is a private field of UnitSelectScene, read by reflection.
		Field gift = UnitSelectScene.class.getDeclaredField("msBtnGiftPackage");
		gift.setAccessible(true);
		assertFalse(((IEntity) gift.get(mDriver.activity.mUnitSelectScene)).isVisible());
		// The saved show time must equal today's DAY_OF_YEAR from Calendar.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
				CCPrefs.getGiftPackageShowTime(mDriver.activity));
	}
}
