/*
 * Plays stage 1 in the battle scene with the cards written by saveCards: one test ends in a win,
 * the other in a loss. startStageOne walks from the menu into the battle, waits out the UI
 * slide-in and the tutorial's first steps, and reads the lit lane from the highlight sprite's
 * position. The helpers poll the static GameScene state, read the result dialog's title tile by
 * reflection, find the flying mineral on the HUD and search the analytics hits. Every wait goes
 * through the driver's waitUntil with a named condition.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.google.analytics.tracking.android.EasyTracker;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.Unit;

import java.lang.reflect.Field;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first battle, with its tutorial, from unit select's Start to the stage-complete dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {
	/** A foot soldier evolved to 1500 health: still 10 minerals, and it beats a stage-1 enemy. */
	private static final String STRONG_CARD = "h=0;c=0;l=0;hp=1500.0;da=25.0;sp=24.0;qu=0;va=300;";
	/**
	 * These cards are saved both as owned cards and as chosen cards, in this order.
	 */
	private static final String[] CARDS = { STRONG_CARD,
			"h=2;c=2;l=2;hp=528.0;da=36.766666;sp=25.0;qu=0;va=316;",
			"h=9;c=9;l=9;hp=612.5;da=30.833334;sp=33.0;qu=0;va=300;" };

	private GameDriver mDriver;
	private GameScene mGame;

	/**
	 * Runs before each test, so both tests start from the same three cards.
	 */
	@Before
	public void saveCards() {
		// The cards owned and chosen, as the game saves them when unit select is left.
		Context context = RuntimeEnvironment.getApplication();
		CCPrefs.setRecord(context, true);
		// The count is written before the cards it counts, together with the record flag.
		CCPrefs.setCardNum(context, CARDS.length);
		for (int i = 0; i < CARDS.length; i++) {
			CCPrefs.setCard(context, i, CARDS[i]);
			// Each card is also stored under the chosen key with its index, so all three count as
			// chosen.
			CCPrefs.saveString(context, "CHOSEN_PREFIX" + i, CARDS[i]);
		}
	}

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	/**
	 * Start on unit select, then waits for the UI to slide in (the tutorial's mine hint shows),
	 * hides the hint and waits for the first enemy, which lights its lane for the drag guide.
	 * Returns that lane.
	 */
	private int startStageOne() {
		mDriver = GameDriver.startToMenu();
		mDriver.toUnitSelect();
		mDriver.tap(746, 439);
		mDriver.waitForScene(GameScene.class);
		mGame = GameActivity.mGameScene;
		// A touch on the card bar while the UI slides in picks no card.
		mDriver.waitUntil("UI slide-in", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return GameScene.mMainUILayer.hasParent();
			}
		});
		assertNull(mGame.mCDScaleAtModifier);
		mDriver.touch(MotionEvent.ACTION_DOWN, 273, 437);
		assertNull(mGame.mUserSelUnit);
		mDriver.touch(MotionEvent.ACTION_UP, 273, 437);
		mDriver.waitUntil("mine hint", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return Guide.getCurrentStep() == 3;
			}
		});
		mDriver.tap(400, 200);
		mDriver.waitUntil("drag guide", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				return Guide.getCurrentStep() == 4 && !Guide.isHide();
			}
		});
		// Maps the highlight's y back to a lane index, with lanes 58 apart from y 100. A highlight
		// at y 216 gives round(116 / 58) = 2, and the drags below aim at 129 + 58 * lane, inside
		// that band.
		return Math.round((mGame.mLaneHLSprite.getY() - 100) / 58);
	}

	private void waitForState(final GameScene.GameSceneState pState) {
		mDriver.waitUntil(pState.name(), new GameDriver.Condition() {
			@Override
			public boolean holds() {
				// mState is static and shared by every GameScene, so it is read from the class,
				// not from mGame.
				return GameScene.mState == pState;
			}
		});
	}

	/** Waits for the stage-complete dialog and returns its title's tile (1 = game over). */
	private int waitForCompleteDialogTitle() throws Exception {
		mDriver.waitUntil("stage complete dialog", new GameDriver.Condition() {
			@Override
			public boolean holds() {
				// The dialog counts as open only once its parent is the static HUD.
				return mGame.mStageCompleteDlg.getParent() == GameScene.mHUD;
			}
		});
		// sLTitle is private and read by reflection; renaming it makes this helper throw
		// NoSuchFieldException.
		Field title = StageCompleteDlg.class.getDeclaredField("sLTitle");
		title.setAccessible(true);
		return ((ComposedAnimatedSprite) title.get(mGame.mStageCompleteDlg)).getCurrentTileIndex();
	}

	/** The dropped mineral flying to the counter on the HUD, or null. */
	private static IEntity flyingMineral() {
		for (int i = 0; i < GameScene.mHUD.getChildCount(); i++) {
			IEntity child = GameScene.mHUD.getChild(i);
			// Sprites are matched by identity with the shared mineral texture region, and the
			// first match is returned.
			if (child instanceof Sprite && ((Sprite) child).getTextureRegion()
					== GameSceneTextureMgr.mMineralTextureRegion) {
				return child;
			}
		}
		return null;
	}

	private static boolean sent(String pCategory, String pAction) {
		for (Map<String, String> hit : EasyTracker.getSentHits()) {
			// A hit counts only when its category, action and a label of "1" all match; any other
			// label is skipped.
			if (pCategory.equals(hit.get("&ec")) && pAction.equals(hit.get("&ea"))
					&& "1".equals(hit.get("&el"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void placeUnitCollectMineralAndWin() throws Exception {
		// Earlier hits are cleared, so sent() sees only this run's.
		EasyTracker.clearSentHits();
		int lane = startStageOne();
		assertTrue(sent("level_enter", "enter"));
		Player player = AppContext.getPlayer();

		// At the drag guide only the lit lane takes the card.
		int other = (lane + 2) % 5;
		// The other lane is two lanes away modulo 5, so it is never the lit one: lane 4 gives lane
		// 1. The start resource is read once, for both drag checks.
		float minerals = player.getResource();
		// Leaving the app in the middle of a drag pauses the battle; coming back drops the
		// dragged unit.
		int shown = GameScene.mMainUILayer.getChildCount();
		// The dragged card adds a child to the main UI layer, which the first assert counts.
		mDriver.touch(MotionEvent.ACTION_DOWN, 273, 437);
		mDriver.touch(MotionEvent.ACTION_MOVE, 200, 300);
		assertTrue(GameScene.mMainUILayer.getChildCount() > shown);
		// Pause, then resume, as the lifecycle runs them; the step lets the scene react before the
		// count is checked again.
		mDriver.controller.pause().resume();
		mDriver.step();
		assertEquals(shown, GameScene.mMainUILayer.getChildCount());
		// The touch still ends, which closes the gesture.
		mDriver.touch(MotionEvent.ACTION_UP, 200, 300);
		// The pause left the battle paused; this tap resumes it, as in pauseResumeAndLose.
		mDriver.tap(400, 198);
		assertEquals(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);
		mDriver.drag(273, 437, 100, 129 + 58 * other);
		assertEquals(0, mGame.mLanes[other].mBipedLayer.getChildCount());
		// An empty lane and a resource within 2 of the start: the drop was refused at no cost.
		assertEquals(minerals, player.getResource(), 2f);
		mDriver.drag(273, 437, 100, 129 + 58 * lane);
		assertTrue(mGame.mLanes[lane].mBipedLayer.getChildCount() > 0);
		// The placed unit cost 10 minerals, again within 2.
		assertEquals(minerals - 10, player.getResource(), 2f);

		// The unit meets the enemy; the enemy's mineral lies, then flies to the counter.
		for (int i = 0; i < 120 * 60 && flyingMineral() == null; i++) {
			// The loop stops at the first flying mineral or at its bound, so a unit that never
			// kills fails the assert instead of hanging.
			mDriver.step();
		}
		IEntity mineral = flyingMineral();
		assertNotNull("no enemy died", mineral);
		// The resource is taken after the mineral starts flying, so the gain checked below comes
		// from the mineral itself.
		minerals = player.getResource();
		for (int i = 0; i < 60 && mineral.hasParent(); i++) {
			mDriver.step();
		}
		assertFalse(mineral.hasParent());
		// The resource is at least 4 higher once the mineral has left the HUD.
		assertTrue(player.getResource() >= minerals + 4);

		// The unit takes the enemy fort; the stage counts once 10 s have run.
		mDriver.tick(300);
		waitForState(GameScene.GameSceneState.GAME_PASS);
		// The win shows title tile 0, against tile 1 in the loss test.
		assertEquals(0, waitForCompleteDialogTitle());
		assertTrue(sent("level_pass", "pass"));
		// Full fort health: the base crystal plus the full bonus of 1.
		assertEquals(2, Player.getLastStageCrystals());
		// The two crystals are the player's whole total, so none were held before.
		assertEquals(2, Player.getCrystals());
		// Coins equal this stage's coins, so the player started with none.
		assertEquals(Player.getLastStageCoins(), Player.getCoins());
		assertTrue(Player.getCoins() > 0);
		assertEquals(5, Player.getPlayerExp());
		int coins = Player.getCoins();

		// restart returns a new driver, assigned here so that tearDown finishes the live one.
		mDriver = mDriver.restart();
		assertEquals(1, CCPrefs.getLevelPassed(mDriver.activity, 0));
		// Once stage 1 is passed, the current stage moves on to 2; coins and crystals come back
		// from storage.
		assertEquals(2, GameActivity.sCurrentStage);
		assertEquals(coins, Player.getCoins());
		assertEquals(2, Player.getCrystals());
	}

	@Test
	public void pauseResumeAndLose() throws Exception {
		startStageOne();

		// The pause icon and BACK both pause; Resume runs the battle again.
		mDriver.tap(39, 119);
		// Both ways of pausing must put the pause dialog on the HUD, and both are undone by the
		// same Resume tap.
		waitForState(GameScene.GameSceneState.GAME_PAUSE);
		assertEquals(GameScene.mHUD, mGame.mGamePauseDlg.getParent());
		mDriver.tap(400, 198);
		assertEquals(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);
		assertFalse(mGame.mGamePauseDlg.hasParent());
		mDriver.back();
		assertEquals(GameScene.GameSceneState.GAME_PAUSE, GameScene.mState);
		assertEquals(GameScene.mHUD, mGame.mGamePauseDlg.getParent());
		mDriver.tap(400, 198);
		assertEquals(GameScene.GameSceneState.GAME_RUNNING, GameScene.mState);

		// A dead unit's card gives a new unit while the dead one's blood effect runs.
		Unit unit = mDriver.activity.mPlayer.getChosenCards().get(0).getUnit();
		// A copy of the first chosen unit is attached to lane 0 and killed; one step runs its
		// death.
		Unit copy = unit.deepCopy();
		copy.attachToScene(mGame.mLanes[0].mBipedLayer);
		copy.dead();
		mDriver.step();
		// A deepCopy taken after the death is a different object from the dead copy.
		assertNotSame(copy, unit.deepCopy());

		// With no unit placed the enemy takes the fort.
		mDriver.tick(300);
		// No unit was placed and the stage fails: title tile 1, and level 0 stays unpassed.
		waitForState(GameScene.GameSceneState.GAME_FAIL);
		assertEquals(1, waitForCompleteDialogTitle());
		assertEquals(0, CCPrefs.getLevelPassed(mDriver.activity, 0));
	}
}
