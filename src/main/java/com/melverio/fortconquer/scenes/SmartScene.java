/*
 * Drives every screen's life cycle: a scene is built once, on first show, by running the six
 * abstract build steps in a fixed order, and swithToScene hands control from the current scene to
 * the new one through the onSwitchOut, onSwitchIn and afterSwitchIn hooks. Texture residency is
 * shared across scenes through the static sCurrentTexturesAL, which points at the list of the last
 * scene whose base onSwitchIn ran. GameActivity.sCurrentScene records which scene the engine
 * shows.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.fortconquer.GameActivity;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * Base of every screen. A scene builds itself lazily, the first time it is shown, in six steps
 * (see init()), and lists in mTexturesAL the textures it needs while it is on screen. Switching
 * to a scene unloads the textures of the previous list that the new list lacks and loads the new
 * list, so shared textures stay loaded.
 */
public abstract class SmartScene extends Scene {

	protected GameActivity mGameActivity;

	/**
	 * Textures this scene needs while it is shown. Fonts are not listed; scenes load them at once.
	 */
	public ArrayList<BitmapTextureAtlas> mTexturesAL;

	/**
	 * The list of the scene shown last, whose textures are loaded.
	 */
	public static ArrayList<BitmapTextureAtlas> sCurrentTexturesAL;

	private boolean bInitialized = false;

	public SmartScene(GameActivity activity) {
		super();
		mGameActivity = activity;
	}

	/**
	 * Builds the scene once; later calls do nothing.
	 */
	public void init() {
		if (bInitialized) {
			return;
		}
		// Set before the steps run, so a step that leads back into init() returns at once instead
		// of building twice.
		bInitialized = true;
		// Order matters: atlases before the regions cut from them, regions before the sprites made
		// from them, sprites before they are attached, and attached entities before they become
		// touch areas.
		initTextures();
		initTextureRegions();
		createBGAndSprites();
		attachEverything();
		registerTouchAreas();
		registerHandlers();
	}

	/**
	 * Loads this scene's textures outside a switch (the logo scene, the first one shown).
	 */
	public void loadTexture() {
		if (mTexturesAL == null) {
			return;
		}
		// This does not set sCurrentTexturesAL, so the next onSwitchIn unloads none of these
		// textures unless the current list also holds them.
		TextureManager textureManager = mGameActivity.getEngine().getTextureManager();
		for (int i = 0; i < mTexturesAL.size(); i++) {
			if (mTexturesAL.get(i) != null) {
				textureManager.loadTexture(mTexturesAL.get(i));
			}
		}
	}

	/**
	 * Unloads this scene's textures.
	 */
	public void unloadResource() {
		if (mTexturesAL == null) {
			return;
		}
		TextureManager textureManager = mGameActivity.getEngine().getTextureManager();
		for (int i = 0; i < mTexturesAL.size(); i++) {
			if (mTexturesAL.get(i) != null) {
				textureManager.unloadTexture(mTexturesAL.get(i));
			}
		}
	}

	/**
	 * Makes this scene the engine's scene: builds it if needed, tells the scene being left, asks
	 * this scene (which may refuse, and then nothing more happens), sets the engine scene and
	 * GameActivity.sCurrentScene, then calls afterSwitchIn. Called again while this scene is
	 * shown, it skips onSwitchOut and runs the rest.
	 */
	protected void swithToScene() {
		init();

		// Read before the engine scene changes, so from is the scene being left; it is null on the
		// first switch.
		SmartScene from = GameActivity.sCurrentScene;
		// A repeated switch to the shown scene skips onSwitchOut, so a scene is never told it is
		// leaving for itself.
		if (from != null && from != this) {
			from.onSwitchOut(this);
		}

		// When this refuses, from has already had onSwitchOut, while the engine scene and
		// sCurrentScene keep their old values.
		if (!onSwitchIn(from)) {
			return;
		}

		mGameActivity.getEngine().setScene(this);
		GameActivity.sCurrentScene = this;

		afterSwitchIn(from);
	}

	/**
	 * Shows this scene. Scenes that refresh their content on entry override it.
	 */
	public void setupScene() {
		swithToScene();
	}

	/**
	 * Called on the scene being left, before the new scene's onSwitchIn.
	 */
	public void onSwitchOut(SmartScene to) {
	}

	/**
	 * Called before this scene becomes the engine's scene; returning false refuses the switch.
	 * Unloads the textures of the previous list that mTexturesAL lacks, loads those of mTexturesAL
	 * that are not loaded, in list order, and makes mTexturesAL the current list. Overrides edit
	 * mTexturesAL first and then call this.
	 */
	public boolean onSwitchIn(SmartScene from) {
		TextureManager textureManager = mGameActivity.getEngine().getTextureManager();

		// Example: the previous list holds A, B and C and this list holds B and D; A and C are
		// unloaded, B stays, and D is loaded if not yet on the hardware.
		if (sCurrentTexturesAL != null) {
			for (int i = 0; i < sCurrentTexturesAL.size(); i++) {
				BitmapTextureAtlas texture = sCurrentTexturesAL.get(i);
				if (texture != null
						&& (mTexturesAL == null || !mTexturesAL.contains(texture))) {
					textureManager.unloadTexture(texture);
				}
			}
		}

		if (mTexturesAL != null) {
			for (int i = 0; i < mTexturesAL.size(); i++) {
				BitmapTextureAtlas texture = mTexturesAL.get(i);
				if (texture != null && !texture.isLoadedToHardware()) {
					textureManager.loadTexture(texture);
				}
			}
		}

		// The list itself is stored, not a copy, so later edits to mTexturesAL decide what the
		// next switch unloads; switching to the same scene again unloads nothing.
		sCurrentTexturesAL = mTexturesAL;
		return true;
	}

	/**
	 * Called once this scene is the engine's scene.
	 */
	public void afterSwitchIn(SmartScene from) {
	}

	/**
	 * Sets up touch and update handling; the base sets up nothing. It may run more than once.
	 */
	protected void registerHandlers() {
	}

	public String getString(int resId) {
		return mGameActivity.getString(resId);
	}

	/**
	 * The back key, from the activity's UI thread. Returning false lets the activity show its
	 * exit dialog.
	 */
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract boolean IsTexturesLoaded();

	protected abstract void initTextures();

	protected abstract void initTextureRegions();

	protected abstract void createBGAndSprites();

	protected abstract void attachEverything();

	protected abstract void registerTouchAreas();
}
