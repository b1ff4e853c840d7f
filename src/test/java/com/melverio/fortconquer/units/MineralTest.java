/*
 * Checks mineral amounts by kind, and how a mineral dropped in a lane behaves over time. It stays
 * in the lane's list for a while, then leaves it, then credits the player once and detaches its
 * sprite. advance plays whole 1/60 s frames and updates the sprite before the lane in each one.
 */
package com.melverio.fortconquer.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.scenes.GameScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineralTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void mineralLiesItsTimeThenIsCreditedOnceWhereItLands() {
		mDriver = GameDriver.startToMenu();
		Mineral biped = Mineral.getMineral(0);
		Mineral dragon = Mineral.getMineral(2);
		assertEquals(4, biped.getAmount());
		assertEquals(8, dragon.getAmount());
		biped.release();
		dragon.release();

		GameScene scene = GameActivity.mGameScene;
		scene.init();
		Lane lane = scene.mLanes[0];
		Player player = AppContext.getPlayer();
		// Starting at 0 makes the later 6 exactly this mineral's credit.
		player.setResource(0);
		Mineral mineral = Mineral.getMineral(1);
		mineral.setPosition(517.3f, 171.7f);
		mineral.attachTo(scene.mMineralLayer);
		lane.mMinerals.add(mineral);

		advance(lane, mineral, 0.35f);
		assertTrue(lane.mMinerals.contains(mineral));
		// It is gone from the list after 27 frames in all, yet not credited.
		advance(lane, mineral, 0.1f);
		assertFalse(lane.mMinerals.contains(mineral));
		assertEquals(0, player.getResource(), 0);
		advance(lane, mineral, 0.6f);
		// Credited after 63 frames in all (21 + 6 + 36).
		assertEquals(6, player.getResource(), 0);
		assertFalse(mineral.getSprite().hasParent());
		advance(lane, mineral, 0.5f);
		assertEquals(6, player.getResource(), 0);
	}

	/** The mineral's sprite and the lane as the battle updates them, 1/60 s at a time. */
	private static void advance(Lane pLane, Mineral pMineral, float pSeconds) {
		// The frame count is pSeconds*60 rounded: 0.35 gives 21, 0.1 gives 6, 0.6 gives 36.
		for (int i = 0; i < Math.round(pSeconds * 60); i++) {
			pMineral.getSprite().onUpdate(1 / 60f);
			pLane.onUpdata();
		}
	}
}
