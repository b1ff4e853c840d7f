/*
 * Shows a two-column upgrade screen: the left column raises the fort level, paid in coins, and the
 * right raises the minerals level, paid in crystals. initTextures loads textures and fonts,
 * initTextureRegions cuts regions from them, and createBGAndSprites builds sprites and texts from
 * both. These steps depend on each other, so they must run in that order. setupScene refreshes
 * every label from the player through updateText, which also locks a button until the current
 * stage reaches a requirement that depends on the level. Each button opens a confirm dialog whose
 * callback spends the currency and upgrades, while isInDlg lets the back key close that dialog
 * instead of leaving the scene.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.util.HorizontalAlign;

public class UpgradeScene extends ButtonSupportScene {

	private PlistTexture tUI;
	private BitmapTextureAtlas tFontBlueB, tFontBlueS, tFontOrange, tFontWhite;
	private Font fBlueB;
	private Font fBlueS;
	private Font fOrange;
	private Font fWhite;

	private PlistTextureRegion rFrame;
	private PlistTextureRegion rIconWall;
	private PlistTextureRegion rIconStope;
	private PlistComposedTextureRegion rBtnUpgrade;
	private PlistTextureRegion rLWall;
	private PlistTextureRegion rLStope;

	private CoinBarEntity sTopBar;

	private Sprite sFrameL;
	private Sprite sFrameR;
	private Sprite sIconWall;
	private Sprite sIconStope;
	private Sprite sLWall;
	private Sprite sLStope;
	/**
	 * Ten labels: 0 to 4 form the fort column (level, current HP, next HP or status, cost label,
	 * cost value), and 5 to 9 hold the same slots for the stope column.
	 */
	private ChangeableText[] sTexts;
	private ComposedAnimatedButton sBtnWall;
	private ComposedAnimatedButton sBtnStope;

	private Sprite sIconCoinL;
	private Sprite sIconCoinR;

	/**
	 * Turns on AndEngine touch-area and scene-touch binding, so a touch that starts on a button
	 * keeps going to it while the finger moves.
	 */
	public UpgradeScene(GameActivity activity) {
		super(activity);
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	public void initTextures() {
		// load UI textures
		final String[] arrPicFileName = { "upgrade.png", "upgrade_kr.png",
				"upgrade_yn.png" };
		final String[] arrPlistName = { "upgrade.plist", "upgrade_kr.plist",
				"upgrade_yn.plist" };

		// The locale index picks one of the three image/plist pairs, so it must be 0, 1 or 2 or
		// the array lookup throws.
		tUI = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/unit_evolve/",
				arrPicFileName[AppContext.getLocale()],
				arrPlistName[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// One 256x256 atlas per font; all four are handed to AppContext.loadTextures before the
		// fonts that draw into them are built.
		tFontBlueB = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontBlueS = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontOrange = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tFontWhite = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		AppContext.loadTextures(tFontBlueB, tFontBlueS, tFontOrange, tFontWhite);

		// Both blue fonts share colour and face but differ in size: 26 for the level headings, 20
		// for the stat lines.
		fBlueB = new Font(tFontBlueB, AppContext.getTypeFace(2, false), 26,
				true, Color.rgb(11, 236, 242));
		fBlueS = new Font(tFontBlueS, AppContext.getTypeFace(2, false), 20,
				true, Color.rgb(11, 236, 242));
		fOrange = new Font(tFontOrange, AppContext.getTypeFace(2, true), 20,
				true, Color.rgb(253, 102, 11));
		fWhite = new Font(tFontWhite, AppContext.getTypeFace(1, false), 20,
				true, 0xFFFFFFFF);

		AppContext.loadFonts(fBlueB, fBlueS, fOrange, fWhite);

		// Gathers this scene's texture together with the shared dialog, common UI and background
		// textures in a fresh list.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(tUI);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	public void initTextureRegions() {
		rFrame = PlistTextureRegionFactory.createFromAsset(tUI,
				"upgrade_bg.png");
		rIconWall = PlistTextureRegionFactory.createFromAsset(tUI,
				"icon_wall.png");
		rIconStope = PlistTextureRegionFactory.createFromAsset(tUI,
				"icon_stope.png");
		// Frame order matters: tile 0 is normal, 1 pressed and 2 disabled, which updateText relies
		// on when it sets tile 2 or 0.
		rBtnUpgrade = PlistTextureRegionFactory.createComposedFromAsset(tUI,
				"btn_upgrade_up.png", "btn_upgrade_down.png",
				"btn_upgrade_disable.png");
		rLWall = PlistTextureRegionFactory.createFromAsset(tUI,
				"z_city_wall.png");
		rLStope = PlistTextureRegionFactory
				.createFromAsset(tUI, "z_stope.png");
	}

	@Override
	protected void createBGAndSprites() {
		sTopBar = new CoinBarEntity(this, 3);

		// The frames sit either side of x = 400 with a 30-pixel gap: the left one ends at 385 and
		// the right one starts at 415.
		sFrameL = new Sprite(385 - rFrame.getWidth(), 85, rFrame);
		sFrameR = new Sprite(415, 85, rFrame);
		// Icons, buttons and labels are centred in their frame with frameX + (frameWidth -
		// itemWidth) / 2; a frame at x 100, 300 wide, with a 100-wide icon gives x 200.
		sIconWall = new Sprite(sFrameL.getX()
				+ (sFrameL.getWidth() - rIconWall.getWidth()) / 2, 176,
				rIconWall);
		sIconStope = new Sprite(sFrameR.getX()
				+ (sFrameR.getWidth() - rIconStope.getWidth()) / 2,
				sIconWall.getY(), rIconStope);

		// Only the vertical scale gets the AppContext correction, so the icons change height
		// alone.
		sIconWall.setScaleY(AppContext.getScaleYMakeup());
		sIconStope.setScaleY(AppContext.getScaleYMakeup());

		sBtnWall = new ComposedAnimatedButton(sFrameL.getX()
				+ (sFrameL.getWidth() - rBtnUpgrade.getTileWidth()) / 2, 342,
				rBtnUpgrade, upgradeWall);
		// The second button gets its own copy of the region rather than sharing the first
		// button's.
		sBtnStope = new ComposedAnimatedButton(sFrameR.getX()
				+ (sFrameR.getWidth() - rBtnUpgrade.getTileWidth()) / 2,
				sBtnWall.getY(), rBtnUpgrade.deepCopy(), upgradeStope);

		// Locale 2 moves both title images 4 pixels higher.
		int labelY = 98;
		if (AppContext.getLocale() == 2)
			labelY = 94;

		sLWall = new Sprite(sFrameL.getX()
				+ (sFrameL.getWidth() - rLWall.getWidth()) / 2, labelY, rLWall);
		sLStope = new Sprite(sFrameR.getX()
				+ (sFrameR.getWidth() - rLStope.getWidth()) / 2,
				sLWall.getY(), rLStope);

		// The last argument is each label's character capacity; labels 3 and 8 are built with
		// their fixed text and no capacity.
		sTexts = new ChangeableText[10];
		sTexts[0] = new ChangeableText(203, 130, fBlueB, "", 8);
		sTexts[1] = new ChangeableText(196, 156, fBlueS, "", 10);
		sTexts[2] = new ChangeableText(196, 290, fOrange, "",
				HorizontalAlign.CENTER, 40);
		sTexts[3] = new ChangeableText(177, 318, fWhite,
				AppContext.getString(R.string.upgrade_cost, ": "));
		sTexts[4] = new ChangeableText(sTexts[3].getX() + 76, sTexts[3].getY(),
				fWhite, "", 10);

		sTexts[5] = new ChangeableText(520, sTexts[0].getY(), fBlueB, "", 8);
		sTexts[6] = new ChangeableText(500, sTexts[1].getY(), fBlueS, "", 20);
		sTexts[7] = new ChangeableText(523, sTexts[2].getY(), fOrange, "",
				HorizontalAlign.CENTER, 40);
		sTexts[8] = new ChangeableText(513, sTexts[3].getY(), fWhite,
				AppContext.getString(R.string.upgrade_cost, ": "));
		sTexts[9] = new ChangeableText(sTexts[8].getX() + 76, sTexts[3].getY(),
				fWhite, "", 10);

		// Currency icons go just left of the value text and are centred on the cost row; this must
		// come before the cost labels move, because those are then right-aligned to end at the
		// icon.
		sIconCoinL = new Sprite(sTexts[4].getX()
				- UICommonTextureMgr.rIconCoin.getWidth(), sTexts[3].getY()
				+ (sTexts[3].getHeight() - UICommonTextureMgr.rIconCoin
						.getHeight()) / 2, UICommonTextureMgr.rIconCoin);
		// Despite its name, this icon shows the crystal, matching the crystal price of the stope
		// upgrade.
		sIconCoinR = new Sprite(sTexts[9].getX()
				- UICommonTextureMgr.rIconCrystal.getWidth(),
				sIconCoinL.getY(), UICommonTextureMgr.rIconCrystal);

		sTexts[8].setPosition(sIconCoinR.getX() - sTexts[8].getWidth(),
				sTexts[8].getY());
		sTexts[3].setPosition(sIconCoinL.getX() - sTexts[3].getWidth(),
				sTexts[3].getY());
	}

	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);

		this.attachChild(sTopBar);

		this.attachChild(sFrameL);
		this.attachChild(sFrameR);
		this.attachChild(sIconWall);
		this.attachChild(sIconStope);
		this.attachChild(sBtnWall);
		this.attachChild(sBtnStope);
		this.attachChild(sLWall);
		this.attachChild(sLStope);

		this.attachChild(sIconCoinL);
		this.attachChild(sIconCoinR);

		// Texts are attached last, so they draw above the frames and icons.
		for (int i = 0; i < sTexts.length; i++) {
			this.attachChild(sTexts[i]);
		}
	}

	@Override
	protected void registerTouchAreas() {
		this.registerTouchArea(sBtnWall);
		this.registerTouchArea(sBtnStope);
	}

	/**
	 * True while a confirm dialog is open; the back task reads it, and both callbacks clear it.
	 */
	private boolean isInDlg = false;

	private Runnable upgradeWall = new Runnable() {
		@Override
		public void run() {
			// At the cap the tap does nothing and no dialog appears.
			if (AppContext.getPlayer().getFortLevel() >= StageDataConstants.FORT_LV_MAX) {
				// max level
				return;
			}

			isInDlg = true;
			ComfirmDlg.showDialog(UpgradeScene.this, 2, null,
					new ComfirmDlg.CallBack() {

						@Override
						public boolean onCall(int res) {
							// Only result 0 spends money; any other result just clears the flag
							// and returns true.
							if (res == 0) {
								// changeCoins gets a negative amount; when it returns false the
								// dialog closes, the coin store opens and the upgrade is skipped.
								if (!Player
										.changeCoins(-AppContext.getPlayer()
												.getFortUpgradeMoney())) {
									ComfirmDlg.close();
									isInDlg = false;
									AppContext.getActivity()
											.mCoinStoreScene
											.setupScene();
									return false;
								} else {
									// Upgrading before updateText makes the labels show the new
									// level and price.
									AppContext.getPlayer().upgradeFort();
									updateText();
								}
							}
							isInDlg = false;
							return true;
						}
					});
		}
	};

	private Runnable upgradeStope = new Runnable() {
		@Override
		public void run() {
			// Same flow as the wall upgrade, but capped by RESOURCE_LV_MAX and charged through
			// changeCrystals; a failed charge also opens the coin store.
			if (AppContext.getPlayer().getMineralsLevel() >= StageDataConstants.RESOURCE_LV_MAX) {
				// max level
				return;
			}

			isInDlg = true;
			ComfirmDlg.showDialog(UpgradeScene.this, 1, null,
					new ComfirmDlg.CallBack() {

						@Override
						public boolean onCall(int res) {
							if (res == 0) {
								if (!Player.changeCrystals(-AppContext
										.getPlayer().getMineralsUpgradeMoney())) {
									ComfirmDlg.close();
									isInDlg = false;
									AppContext.getActivity()
											.mCoinStoreScene
											.setupScene();
									return false;
								} else {
									AppContext.getPlayer()
											.upgradeMineralsLevel();
									updateText();
								}
							}
							isInDlg = false;
							return true;
						}
					});
		}
	};

	/**
	 * Rebuilds both columns from the player's current values; it writes into sTexts and the
	 * buttons, so it needs createBGAndSprites to have run.
	 */
	private void updateText() {
		String text;
		// left
		sTexts[0].setText(AppContext.getString(R.string.upgrade_cur_level,
				AppContext.getPlayer().getFortLevel()));
		// Recentred after setText because the new text changes the width.
		sTexts[0].setPosition(
				sFrameL.getX()
						+ (sFrameL.getWidth() - sTexts[0].getWidth()) / 2,
				sTexts[0].getY());

		text = AppContext.getString(R.string.upgrade_cur_hp, AppContext
				.getPlayer().getCurLvFortHealth());
		sTexts[1].setText(text);

		// Below the cap the next HP is the current HP plus the fixed FORT_HEALTH_STEP; at the cap
		// a max message replaces it.
		if (AppContext.getPlayer().getFortLevel() < StageDataConstants.FORT_LV_MAX) {
			text = AppContext.getString(R.string.upgrade_next_hp, AppContext
					.getPlayer().getCurLvFortHealth()
					+ StageDataConstants.FORT_HEALTH_STEP);
			sTexts[2].setText(text);
		} else {
			sTexts[2].setText(AppContext.getString(R.string.upgrade_fort_max));
		}

		sTexts[1].setPosition(
				sFrameL.getX()
						+ (sFrameL.getWidth() - sTexts[1].getWidth() - 5) / 2,
				sTexts[1].getY());
		// Y comes from getInitialY, so the shifted position set in the locked branch below does
		// not pile up across calls.
		sTexts[2].setPosition(
				sFrameL.getX()
						+ (sFrameL.getWidth() - sTexts[2].getWidth() - 5) / 2,
				sTexts[2].getInitialY());

		sTexts[4].setText(String.valueOf(AppContext.getPlayer()
				.getFortUpgradeMoney()));
		// The price turns red when it exceeds the coin balance; the button stays usable, and a
		// failed charge sends the player to the store through the callback.
		if (AppContext.getPlayer().getFortUpgradeMoney() > Player.getCoins()) {
			sTexts[4].setColor(1, 0, 0);
		} else {
			sTexts[4].setColor(1, 1, 1);
		}
		// Locked while the stage is below 5 * (fortLevel - 9): at fort level 12 that is 15, so
		// stages up to 14 stay locked; at level 9 or below any stage of 0 or more passes.
		if (GameActivity.sCurrentStage < getCityWallUpRequire()) {
			// disable button
			sBtnWall.setEnableAnimated(false);
			sBtnWall.setEnableTask(false);
			// Tile 2 is the disabled frame; the next-HP line then shows the stage requirement and
			// the cost row is hidden.
			sBtnWall.setCurrentTileIndex(2);
			sTexts[2].setText(AppContext.getString(
					R.string.upgrade_require, getCityWallUpRequire()));
			// Puts the requirement text's vertical centre at initialY + 22, which is 312 for the
			// left label.
			sTexts[2].setPosition(
					sFrameL.getX()
							+ (sFrameL.getWidth() - sTexts[2].getWidth() - 5)
							/ 2, sTexts[2].getInitialY() + 22
							- sTexts[2].getHeight() / 2);
			sTexts[4].setVisible(false);
			sTexts[3].setVisible(false);
			sIconCoinL.setVisible(false);
		} else {
			// Restores tile 0 and the cost row, since an earlier call may have locked them.
			sBtnWall.setEnableAnimated(true);
			sBtnWall.setEnableTask(true);
			sBtnWall.setCurrentTileIndex(0);
			sTexts[4].setVisible(true);
			sTexts[3].setVisible(true);
			sIconCoinL.setVisible(true);
		}

		// right
		sTexts[5].setText(AppContext.getString(R.string.upgrade_cur_level,
				AppContext.getPlayer().getMineralsLevel()));
		sTexts[5].setPosition(
				sFrameR.getX()
						+ (sFrameR.getWidth() - sTexts[5].getWidth()) / 2,
				sTexts[5].getY());

		text = AppContext.getString(R.string.upgrade_cur_stope, AppContext
				.getPlayer().getMineralsPerMin());
		sTexts[6].setText(text);

		// The next mineral rate adds getNextLvIncrPerMin for the current level rather than a fixed
		// step.
		if (AppContext.getPlayer().getMineralsLevel() < StageDataConstants.RESOURCE_LV_MAX) {
			text = AppContext.getString(
					R.string.upgrade_next_stope,
					AppContext.getPlayer().getMineralsPerMin()
							+ AppContext.getPlayer().getNextLvIncrPerMin(
									AppContext.getPlayer().getMineralsLevel()));
			sTexts[7].setText(text);
		} else {
			sTexts[7]
					.setText(AppContext.getString(R.string.upgrade_stope_max));
		}

		sTexts[6].setPosition(
				sFrameR.getX()
						+ (sFrameR.getWidth() - sTexts[6].getWidth() - 5) / 2,
				sTexts[6].getY());
		sTexts[7].setPosition(
				sFrameR.getX()
						+ (sFrameR.getWidth() - sTexts[7].getWidth() - 5) / 2,
				sTexts[7].getInitialY());

		sTexts[9].setText(String.valueOf(AppContext.getPlayer()
				.getMineralsUpgradeMoney()));
		if (AppContext.getPlayer().getMineralsUpgradeMoney() > Player
				.getCrystals()) {
			sTexts[9].setColor(1, 0, 0);
		} else {
			sTexts[9].setColor(1, 1, 1);
		}
		// The stope unlock stage is 10 * (mineralsLevel - 4), so level 6 needs stage 20.
		if (GameActivity.sCurrentStage < getStopeUpRequire()) {
			// disable button
			sBtnStope.setEnableAnimated(false);
			sBtnStope.setEnableTask(false);
			sBtnStope.setCurrentTileIndex(2);
			sTexts[7].setText(AppContext.getString(
					R.string.upgrade_require, getStopeUpRequire()));
			sTexts[7].setPosition(
					sFrameR.getX()
							+ (sFrameR.getWidth() - sTexts[7].getWidth() - 5)
							/ 2, sTexts[7].getInitialY() + 22
							- sTexts[7].getHeight() / 2);
			sTexts[9].setVisible(false);
			sTexts[8].setVisible(false);
			sIconCoinR.setVisible(false);
		} else {
			sBtnStope.setEnableAnimated(true);
			sBtnStope.setEnableTask(true);
			sBtnStope.setCurrentTileIndex(0);
			sTexts[9].setVisible(true);
			sTexts[8].setVisible(true);
			sIconCoinR.setVisible(true);
		}
	}

	@Override
	public void setupScene() {
		// Switches to this scene, then resets audio: running sounds stop, the button click plays
		// and background music starts.
		swithToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();

		// Labels and the coin bar refresh on every entry, so balances changed in other scenes such
		// as the coin store show here.
		updateText();

		sTopBar.updateText();

		mGameActivity.CheckAndShowAD();
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Only this scene's own plist texture is checked, not the shared ones in mTexturesAL.
		return (tUI != null && tUI.isLoadedToHardware());
	}

	/**
	 * Returns the stage that GameActivity.sCurrentStage must reach before the fort can be upgraded
	 * from its current level.
	 */
	public int getCityWallUpRequire() {
		int curLevel = AppContext.getPlayer().getFortLevel();
		return 5 * (curLevel - 9);
	}

	public int getStopeUpRequire() {
		int curLevel = AppContext.getPlayer().getMineralsLevel();
		return 10 * (curLevel - 4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down back press is handled; the work runs on the engine's update thread and
		// the key is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	private final Runnable mBackTask = new Runnable() {
		@Override
		public void run() {
			// An open dialog takes priority: the first back press closes it, and a later one goes
			// to the unit selection scene.
			if (isInDlg) {
				isInDlg = false;
				ComfirmDlg.close();
			} else {
				mGameActivity.mUnitSelectScene.setupScene();
			}
		}
	};
}
