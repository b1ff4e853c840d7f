/*
 * Draws a pause panel over a grey cover on the game HUD, with a Resume and a Quit button that it
 * tracks by hand from scene touches instead of touch areas. setupGamePauseMenu resets both
 * buttons, attaches the panel and sends the touches of both the HUD and the game scene here.
 * resume undoes each of those steps and sets the game state back to running. quit detaches the
 * panel and hands the switch to unit select to the update thread. btnChosen links a down on a
 * button to the up that may click it.
 */
package com.melverio.fortconquer.scenes;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Pause menu over the battle, with Resume and Quit. It sits on the HUD and takes every touch
 * while shown. Resume gives back what pausing took; Quit goes to the unit select scene as the
 * back key does while paused.
 */
public class GamePauseDlg extends GameDlg implements Scene.IOnSceneTouchListener {

	private GameScene mGameScene;

	private PlistTextureRegion rBg;
	private PlistComposedTextureRegion rBtnResume;
	private PlistComposedTextureRegion rBtnQuit;

	private Sprite sBg;
	private ComposedAnimatedSprite sBtnResume;
	private ComposedAnimatedSprite sBtnQuit;
	/**
	 * The button the current touch went down on, or null; it is cleared on every new down and on
	 * every up.
	 */
	private ComposedAnimatedSprite btnChosen = null;

	GamePauseDlg(GameScene gameScene) {
		this.mGameScene = gameScene;
		init();
	}

	@Override
	protected final void initRegion() {
		super.initRegion();
		rBg = PlistTextureRegionFactory.createFromAsset(tGameDlg, "complete_bg.png");
		rBtnResume = PlistTextureRegionFactory.createComposedFromAsset(
				UICommonTextureMgr.tUICommon, "btn_resume_up.png", "btn_resume_down.png");
		rBtnQuit = PlistTextureRegionFactory.createComposedFromAsset(
				UICommonTextureMgr.tUICommon, "btn_quit_up.png", "btn_quit_down.png");
	}

	@Override
	protected void initSprite() {
		// The panel is centred on x = 400, the middle of the 800-wide screen.
		sBg = new Sprite(400 - rBg.getWidth() / 2, 33, rBg);
		// The two buttons are centred on x = 400, Resume above Quit, 24 px apart.
		sBtnResume = new ComposedAnimatedSprite(400 - rBtnResume.getTileWidth() / 2, 170,
				rBtnResume);
		sBtnQuit = new ComposedAnimatedSprite(400 - rBtnQuit.getTileWidth() / 2,
				sBtnResume.getY() + rBtnResume.getTileHeight() + 24, rBtnQuit);
	}

	@Override
	protected void attachEverything() {
		this.attachChild(sGrayCover);
		this.attachChild(sBg);
		this.attachChild(sBtnResume);
		this.attachChild(sBtnQuit);
	}

	/**
	 * Shows the menu. The game is already in GAME_PAUSE and the scene's touch areas are cleared;
	 * the HUD's touch areas (the pause icon) are cleared too, and the HUD and the scene send their
	 * touches here.
	 */
	void setupGamePauseMenu() {
		// Resets any press left from an earlier showing, so both buttons start up.
		btnChosen = null;
		sBtnResume.setCurrentTileIndex(0);
		sBtnQuit.setCurrentTileIndex(0);
		GameScene.mHUD.attachChild(this);
		// Clearing the HUD's touch areas stops the pause icon from taking touches while the menu
		// is open; resume registers it again.
		GameScene.mHUD.clearTouchAreas();
		GameScene.mHUD.setOnSceneTouchListener(this);
		mGameScene.setOnSceneTouchListener(this);
	}

	/**
	 * Closes the menu and runs the battle again.
	 */
	private void resume() {
		// Each step undoes one step of setupGamePauseMenu: the panel, the state, the pause icon
		// and both touch listeners.
		detachSelf();
		GameScene.mState = GameScene.GameSceneState.GAME_RUNNING;
		GameScene.mHUD.registerTouchArea(mGameScene.mPauseIconSprite);
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		mGameScene.setOnSceneTouchListener(mGameScene);
		// The mine is frozen when the activity pauses the game.
		mGameScene.mMineSprite.setIgnoreUpdate(false);
		mGameScene.mGameActivity.CheckAndHideAD();
	}

	/**
	 * Leaves the battle for the unit select scene; leaving the game scene clears the HUD.
	 */
	private void quit() {
		detachSelf();
		// The switch to unit select is posted to the update thread rather than made inside the
		// touch handler.
		mGameScene.mGameActivity.runOnUpdateThread(mGameScene.mUnitSelRunnable);
	}

	/**
	 * Down picks a button (tile 1), moves keep it pressed only while inside, and up inside
	 * clicks. Every touch is consumed.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		if (pSceneTouchEvent.isActionDown()) {
			// A down outside both buttons leaves btnChosen null, so the moves and the up that
			// follow are ignored.
			btnChosen = null;
			if (sBtnResume.contains(x, y)) {
				btnChosen = sBtnResume;
			} else if (sBtnQuit.contains(x, y)) {
				btnChosen = sBtnQuit;
			}
			if (btnChosen != null) {
				btnChosen.setCurrentTileIndex(1);
			}
		} else if (btnChosen != null) {
			boolean inside = btnChosen.contains(x, y);
			if (pSceneTouchEvent.isActionUp()) {
				// Kept in a local, since btnChosen is cleared before the action runs.
				ComposedAnimatedSprite button = btnChosen;
				btnChosen = null;
				button.setCurrentTileIndex(0);
				if (inside) {
					GameActivity.sSoundPlayer.stopAllSounds();
					GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
					if (button == sBtnResume) {
						resume();
					} else {
						quit();
					}
				}
			} else {
				// Moving out shows the up tile and moving back in shows the pressed tile; the
				// choice lasts until the up.
				btnChosen.setCurrentTileIndex(inside ? 1 : 0);
			}
		}
		return true;
	}
}
