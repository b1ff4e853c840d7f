/*
 * Shows a centred logo that starts transparent. animate fades it to opaque over one second and
 * plays the logo sound, and the end of the fade starts the game's init thread through
 * GameActivity. The logo atlas is the scene's only texture, and the scene has no touch areas.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.sounds.SoundPlayer;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * The first scene: the publisher logo fades in with its jingle, and once it is fully shown the
 * game starts loading on the init thread. It stays until initializeGame replaces it with the
 * start menu.
 */
public class LogoScene extends SmartScene {

	private static final float FADE_IN_DURATION = 1.0f;

	private PlistTexture tLogo;
	private PlistTextureRegion rLogo;
	private Sprite sLogo;

	/**
	 * Ensures startInitThread is called once, however many times the fade ends.
	 */
	private boolean bInitStarted = false;

	public LogoScene(GameActivity activity) {
		super(activity);
	}

	@Override
	protected void initTextures() {
		tLogo = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/logo/", "logo.png", "logo.plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Loaded by loadTexture(), not by a scene switch: the logo is never switched in.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(tLogo);
	}

	@Override
	protected void initTextureRegions() {
		rLogo = PlistTextureRegionFactory.createFromAsset(tLogo, "logo.png");
	}

	@Override
	protected void createBGAndSprites() {
		// Centred on the 800x480 screen.
		sLogo = new Sprite(400 - rLogo.getWidth() / 2, 240 - rLogo.getHeight() / 2, rLogo);
		// Starts invisible, so nothing shows before animate runs.
		sLogo.setAlpha(0);
	}

	@Override
	protected void attachEverything() {
		this.attachChild(sLogo);
	}

	@Override
	protected void registerTouchAreas() {
	}

	/**
	 * Fades the logo in and plays the logo sound. At the end of the fade the init thread starts
	 * (once).
	 */
	public void animate() {
		// Clears an unfinished fade, so a repeated call starts again from alpha 0 instead of
		// running two modifiers at once.
		sLogo.clearEntityModifiers();
		sLogo.registerEntityModifier(new AlphaModifier(FADE_IN_DURATION, 0, 1,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// A repeated animate ends a second fade, and the flag keeps loading from
						// starting twice.
						if (!bInitStarted) {
							bInitStarted = true;
							mGameActivity.startInitThread();
						}
					}
				}));

		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.LOGO);
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Ready only once the logo atlas exists and is on the hardware.
		return (tLogo != null && tLogo.isLoadedToHardware());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Nothing to go back to while the game loads: the key is swallowed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
