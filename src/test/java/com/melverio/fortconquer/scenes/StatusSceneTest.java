/*
 * Checks the hub's arena entry, which stays locked at stage 1. With no stamina, it offers a
 * crystal refill: Cancel keeps the hub, while OK pays, fills the stamina and opens unit select in
 * arena mode. The stage entry afterwards sets stage mode back.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.units.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusSceneTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void arenaWaitsForItsStageAndStaminaAndTheRefillLeadsOn() {
		mDriver = GameDriver.startToMenu();
		mDriver.toHub();
		// Stage 1, full stamina: the arena is still locked.
		mDriver.tap(477, 340);
		assertTrue(mDriver.scene() instanceof StatusScene);

		// Stage 5, no stamina, 10 crystals.
		CCPrefs.setLevelPassed(mDriver.activity, 0, 4);
		CCPrefs.setSafeInt(mDriver.activity, "player_stamina", 0);
		CCPrefs.setSafeInt(mDriver.activity, "TOTAL_CRYSTAL", 10);
		// The values are saved first; the restart makes the game read them again, as the current
		// stage of 5 shows.
		mDriver = mDriver.restart();
		assertEquals(5, GameActivity.sCurrentStage);
		mDriver.toHub();

		// The refill costs 4 crystals (38 stamina, 10 a crystal); Cancel keeps the hub.
		mDriver.tap(477, 340);
		mDriver.tap(490, 326);
		assertTrue(mDriver.scene() instanceof StatusScene);
		// Cancel spent nothing and left stamina at 0.
		assertEquals(0, Player.getPlayerStamina());

		mDriver.tap(477, 340);
		mDriver.tap(310, 326);
		assertTrue(mDriver.scene() instanceof UnitSelectScene);
		assertEquals(AppContext.GAME_MODE_ARENA, AppContext.getGameMode());
		assertEquals(38, CCPrefs.getSafeInt(mDriver.activity, "player_stamina"));
		// 10 - 4 = 6 crystals are left.
		assertEquals(6, CCPrefs.getSafeInt(mDriver.activity, "TOTAL_CRYSTAL"));

		mDriver.back();
		// The stage entry leads to the same unit select, now in stage mode.
		mDriver.tap(323, 340);
		assertTrue(mDriver.scene() instanceof UnitSelectScene);
		assertEquals(AppContext.GAME_MODE_STAGE, AppContext.getGameMode());
	}
}
