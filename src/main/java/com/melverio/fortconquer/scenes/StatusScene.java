/*
 * Builds the hub once through the SmartScene steps and refreshes it from Player on every entry.
 * Its four font atlases load at once; the dialog, confirm, common UI and background atlases are
 * listed so switches keep them. Stage and Arena set the game mode in AppContext and open
 * GameActivity's unit selection scene, and Back returns to the start menu. Two overlays can cover
 * the hub: the confirm dialog for the crystal refill, tracked by isInDlg, and the offer wall
 * dialog, tracked by mOfferWallAdDlg; the back task closes the offer wall first, then the confirm
 * dialog, before it leaves. Entry also ends the guide at step 13 or offers the offer wall once.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.component.TripleBarEntity;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Player;
import com.gamepromote.offerwall.OfferWall;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * The hub between the start menu and the battles: the player's profile (name, level, experience,
 * stamina, arena record, stage) and the choice of Stage or Arena mode, both of which go on to unit
 * selection. The arena opens at StageDataConstants.ARENA_UNLOCK_STAGE and needs stamina; when
 * stamina is short a crystal refill is offered. Unit selection and the arena return here.
 */
public class StatusScene extends ButtonSupportScene {

	/** Width the experience and stamina bars are stretched to. */
	private static final float BAR_WIDTH = 420;

	private BitmapTextureAtlas tFontName, tFontInfo, tFontNote, tFontButton;
	private Font fName;
	private Font fInfo;
	private Font fNote;
	private Font fButton;

	private PlistTextureRegion rPanel;
	private PlistComposedTextureRegion rBtn;
	private PlistComposedTextureRegion rBtnBack;

	private Sprite sPanel;
	private ChangeableText sTName;
	private ChangeableText sTLevel;
	private ChangeableText sTStage;
	private ChangeableText sTExp;
	private ChangeableText sTStamina;
	private ChangeableText sTArena;
	private ChangeableText sTArenaNote;
	private Sprite sExpBarBg;
	private Sprite sStaminaBarBg;
	private TripleBarEntity sExpBar;
	private TripleBarEntity sStaminaBar;
	private ComposedAnimatedButton sBtnStage;
	private ComposedAnimatedButton sBtnArena;
	private ComposedAnimatedButton sBtnBack;

	/** The offer wall promotion while shown; the dialog nulls it when it closes. */
	OfferWallAdDlg mOfferWallAdDlg;
	/** The promotion is offered once per run of the game. */
	private boolean bOfferShown = false;

	/**
	 * True while the refill confirm dialog is open; the back task reads it to close that dialog
	 * instead of leaving.
	 */
	private boolean isInDlg = false;

	public StatusScene(GameActivity activity) {
		super(activity);
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void initTextures() {
		tFontName = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontInfo = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontNote = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontButton = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		AppContext.loadTextures(tFontName, tFontInfo, tFontNote, tFontButton);

		fName = new Font(tFontName, AppContext.getTypeFace(2, true), 32, true,
				Color.rgb(255, 174, 1));
		fInfo = new Font(tFontInfo, AppContext.getTypeFace(2, false), 22, true,
				Color.WHITE);
		fNote = new Font(tFontNote, AppContext.getTypeFace(2, false), 18, true,
				Color.rgb(11, 236, 242));
		fButton = new Font(tFontButton, AppContext.getTypeFace(2, true), 24,
				true, Color.WHITE);

		AppContext.loadFonts(fName, fInfo, fNote, fButton);

		// The game dialog atlas gives the panel and the buttons and also serves the offer wall
		// dialog; the confirm dialog offers the stamina refill.
		mTexturesAL = new ArrayList<>();
		// Against the start menu's list this adds only the confirm atlas, so switching here from
		// the menu loads ComfirmDlg.tDlg and keeps the rest, and going back unloads it.
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	protected void initTextureRegions() {
		rPanel = PlistTextureRegionFactory.createFromAsset(GameDlg.tGameDlg,
				"complete_bg.png");
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(
				GameDlg.tGameDlg, "btn_up.png", "btn_down.png");
		rBtnBack = PlistTextureRegionFactory.createComposedFromAsset(
				UICommonTextureMgr.tUICommon, "btn_back_up.png",
				"btn_back_down.png");
	}

	@Override
	protected void createBGAndSprites() {
		// Top-left back button; it runs the same mBackTask as the hardware back key.
		sBtnBack = new ComposedAnimatedButton(10, 10, rBtnBack, mBackTask);

		// The panel is placed as the game dialogs place it, centred on x = 400.
		sPanel = new Sprite(400 - rPanel.getWidth() / 2, 33, rPanel);

		// Rows from the top of the panel, left-aligned with the bars.
		final float left = 400 - BAR_WIDTH / 2;
		// With BAR_WIDTH 420, left is 190, so rows and bars run from x 190 to 610. The name and
		// stage rows start at x 0 because updateText positions them once their text is known.
		sTName = new ChangeableText(0, 50, fName, "", 24);
		sTLevel = new ChangeableText(left, 100, fInfo, "", 20);
		sTStage = new ChangeableText(0, 100, fInfo, "", 20);
		sTExp = new ChangeableText(left, 135, fInfo, "", 30);
		// The bar background and its fill share a position so the fill lies on its frame.
		sExpBarBg = new Sprite(left, 165, UICommonTextureMgr.rHPBarBg);
		sExpBar = new TripleBarEntity(left, 165, UICommonTextureMgr.rHPBar, 0, 0);
		sTStamina = new ChangeableText(left, 185, fInfo, "", 30);
		sStaminaBarBg = new Sprite(left, 215, UICommonTextureMgr.rHPBarBg);
		sStaminaBar = new TripleBarEntity(left, 215, UICommonTextureMgr.rHPBar, 0, 0);
		sTArena = new ChangeableText(left, 240, fInfo, "", 40);

		// The bars are stretched from their left end to BAR_WIDTH.
		stretchBar(sExpBarBg, UICommonTextureMgr.rHPBarBg.getWidth());
		// Each sprite is scaled by BAR_WIDTH over its own region width: a region 140 wide gets
		// scale 3, so background and fill both span 420 px.
		stretchBar(sStaminaBarBg, UICommonTextureMgr.rHPBarBg.getWidth());
		stretchBar(sExpBar, UICommonTextureMgr.rHPBar.getWidth());
		stretchBar(sStaminaBar, UICommonTextureMgr.rHPBar.getWidth());

		// Stage and Arena side by side, 14 px apart, where the game dialogs keep their buttons.
		final float w = rBtn.getTileWidth();
		// With a tile width of 180, Stage spans 213 to 393 and Arena 407 to 587.
		sBtnStage = new ComposedAnimatedButton(400 - 7 - w, 315,
				rBtn.deepCopy(), mTaskStage);
		sBtnArena = new ComposedAnimatedButton(400 + 7, 315, rBtn.deepCopy(),
				mTaskArena);
		attachLabel(sBtnStage, AppContext.getString(R.string.status_stage_mode));
		attachLabel(sBtnArena, AppContext.getString(R.string.status_arena_mode));
		// The note sits above the buttons; updateText sets its x to centre it over the arena
		// button.
		sTArenaNote = new ChangeableText(0, 285, fNote, "", 30);
	}

	private void stretchBar(IEntity pBar, float pWidth) {
		// The scale centre moves to the left edge so the bar keeps its left end at its x and grows
		// only to the right.
		pBar.setScaleCenter(0, 0);
		pBar.setScaleX(BAR_WIDTH / pWidth);
	}

	/** Labels are children of their buttons, so they are centred in button coordinates. */
	private void attachLabel(ComposedAnimatedButton pButton, String pText) {
		Text label = new Text(0, 0, fButton, pText);
		label.setPosition((pButton.getWidth() - label.getWidth()) / 2,
				(pButton.getHeight() - label.getHeight()) / 2);
		pButton.attachChild(label);
	}

	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);

		// Children draw in attach order: the panel first so texts and bars appear on it, and each
		// bar background before its fill.
		this.attachChild(sPanel);
		this.attachChild(sBtnBack);
		this.attachChild(sTName);
		this.attachChild(sTLevel);
		this.attachChild(sTStage);
		this.attachChild(sTExp);
		this.attachChild(sExpBarBg);
		this.attachChild(sExpBar);
		this.attachChild(sTStamina);
		this.attachChild(sStaminaBarBg);
		this.attachChild(sStaminaBar);
		this.attachChild(sTArena);
		this.attachChild(sTArenaNote);
		this.attachChild(sBtnStage);
		this.attachChild(sBtnArena);
	}

	@Override
	protected void registerTouchAreas() {
		// The panel, texts and bars are not touch areas; only these buttons react.
		this.registerTouchArea(sBtnBack);
		this.registerTouchArea(sBtnStage);
		this.registerTouchArea(sBtnArena);
	}

	private final Runnable mTaskStage = new Runnable() {
		@Override
		public void run() {
			// The mode is set before unit selection opens so that scene starts in stage mode.
			AppContext.setGameMode(AppContext.GAME_MODE_STAGE);
			mGameActivity.mUnitSelectScene.setupScene();
		}
	};

	private final Runnable mTaskArena = new Runnable() {
		@Override
		public void run() {
			// The lock is also checked here, apart from the enableTask flag that updateText sets
			// on the button.
			if (!isArenaOpen()) {
				return;
			}
			// Enough stamina: no dialog, straight to the arena.
			if (Player.getPlayerStamina() >= Player.getStamCost()) {
				enterArena();
				return;
			}
			// Even a full refill cannot pay the entry.
			if (Player.getPlayerFullStamina() < Player.getStamCost()) {
				// The cancel sound is the only response; no dialog opens.
				GameActivity.sSoundPlayer.stopAllSounds();
				GameActivity.sSoundPlayer.playSound(SoundPlayer.DLG_CANCEL);
				return;
			}
			// Set before the dialog opens so a back press while it shows closes it.
			isInDlg = true;
			// Type 3 shows Player.getArenaCrystalCost(), which also fixes the amount
			// payArenaCrystal() spends.
			ComfirmDlg.showDialog(StatusScene.this, 3, null,
					new ComfirmDlg.CallBack() {

						@Override
						public boolean onCall(int res) {
							// Only result 0 tries to pay; paths that close the dialog themselves
							// return false, the others clear isInDlg and return true.
							if (res == 0) {
								// payArenaCrystal() does not check the balance, so it is checked
								// here; without the crystals the coin store opens.
								if (Player.getCrystals() < Player.mArenaUseCrystalShowed) {
									ComfirmDlg.close();
									isInDlg = false;
									// The dialog is closed and isInDlg cleared before the switch,
									// so nothing is left open when the player comes back.
									mGameActivity.mCoinStoreScene.setupScene();
									return false;
								}
								Player.payArenaCrystal();
								// Refreshed at once so the stamina row and note show the paid
								// refill.
								updateText();
								// If stamina still falls short after paying, the flow falls
								// through to return true with the refreshed text.
								if (Player.getPlayerStamina() >= Player.getStamCost()) {
									ComfirmDlg.close();
									isInDlg = false;
									enterArena();
									return false;
								}
							}
							isInDlg = false;
							return true;
						}
					});
		}
	};

	private void enterArena() {
		AppContext.setGameMode(AppContext.GAME_MODE_ARENA);
		mGameActivity.mUnitSelectScene.setupScene();
	}

	private boolean isArenaOpen() {
		// Inclusive: the arena opens on the unlock stage itself.
		return GameActivity.sCurrentStage >= StageDataConstants.ARENA_UNLOCK_STAGE;
	}

	/** Refreshes the profile and the arena state from the player's current values. */
	private void updateText() {
		sTName.setText(Player.getPlayerName());
		// Centres the name on x = 400 once its width is known.
		sTName.setPosition(400 - sTName.getWidth() / 2, sTName.getY());

		sTLevel.setText(AppContext.getString(R.string.status_level,
				Player.getPlayerLevel()));
		// With BAR_WIDTH 420 the stage row ends at x 610; a row 100 wide goes to x 510.
		sTStage.setText(AppContext.getString(R.string.status_stage,
				GameActivity.sCurrentStage));
		// Right-aligned to the bars' right end.
		sTStage.setPosition(400 + BAR_WIDTH / 2 - sTStage.getWidth(), sTStage.getY());

		// Experience is a running total; the bar shows the part of the current level's 100.
		sTExp.setText(AppContext.getString(R.string.status_exp,
				Player.getPlayerExp(), Player.getNexLvExp()));
		// Example, if EXP_PER_LV is 100: 250 exp with 300 needed for the next level gives 250 -
		// 200 = 50, so the bar shows 50 %.
		float expInLevel = Player.getPlayerExp()
				- (Player.getNexLvExp() - Player.EXP_PER_LV);
		sExpBar.setPercentDirect(clampPercent(expInLevel * 100f / Player.EXP_PER_LV));

		sTStamina.setText(AppContext.getString(R.string.status_stamina,
				Player.getPlayerStamina(), Player.getPlayerFullStamina()));
		// Stamina over its maximum as a percent; a full stamina of 0 makes this infinite or NaN
		// before clamping.
		sStaminaBar.setPercentDirect(clampPercent(Player.getPlayerStamina() * 100f
				/ Player.getPlayerFullStamina()));

		sTArena.setText(AppContext.getString(R.string.status_arena_record,
				Player.getArenaWon(), Player.getArenaLost()));

		// A locked arena button neither animates nor runs its task.
		boolean open = isArenaOpen();
		sBtnArena.setEnableAnimated(open);
		sBtnArena.setEnableTask(open);
		if (open) {
			sTArenaNote.setText(AppContext.getString(R.string.status_arena_cost,
					Player.getStamCost()));
			// Red while the stamina cannot pay the entry.
			if (Player.getPlayerStamina() < Player.getStamCost()) {
				// setColor takes channels from 0 to 1: pure red here, white when stamina can pay.
				sTArenaNote.setColor(1, 0, 0);
			} else {
				sTArenaNote.setColor(1, 1, 1);
			}
		} else {
			sTArenaNote.setText(AppContext.getString(R.string.status_arena_locked,
					StageDataConstants.ARENA_UNLOCK_STAGE));
			sTArenaNote.setColor(1, 1, 1);
		}
		// Centres the note over the arena button: note x = button x + (button width - note width)
		// / 2.
		sTArenaNote.setPosition(sBtnArena.getX()
				+ (sBtnArena.getWidth() - sTArenaNote.getWidth()) / 2,
				sTArenaNote.getY());
	}

	private static float clampPercent(float pPercent) {
		// NaN fails both comparisons and is returned unchanged.
		return pPercent < 0 ? 0 : (pPercent > 100 ? 100 : pPercent);
	}

	@Override
	public void setupScene() {
		// Switching runs first so the hub is the engine's scene before text, ads and dialogs are
		// touched.
		swithToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();

		// Refreshed on every entry, so values changed while the hub was hidden show here.
		updateText();

		mGameActivity.CheckAndShowAD();

		// Unit selection refuses to open at guide step 13 on stage 6 and sends the player here:
		// the hub ends the tutorial (step 14) so that unit selection opens again.
		if (Guide.getCurrentStep() == 13) {
			Guide.jump(14);
			Guide.saveProgress();
		} else if (!bOfferShown && mOfferWallAdDlg == null) {
			showOfferWallAd();
		}
	}

	/**
	 * Shows the offer wall promotion over the hub when the offer wall has an offer and its icon.
	 * The dialog takes every touch until it closes and gives input back.
	 */
	private void showOfferWallAd() {
		OfferWall offerWall = OfferWall.getInstance(mGameActivity);
		// The ad and its icon are kept in GameActivity's static fields.
		GameActivity.sAdData = offerWall.getAd(CCPrefs.getUserId(mGameActivity));
		if (GameActivity.sAdData != null) {
			GameActivity.sGameIcon = offerWall.getGameIcon(GameActivity.sAdData);
		}
		// Without an ad or icon nothing is shown and bOfferShown stays false, so the next entry
		// tries again.
		if (GameActivity.sAdData == null || GameActivity.sGameIcon == null) {
			return;
		}
		// Marked before the dialog shows, so later entries skip it even if it closes at once.
		bOfferShown = true;
		mOfferWallAdDlg = new OfferWallAdDlg(this);
		// Attached last, so it draws over every other child.
		this.attachChild(mOfferWallAdDlg);
		mOfferWallAdDlg.setupLevelCompleteMenu();
		// Removing the buttons' touch areas and sending scene touches to the dialog makes it the
		// only receiver of input until it restores them.
		this.clearTouchAreas();
		this.setOnSceneTouchListener(mOfferWallAdDlg);
	}

	@Override
	public boolean IsTexturesLoaded() {
		// True once the dialog atlas is on the hardware; the other listed atlases are not checked.
		return (GameDlg.tGameDlg != null && GameDlg.tGameDlg.isLoadedToHardware());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is handled; every other key or action returns false to
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Runs on the update thread, where dialogs close and scenes switch.
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	/**
	 * Back closes an open dialog first; otherwise it returns to the start menu.
	 */
	private final Runnable mBackTask = new Runnable() {
		@Override
		public void run() {
			// The offer wall closes first, then the confirm dialog; only with neither open does
			// back leave for the start menu.
			if (mOfferWallAdDlg != null) {
				mOfferWallAdDlg.clear();
			} else if (isInDlg) {
				isInDlg = false;
				ComfirmDlg.close();
			} else {
				GameActivity.mStartMenuScene.setupScene();
			}
		}
	};
}
