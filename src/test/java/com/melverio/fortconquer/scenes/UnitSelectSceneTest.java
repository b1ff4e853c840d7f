/*
 * Drives the unit-select screen with GameDriver taps at screen points and checks the chosen cards,
 * bag size and coins after each step. A card is chosen and put back, then two locked slots are
 * bought through the confirm dialog. Coins are written to preferences before startToMenu, so the
 * run begins with 1500.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitSelectSceneTest {
	private GameDriver mDriver;

	/**
	 * mDriver is still null when startToMenu threw, so there is nothing to finish.
	 */
	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	/**
	 * True while a ComfirmDlg is a direct child of the scene, that is, while the buy dialog is
	 * open.
	 */
	private static boolean showsConfirmDialog(UnitSelectScene pScene) {
		for (int i = 0; i < pScene.getChildCount(); i++) {
			if (pScene.getChild(i) instanceof ComfirmDlg) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void chooseCardAndUnlockSlots() {
		// Coins saved from earlier stages: enough for the first unlock (1000), not the second (2000).
		CCPrefs.setSafeInt(RuntimeEnvironment.getApplication(), "total_coin", 1500);
		mDriver = GameDriver.startToMenu();
		UnitSelectScene scene = mDriver.toUnitSelect();
		Player player = mDriver.activity.mPlayer;

		// The first card of the grid goes into slot 0 and back out when the slot is tapped.
		mDriver.tap(105, 158);
		assertEquals(1, player.getChosenCards().size());
		IEntity chosen = scene.mUnitChosenLayer.getChild(0);
		// The chosen card is placed in the chosen layer at x 238.
		assertEquals(238f, chosen.getX(), 0.01f);
		mDriver.tap(273, 437);
		assertEquals(0, player.getChosenCards().size());
		assertEquals(0, scene.mUnitChosenLayer.getChildCount());

		// The first locked slot (index 3) asks for 1000 coins; OK pays and opens it.
		mDriver.tap(498, 437);
		assertTrue(showsConfirmDialog(scene));
		mDriver.tap(310, 326);
		assertFalse(showsConfirmDialog(scene));
		assertEquals(500, Player.getCoins());
		// Opening slot index 3 raises the bag from 3 to 4 slots.
		assertEquals(4, player.getBagNumber());

		// The next slot asks for 2000; with 500 coins OK opens the coin store and pays nothing.
		mDriver.tap(573, 437);
		assertTrue(showsConfirmDialog(scene));
		mDriver.tap(310, 326);
		mDriver.waitForScene(CoinStoreScene.class);
		assertEquals(500, Player.getCoins());
		assertEquals(4, player.getBagNumber());
	}
}
