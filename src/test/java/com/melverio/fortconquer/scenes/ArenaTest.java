/*
 * Plays one arena round end to end, switching the data the driver serves. The first request finds
 * no rival and shows the error; then the default data is served again and Retry brings a rival to
 * fight. setUp saves a stage-5 player who is past the tutorial and serves data without a seed.
 * tearDown always restores the default server data, so later tests are not left on the empty one.
 * The round must count exactly once, both in Player and in the saved preferences.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArenaTest {
	private GameDriver mDriver;

	@Before
	public void setUp() {
		// Stage 5 opens the arena; the tutorial is over.
		CCPrefs.setLevelPassed(RuntimeEnvironment.getApplication(), 0, 4);
		CCPrefs.saveInt(RuntimeEnvironment.getApplication(), "guide_step", 14);
		// This must run before startToMenu, so the first arena request already sees this data.
		GameDriver.serve("src/test/resources/server/no-seed.properties");
	}

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
		// Runs even when the test failed, so the default data is always back afterwards.
		GameDriver.serve(GameDriver.SERVER_DATA);
	}

	@Test
	public void noRivalThenRetryFightsSeededRival() {
		mDriver = GameDriver.startToMenu();
		mDriver.toHub();
		mDriver.tap(477, 340);
		mDriver.waitForScene(UnitSelectScene.class);
		mDriver.tap(100, 150);
		mDriver.tap(746, 439);
		mDriver.waitForScene(ArenaScene.class);

		final ArenaScene arena = GameActivity.mArenaScene;
		mDriver.waitUntil("the no-rival message", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return arena.mErrorText.hasParent();
			}
		});
		assertEquals(mDriver.activity.getString(R.string.arena_no_rival),
				arena.mErrorText.getText());

		// The server data is switched back before Retry, so only the second request can find a
		// rival.
		GameDriver.serve(GameDriver.SERVER_DATA);
		tapCentre(arena.mRetryButton);
		mDriver.waitUntil("a seeded rival", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return arena.mBattleStartButton.hasParent();
			}
		});
		// Once a rival is found, the earlier error text is gone.
		assertFalse(arena.mErrorText.hasParent());

		tapCentre(arena.mBattleStartButton);
		mDriver.waitUntil("the result dialog", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return arena.mArenaCompleteDlg.hasParent();
			}
		});
		// The sum is checked rather than either count, since the battle may be won or lost.
		assertEquals(1, Player.getArenaWon() + Player.getArenaLost());
		// The same single round must also be saved, not only held in memory.
		assertEquals(1, CCPrefs.getSafeInt(mDriver.activity, "arena_won")
				+ CCPrefs.getSafeInt(mDriver.activity, "arena_lost"));
	}

	private void tapCentre(RectangularShape pButton) {
		// Taps the middle of a shape from its position and size: a button at x=600 with width 80
		// is tapped at x=640.
		mDriver.tap(pButton.getX() + pButton.getWidth() / 2, pButton.getY() + pButton.getHeight() / 2);
	}
}
