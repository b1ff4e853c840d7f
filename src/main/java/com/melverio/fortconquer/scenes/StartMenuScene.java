/*
 * Builds the start menu once through the SmartScene steps: its two font atlases are loaded at once
 * and kept out of mTexturesAL, while the shared dialog, common UI and background atlases are
 * listed so switches load and keep them. Five buttons are laid out around x = 400, each running a
 * Runnable on click; Play hands control to GameActivity.mStatusScene, More and Rate call the
 * activity, and the two switches flip the shared sound player and its saved preferences. Every
 * entry through setupScene restarts the menu sounds, refreshes the switch labels and lets the
 * activity check for an ad.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;

import java.util.ArrayList;

import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * The root screen: Play opens the status hub, More games and Rate open the store pages, and two
 * switches turn sounds and music on and off. Its init() runs on the init thread before the
 * player exists, so it only uses the common and dialog textures.
 */
public class StartMenuScene extends ButtonSupportScene {

	private BitmapTextureAtlas tFontTitle, tFontButton;
	private Font fTitle;
	private Font fButton;

	private PlistComposedTextureRegion rBtn;

	private Text sTitle;
	private ComposedAnimatedButton sBtnPlay;
	private ComposedAnimatedButton sBtnMore;
	private ComposedAnimatedButton sBtnRate;
	private ComposedAnimatedButton sBtnSound;
	private ComposedAnimatedButton sBtnMusic;
	private ChangeableText sTSound;
	private ChangeableText sTMusic;

	public StartMenuScene(GameActivity activity) {
		super(activity);
		// With touch-area binding, an area that takes a press keeps getting that touch's later
		// events even after the finger moves off it, so a button sees its own release.
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void initTextures() {
		tFontTitle = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontButton = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// These atlases are loaded here and not listed in mTexturesAL, so scene switches never
		// unload them.
		AppContext.loadTextures(tFontTitle, tFontButton);

		fTitle = new Font(tFontTitle, AppContext.getTypeFace(2, true), 48, true,
				Color.rgb(255, 174, 1));
		fButton = new Font(tFontButton, AppContext.getTypeFace(2, true), 22,
				true, Color.WHITE);

		AppContext.loadFonts(fTitle, fButton);

		// The buttons come from the game dialog atlas.
		mTexturesAL = new ArrayList<>();
		// The static atlases are read when init runs, so they must exist by then; a null entry
		// stays in the list and is skipped when loading.
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	protected void initTextureRegions() {
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(
				GameDlg.tGameDlg, "btn_up.png", "btn_down.png");
	}

	@Override
	protected void createBGAndSprites() {
		sTitle = new Text(0, 50, fTitle, AppContext.getString(R.string.app_name));
		// Centres the title on x = 400: a title 300 wide goes to x 250.
		sTitle.setPosition(400 - sTitle.getWidth() / 2, sTitle.getY());

		final float w = rBtn.getTileWidth();
		// Play alone in the middle, then two rows of two buttons 20 px apart.
		sBtnPlay = createButton(400 - w / 2, 170, mTaskPlay,
				AppContext.getString(R.string.menu_play));
		// With a tile width of 180, More spans 210 to 390 and Rate 410 to 590, leaving the 20 px
		// gap centred on 400.
		sBtnMore = createButton(400 - 10 - w, 260, mTaskMore,
				AppContext.getString(R.string.menu_more_games));
		sBtnRate = createButton(400 + 10, 260, mTaskRate,
				AppContext.getString(R.string.menu_rate));

		// The two switches get no fixed label; updateSwitches sets their text on each entry and
		// after each toggle.
		sBtnSound = createButton(400 - 10 - w, 350, mTaskSound, null);
		sBtnMusic = createButton(400 + 10, 350, mTaskMusic, null);
		// Room for the longer of the on and off labels.
		sTSound = new ChangeableText(0, 0, fButton, "", 20);
		sTMusic = new ChangeableText(0, 0, fButton, "", 20);
		sBtnSound.attachChild(sTSound);
		sBtnMusic.attachChild(sTMusic);
	}

	/**
	 * A dialog button running pTask on click, with pLabel centred on it when not null.
	 */
	private ComposedAnimatedButton createButton(float pX, float pY,
			Runnable pTask, String pLabel) {
		ComposedAnimatedButton button = new ComposedAnimatedButton(pX, pY,
				rBtn.deepCopy(), pTask);
		if (pLabel != null) {
			Text label = new Text(0, 0, fButton, pLabel);
			centerLabel(button, label);
			button.attachChild(label);
		}
		return button;
	}

	/** Labels are children of their buttons, so they are centred in button coordinates. */
	private void centerLabel(ComposedAnimatedButton pButton, Text pLabel) {
		// Example: a 180 by 60 button and an 80 by 24 label put the label at 50, 18.
		pLabel.setPosition((pButton.getWidth() - pLabel.getWidth()) / 2,
				(pButton.getHeight() - pLabel.getHeight()) / 2);
	}

	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);

		this.attachChild(sTitle);
		this.attachChild(sBtnPlay);
		this.attachChild(sBtnMore);
		this.attachChild(sBtnRate);
		this.attachChild(sBtnSound);
		this.attachChild(sBtnMusic);
	}

	@Override
	protected void registerTouchAreas() {
		// Only the five buttons are touch areas; the title takes no touches.
		this.registerTouchArea(sBtnPlay);
		this.registerTouchArea(sBtnMore);
		this.registerTouchArea(sBtnRate);
		this.registerTouchArea(sBtnSound);
		this.registerTouchArea(sBtnMusic);
	}

	private final Runnable mTaskPlay = new Runnable() {
		@Override
		public void run() {
			// The status scene runs its init on its first setupScene, so the first press of Play
			// also builds it.
			GameActivity.mStatusScene.setupScene();
		}
	};

	private final Runnable mTaskMore = new Runnable() {
		@Override
		public void run() {
			mGameActivity.openMoreGameScreen();
		}
	};

	private final Runnable mTaskRate = new Runnable() {
		@Override
		public void run() {
			mGameActivity.openRateScreen();
		}
	};

	private final Runnable mTaskSound = new Runnable() {
		@Override
		public void run() {
			// The new state inverts the player's current one, so the player, not the preferences,
			// decides it; the preference is saved before the player changes.
			boolean enabled = !GameActivity.sSoundPlayer.isSoundEnabled();
			CCPrefs.setSoundEnabled(mGameActivity, enabled);
			GameActivity.sSoundPlayer.setSoundEnabled(enabled);
			if (enabled) {
				// The click plays only once sound is on again; turning sound off also stops any
				// sound already playing.
				GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
			} else {
				GameActivity.sSoundPlayer.stopAllSounds();
			}
			updateSwitches();
		}
	};

	private final Runnable mTaskMusic = new Runnable() {
		@Override
		public void run() {
			// Music follows the same steps as sound: save, apply, then start or stop the
			// background music.
			boolean enabled = !GameActivity.sSoundPlayer.isMusicEnabled();
			CCPrefs.setMusicEnabled(mGameActivity, enabled);
			GameActivity.sSoundPlayer.setMusicEnabled(enabled);
			if (enabled) {
				GameActivity.sSoundPlayer.playBGMusic();
			} else {
				GameActivity.sSoundPlayer.stopBGMusic();
			}
			updateSwitches();
		}
	};

	/** Shows the current sound and music settings on the two switches. */
	private void updateSwitches() {
		// Both labels are re-centred after each change because the on and off strings can differ
		// in width; each must fit the 20 characters reserved for it.
		sTSound.setText(AppContext.getString(GameActivity.sSoundPlayer
				.isSoundEnabled() ? R.string.menu_sound_on
				: R.string.menu_sound_off));
		centerLabel(sBtnSound, sTSound);
		sTMusic.setText(AppContext.getString(GameActivity.sSoundPlayer
				.isMusicEnabled() ? R.string.menu_music_on
				: R.string.menu_music_off));
		centerLabel(sBtnMusic, sTMusic);
	}

	@Override
	public void setupScene() {
		// Switching comes first so the menu is the engine scene before its sounds and labels
		// change.
		swithToScene();
		// Stops whatever the previous scene left playing before the entry click.
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();

		// The switch labels start empty and are filled only here and after a toggle, so every
		// entry refreshes them.
		updateSwitches();

		mGameActivity.CheckAndShowAD();
	}

	@Override
	public boolean IsTexturesLoaded() {
		// True once the dialog atlas is on the hardware; the other listed atlases are not checked.
		return (GameDlg.tGameDlg != null && GameDlg.tGameDlg.isLoadedToHardware());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The root screen: false lets the activity show its featured and exit dialog.
		return false;
	}
}
