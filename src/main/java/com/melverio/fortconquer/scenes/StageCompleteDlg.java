/*
 * Builds and runs the end-of-stage dialog that is shown on the game HUD after a win or a loss. The
 * constructor prepares fonts; initRegion, initSprite and attachEverything set up the texture
 * regions, the sprites and the draw tree. setupLevelCompleteMenu fills in the stage results
 * through showLevelCompleteUI and makes the dialog the HUD's touch listener. Touches pass through
 * onSceneTouchEvent and getChosenBtn to onClick, which moves to the unit evolve or unit select
 * scene. A win on stage 11 first shows a new dragon card through popNewCard. The info button
 * builds a reward table once per showing through updateInfo and setInfoRow.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.stages.StageDataConstants;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class StageCompleteDlg extends GameDlg implements
		Scene.IOnSceneTouchListener {
	
	/**
	 * Left column x for the reward numbers; the row labels in sFields[0..3] are right-aligned to
	 * this same x (291).
	 */
	final static int BASE_X = 291;
	/**
	 * Set once updateInfo has filled the reward table, so reopening the info layer does not
	 * rebuild it; setupLevelCompleteMenu clears it for each new showing.
	 */
	private boolean bIsInfoUpdated;
	/**
	 * Scale of the small coin and crystal icons in the reward rows; it is also used to compute
	 * xBase2, the x of the numbers that follow those icons.
	 */
	final static float COIN_SCALE = 0.75f;
	final static int MARGIN = 3;
	private Sprite[] sCoinSmalls;
	private Sprite[] sCrystalSmalls;
	
	final static float NUM_SCALE = 0.8f;
	private Text[] sFields = null;
	/**
	 * Nine digit displays. Indexes 0 to 4 are per-row rewards, 5 is the kill count, 6 is the fort
	 * health percent, 7 is the total coins and 8 is the total crystals.
	 */
	private NumberSprite[] sNumbers;
	private ChangeableText[] sTArea;
	private ChangeableText[] sTCrystal;
	private ChangeableText[] sTNum;
	private ChangeableText sTHead;
	private Text sTBottom;
	private Text sTBottom2;
	/**
	 * Button that received the last ACTION_DOWN; it keeps getting the touch events until the
	 * matching ACTION_UP.
	 */
	private ComposedAnimatedSprite btnChosen = null;
	private Sprite sBg;
	private ComposedAnimatedSprite sBtnM;
	private ComposedAnimatedSprite sBtnR;
	private Sprite sCoin;
	private Sprite sCrystal;
	private ComposedAnimatedButton sInfo;

	private Sprite sLReward;
	private Sprite sLTry;
	private ComposedAnimatedSprite sLTitle;

	private Sprite sBLMore;
	private Sprite sBLNext;
	private Sprite sBLRetry;
	private Sprite sBLEvolve;

	private Sprite sPercent;
	/**
	 * Holds what is shown only after a win (reward rows, kill count, health percent, XP);
	 * sFailLayer holds what is shown only after a loss.
	 */
	protected SmartEntity sPassLayer;
	private SmartEntity sFailLayer;
	/**
	 * Overlay with the reward table; its background and close button sit exactly over sBg and
	 * sInfo, so opening it looks like the same dialog changing content.
	 */
	private SmartEntity sInfoLayer;
	private Sprite sInfoBg;
	private ComposedAnimatedButton sInfoClose;

	private BitmapTextureAtlas tFieldFont = new BitmapTextureAtlas(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tFieldFontSamll = new BitmapTextureAtlas(256,
			256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontG = new BitmapTextureAtlas(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontB = new BitmapTextureAtlas(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontBS = new BitmapTextureAtlas(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	private BitmapTextureAtlas tInfoFontGS = new BitmapTextureAtlas(256, 256,
			TextureOptions.BILINEAR_PREMULTIPLYALPHA);

	/**
	 * Blue font for the total row and the lost row; the smaller variant for the detail rows is
	 * built in the constructor because its size depends on the locale.
	 */
	private Font fFieldFont = new Font(tFieldFont, AppContext.getTypeFace(2, true), 28, true,
			Color.rgb(36, 103, 254));
	private Font fFieldFontSmall;
	private Font fInfoG;
	private Font fInfoGS;
	private Font fInfoB;
	private Font fInfoBS;
	private Text[] sTTableHead;
	private Rectangle sLine;
	private ComposedAnimatedButton sBtnOkay;
	
	//level up
	private NumberSprite mLvCrystalNumber;
	private Sprite mLvCrystalSprite;
	private Sprite mLevelupSprite;
	private TextureRegion mLevelUpTextureRegion;	
	private NumberSprite mXPNumber;
	
	protected PlistComposedTextureRegion rBtn;
	protected PlistTextureRegion rCompleteBg;
	protected PlistComposedTextureRegion rLTitle;
	private PlistComposedTextureRegion rInfo;
	private PlistTextureRegion rLEvolve;
	protected PlistTextureRegion rLMore;
	protected PlistTextureRegion rLNext;
	protected PlistTextureRegion rLReward;
	protected PlistTextureRegion rLRetry;
	protected PlistTextureRegion rLTry;

	protected PlistTiledTextureRegion rNumber;
	protected GameScene mGameScene;
	private PlistTiledTextureRegion rNumberSmall;
	private PlistTextureRegion rPercent;

	StageCompleteDlg(GameScene gameScene) {
		// Locale 2 gets an 18 pt detail font instead of 20 pt; the font otherwise matches
		// fFieldFont.
		if (AppContext.getLocale() == 2) {
			fFieldFontSmall = new Font(tFieldFontSamll, AppContext.getTypeFace(2, true),
					18, true, Color.rgb(36, 103, 254));
		} else {
			fFieldFontSmall = new Font(tFieldFontSamll, AppContext.getTypeFace(2, true),
					20, true, Color.rgb(36, 103, 254));
		}
		fInfoG = new Font(tInfoFontG, AppContext.getTypeFace(1, false), 24,
				true, Color.rgb(0, 246, 255));
		fInfoGS = new Font(tInfoFontGS, AppContext.getTypeFace(2, false),
				22, true, Color.rgb(0, 246, 255));
		fInfoB = new Font(tInfoFontB, AppContext.getTypeFace(2, false),
				22, true, Color.rgb(0, 168, 255));
		fInfoBS = new Font(tInfoFontBS, AppContext.getTypeFace(2, true),
				20, true, Color.rgb(0, 168, 255));

		// The fonts are created and loaded before init() runs; initSprite builds its Text objects
		// from fFieldFont, fFieldFontSmall and the info fonts.
		AppContext.loadTextures(tFieldFont, tFieldFontSamll, tInfoFontG,
				tInfoFontB, tInfoFontBS, tInfoFontGS);
		AppContext.loadFonts(fFieldFont, fFieldFontSmall, fInfoG, fInfoB,
				fInfoBS, fInfoGS);
		// Stored before init() because onClick, showLevelCompleteUI and setupLevelCompleteMenu
		// read the scene's enemy, main UI and activity through this field.
		this.mGameScene = gameScene;
		init();

	}

	@Override
	protected final void initRegion() {
		super.initRegion();

		// All dialog regions come from the shared tGameDlg texture; the composed regions pair an
		// up and a down image, so tile 0 and tile 1 are the two states of one sprite.
		rPercent = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"percent.png");
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"btn_up.png", "btn_down.png");
		rLTitle = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"z_stage_complete.png", "z_game_over.png");
		rInfo = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"info.png", "info_closed.png");
		rLReward = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_reward.png");
		rLTry = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_try.png");
		rLMore = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_more.png");
		rLNext = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_next.png");
		rLRetry = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_retry.png");
		rLEvolve = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"z_evolve.png");
		rCompleteBg = PlistTextureRegionFactory.createFromAsset(tGameDlg,
				"complete_bg.png");
		// Digit strips of 10 tiles in one row, one tile per digit, used by the NumberSprite
		// displays.
		rNumber = PlistTextureRegionFactory.createTiledFromAsset(tGameDlg,
				"z_number.png", 10, 1);
		rNumberSmall = PlistTextureRegionFactory.createTiledFromAsset(
				tGameDlg, "z_number_small.png", 10, 1);	
		mLevelUpTextureRegion = PlistTextureRegionFactory.createFromAsset(tGameDlg, "level-up.png");
	}

	@Override
	protected void initSprite() {
		sPassLayer = new SmartEntity(0, 0);
		sFailLayer = new SmartEntity(0, 0);
		sInfoLayer = new SmartEntity(0, 0);
		// Centered on an 800-wide layout (x = 400 - width / 2); sInfoBg uses the same region and
		// position so the info overlay covers the normal background exactly.
		sBg = new Sprite(400 - rCompleteBg.getWidth() / 2, 33, rCompleteBg);
		sInfoBg = new Sprite(400 - rCompleteBg.getWidth() / 2, 33, rCompleteBg);
		sInfoLayer.setVisible(false);
		// Each button gets its own deepCopy of the region so that pressing one does not change the
		// tile index shown by the other.
		sBtnM = new ComposedAnimatedSprite(400 - rBtn.getTileWidth() / 2, 315,
				rBtn.deepCopy());
		sBtnR = new ComposedAnimatedSprite(sBtnM.getX() + sBtnM.getWidth()
				+ 14, sBtnM.getY(), rBtn.deepCopy());

		sLTitle = new ComposedAnimatedSprite(400 - rLTitle.getTileWidth() / 2,
				60, rLTitle);
		// Placed 38 px in from the right edge of the background and 70 px down. Its click task
		// fills the table (a no-op after the first time) before the overlay is shown.
		sInfo = new ComposedAnimatedButton(sBg.getX() + sBg.getWidth()
				- rInfo.getTileWidth() - 38, sBg.getY() + 70, rInfo,
				new Runnable() {

					@Override
					public void run() {
						updateInfo();
						sInfoLayer.setVisible(true);
					}
				});
		sInfo.setEnableAnimated(false);
		sInfo.setAreaExtend(6);
		// Sits at the same spot as sInfo and starts on tile 1, the closed image, so the toggle
		// appears to flip while the overlay is open.
		sInfoClose = new ComposedAnimatedButton(sInfo.getX(), sInfo.getY(),
				rInfo.deepCopy(), new Runnable() {

					@Override
					public void run() {
						sInfoLayer.setVisible(false);
					}
				});
		sInfoClose.setEnableAnimated(false);
		sInfoClose.setCurrentTileIndex(1);
		sInfoClose.setAreaExtend(6);
		sLReward = new Sprite(150, 130, rLReward);
		sLTry = new Sprite(165, 150, rLTry);

		// These labels are attached as children of the buttons, so their coordinates are relative
		// to the button and center the label inside it.
		sBLNext = new Sprite((sBtnR.getWidth() - rLNext.getWidth()) / 2,
				(sBtnR.getHeight() - rLNext.getHeight()) / 2, rLNext);
		sBLRetry = new Sprite((sBtnR.getWidth() - rLRetry.getWidth()) / 2,
				(sBtnR.getHeight() - rLRetry.getHeight()) / 2, rLRetry);
		sBLEvolve = new Sprite((sBtnM.getWidth() - rLEvolve.getWidth()) / 2,
				(sBtnM.getHeight() - rLEvolve.getHeight()) / 2, rLEvolve);
		sFields = new Text[5];

		// Coin and crystal icons for the totals row; showLevelCompleteUI moves both once it knows
		// whether the win or the loss row is used.
		sCoin = new Sprite(294, 260, UICommonTextureMgr.rIconCoin);
		sCrystal = new Sprite(477, sCoin.getY(),
				UICommonTextureMgr.rIconCrystal);

		sFields[0] = new Text(238, 200, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_kill));
		sFields[1] = new Text(219, 225, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_life));
		sFields[2] = new Text(211, 250, fFieldFontSmall,
				AppContext.getString(R.string.complete_bonus_stage));
		sFields[3] = new Text(172, 287, fFieldFont,
				AppContext.getString(R.string.complete_bonus_total));
		sFields[4] = new Text(sLTry.getX() - 5, 254, fFieldFont,
				AppContext.getString(R.string.complete_bonus_lost));

		sNumbers = new NumberSprite[9];
		// x of numbers that follow a small icon: 291 plus the crystal icon width scaled by 0.75,
		// plus a 3 px gap.
		float xBase2 = BASE_X + UICommonTextureMgr.rIconCrystal.getWidth()
				* COIN_SCALE + MARGIN;
		// Each number is placed so its bottom edge lines up with the initial y of its row label (y
		// - digit height).
		sNumbers[0] = new NumberSprite(xBase2, sFields[0].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 4, true);
		sNumbers[1] = new NumberSprite(xBase2, sFields[1].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 3, true);
		// sNumbers[2] and sNumbers[4] are the second value on the life and stage rows;
		// showLevelCompleteUI moves their x under the crystal total.
		sNumbers[2] = new NumberSprite(BASE_X, sFields[1].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 8, true);
		sNumbers[3] = new NumberSprite(xBase2, sFields[2].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 4, true);
		sNumbers[4] = new NumberSprite(BASE_X, sFields[2].getY()
				- rNumberSmall.getHeight(), rNumberSmall, 3, true);

		// Kill count and health percent share one line and are scaled by 0.8 from their top-left
		// corner, so their x and y stay where they are set.
		sNumbers[5] = new NumberSprite(BASE_X + 3, 131, rNumber, 3, true);
		sNumbers[6] = new NumberSprite(448, sNumbers[5].getY(),
				rNumber, 8, true);
		sNumbers[5].setScaleCenter(0f, 0f);
		sNumbers[6].setScaleCenter(0f, 0f);
		sNumbers[5].setScale(NUM_SCALE);
		sNumbers[6].setScale(NUM_SCALE);
		// The percent sign is stretched to the scaled digit height (digit height × 0.8) so it
		// matches sNumbers[6].
		sPercent = new Sprite(225, sNumbers[5].getY(), rPercent);
		sPercent.setHeight(rNumber.getHeight() * NUM_SCALE);
		sNumbers[7] = new NumberSprite(BASE_X + 34, sFields[3].getY()
				- rNumber.getHeight(), rNumber, 8, true);

		sNumbers[8] = new NumberSprite(BASE_X + 6, sFields[3].getY()
				- rNumber.getHeight(), rNumber, 4, true);

		// Right-aligns each label to x = 291 and moves it up by its own height, so the y given at
		// construction becomes the label's bottom edge. For example, sFields[0] ends with its
		// bottom at y = 200.
		sFields[0].setPosition(291 - sFields[0].getWidth(), sFields[0]
				.getInitialY() - sFields[0].getHeight());
		sFields[1].setPosition(291 - sFields[1].getWidth(), sFields[1]
				.getInitialY() - sFields[1].getHeight());
		sFields[2].setPosition(291 - sFields[2].getWidth(), sFields[2]
				.getInitialY() - sFields[2].getHeight());
		sFields[3].setPosition(291 - sFields[3].getWidth(), sFields[3]
				.getInitialY() - sFields[3].getHeight());
		// The lost-reward label is not right-aligned; it starts 15 px to the right of the "try"
		// label.
		sFields[4].setPosition(sLTry.getX() + 15,
				sFields[4].getInitialY() - sFields[4].getHeight());

		sCoinSmalls = new Sprite[3];
		sCrystalSmalls = new Sprite[2];

		for (int i = 0; i < sCoinSmalls.length; i++) {
			// Vertical center of row i: the label now spans from initialY - height up to initialY,
			// so the center is initialY - height / 2.
			float y = sFields[i].getInitialY() - sFields[i].getHeight() / 2;
			sCoinSmalls[i] = new Sprite(294, y
					- UICommonTextureMgr.rIconCoin.getHeight() / 2,
					UICommonTextureMgr.rIconCoin);
			sCoinSmalls[i].setScale(COIN_SCALE);
			// Only the life row (1) and the stage row (2) show a crystal reward, so crystal icon i
			// - 1 belongs to row i; row 0 gets a coin only.
			if (i > 0) {
				sCrystalSmalls[i - 1] = new Sprite(294, y
						- UICommonTextureMgr.rIconCrystal.getHeight() / 2,
						UICommonTextureMgr.rIconCrystal);
				sCrystalSmalls[i - 1].setScale(COIN_SCALE);

			}

		}

		sInfoLayer.attachChild(sInfoBg);
		sInfoLayer.attachChild(sInfoClose);

		// Header text of the reward table, filled and centered by updateInfo; 64 is the character
		// capacity of the changeable text.
		sTHead = new ChangeableText(300, 120, fInfoBS, "", 64);

		sTBottom = new Text(300, 348, fInfoBS,
				AppContext.getString(R.string.info_bottom));
		// Both footer lines are centered at x = 400; the second is placed directly under the
		// first, whatever y it was built with.
		sTBottom.setPosition(400 - sTBottom.getWidth() / 2, sTBottom.getY());

		sTBottom2 = new Text(300, 400, fInfoBS,
				AppContext.getString(R.string.info_bottom2));
		sTBottom2.setPosition(400 - sTBottom2.getWidth() / 2, sTBottom
				.getY() + sTBottom.getHeight());

		sInfoLayer.attachChild(sTHead);
		sInfoLayer.attachChild(sTBottom);
		sInfoLayer.attachChild(sTBottom2);

		sTTableHead = new Text[4];

		// Four column x positions for two side-by-side table halves: each half has a health column
		// (210 or 420) and a reward column (300 or 510).
		int[] x = { 210, 300, 420, 510 };
		for (int i = 0; i < sTTableHead.length; i++) {
			// Even columns get the HP heading and odd columns the reward heading.
			sTTableHead[i] = new Text(x[i], 150, fInfoG, AppContext
					.getString(i % 2 == 0 ? R.string.common_hp
							: R.string.info_reward));
			sInfoLayer.attachChild(sTTableHead[i]);
		}

		// 1 px rule just under the headings, 470 px wide starting at x 165, in the same cyan as
		// the fInfoG font.
		sLine = new Rectangle(165, sTTableHead[0].getY()
				+ sTTableHead[0].getHeight(), 470, 1);
		sLine.setColor(0, 0.9647059f, 1);
		sInfoLayer.attachChild(sLine);

		sTArea = new ChangeableText[11];
		// Rows fill the two halves alternately: even i goes to x[0] and odd i to x[2], and the row
		// y is 180 + (i / 2) × 25. For example, i = 0 is at (210,180), i = 1 at (420,180), i = 10
		// at (210,305).
		for (int i = 0; i < sTArea.length; i++) {
			sTArea[i] = new ChangeableText(x[i % 2 * 2], 180 + i / 2 * 25,
					fInfoGS, "", 6);
			sInfoLayer.attachChild(sTArea[i]);
		}

		sTCrystal = new ChangeableText[11];
		for (int i = 0; i < sTCrystal.length; i++) {
			// Crystal label of row i starts 24 px right of that half's reward column; setInfoRow
			// right-aligns the count just left of it.
			sTCrystal[i] = new ChangeableText(x[i % 2 * 2 + 1] + 24, sTArea[i]
					.getY(), fInfoB, AppContext
					.getString(R.string.common_crystals));
			sInfoLayer.attachChild(sTCrystal[i]);
		}

		sTNum = new ChangeableText[11];
		for (int i = 0; i < sTNum.length; i++) {
			sTNum[i] = new ChangeableText(x[i % 2 * 2 + 1], sTArea[i].getY(),
					fInfoGS, "", 5);
			sInfoLayer.attachChild(sTNum[i]);
		}
			
		// Level-up badge, its crystal icon and its bonus number; they are attached and shown only
		// when showLevelCompleteUI finds a level-up.
		mLevelupSprite = new Sprite(516, 162, mLevelUpTextureRegion);
		//level-up crystal bonus
		mLvCrystalSprite = new Sprite(561,238,UICommonTextureMgr.rIconCrystal);
		mLvCrystalNumber = new NumberSprite(590, 242, GameSceneTextureMgr.mMainUITexture, "mine_number.png", 3, true);	
	
		// XP gained for the stage, placed next to the XP icon on the first reward row by
		// showLevelCompleteUI.
		mXPNumber = new NumberSprite(290, 186, rNumberSmall, 2, true);	
		

	}

	/**
	 * Fills the dialog for the finished stage, lays out the totals row for a win or a loss, then
	 * attaches the dialog to the HUD and takes over its touch handling; clear() undoes the HUD
	 * changes.
	 */
	protected synchronized void showLevelCompleteUI() {
		sPassLayer.setVisible(false);
		sFailLayer.setVisible(false);
		// Removes whichever of the next and retry labels was attached to the right button last
		// time, so only one is attached after the branch below.
		sBtnR.detachChildren();

		sNumbers[7].setNumberDirect(Player.getLastStageCoins());
		sNumbers[8].setNumberDirect(Player.getLastStageCrystals());

		float y, nY, x;

		if (mGameScene.mEnemy.lost()) {
			sNumbers[5].setNumberDirect(Player.getLastStageKill());
			// Remaining fort health as a whole percent of its starting health. For example, 750 of
			// 1000 gives round(75.0) = 75.
			sNumbers[6].setNumberDirect(Math.round(AppContext.getPlayer().getFort()
					.getHealth()
					* 100.0f / AppContext.getPlayer().getFort().getInitHealth()));
			// Reward slots 0, 1 and 2 go to the kill, life and stage rows; slots 4 and 5 are the
			// second values on the life and stage rows.
			sNumbers[0].setNumberDirect(Player.sLastStageReward[0]);
			sNumbers[1].setNumberDirect(Player.sLastStageReward[1]);
			sNumbers[2].setNumberDirect(Player.sLastStageReward[4]);
			sNumbers[3].setNumberDirect(Player.sLastStageReward[2]);
			sNumbers[4].setNumberDirect(Player.sLastStageReward[5]);
			// The percent sign follows the health number, overlapping it by 5 px.
			sPercent.setPosition(sNumbers[6].getX() + sNumbers[6].getWidth()
					- 5, sNumbers[6].getY());
			sLTitle.setCurrentTileIndex(0);
			sPassLayer.setVisible(true);
			sBtnR.attachChild(sBLNext);
			// On a win the totals sit on the total row: y is that row's vertical center, nY its
			// bottom edge and x the coin's original x.
			y = sFields[3].getInitialY() - sFields[3].getHeight() / 2;
			nY = sFields[3].getInitialY();
			x = sCoin.getInitialX();
			int lvMineReward = Player.getLvUpReward();
			mLvCrystalNumber.setNumberDirect(lvMineReward);
			// Level-up check: the XP remainder modulo 100 is 0 to 4, and XP is below 50000. For
			// example, 1203 gives 3, so the badge shows and the bonus crystals are added to the
			// player.
			if (Player.getPlayerExp()%100 <= 4 && Player.getPlayerExp() < 50000){
				this.attachChild(mLevelupSprite);
				mLevelupSprite.setVisible(true);
				this.attachChild(mLvCrystalSprite);
				mLvCrystalSprite.setVisible(true);
				this.attachChild(mLvCrystalNumber);
				mLvCrystalNumber.setVisible(true);		
				Player.changeCrystals(lvMineReward);
			}else{
				mLevelupSprite.setVisible(false);			
				mLvCrystalSprite.setVisible(false);	
				mLvCrystalNumber.setVisible(false);		
			}			
								
		} else {
			sLTitle.setCurrentTileIndex(1);
			sFailLayer.setVisible(true);
			sBtnR.attachChild(sBLRetry);
			// On a loss the totals follow the lost-reward label on its row, 3 px to the right of
			// the label text.
			y = sFields[4].getInitialY() - sFields[4].getHeight() / 2;
			nY = sFields[4].getInitialY();
			x = sFields[4].getX() + sFields[4].getWidth() + 3;

		}
		// Lays out the totals row from left to right: the coin icon centered on y, then the coin
		// total, a 40 px gap, the crystal icon and the crystal total.
		sCoin.setPosition(x, y - sCoin.getHeight() / 2);

		sNumbers[7].setPosition(sCoin.getX() + sCoin.getHeight() + 3, nY
				- rNumber.getHeight());
		sCrystal.setPosition(sNumbers[7].getX() + sNumbers[7].getWidth() + 40,
				sCoin.getY());
		sNumbers[8].setPosition(sCrystal.getX() + sCrystal.getWidth() + 3,
				sNumbers[7].getY());

		// Keeps the second-value column and the small crystal icons aligned under the crystal
		// total, wherever it ended up.
		sNumbers[2].setPosition(sNumbers[8].getX(), sNumbers[2].getY());
		sNumbers[4].setPosition(sNumbers[8].getX(), sNumbers[4].getY());

		for (int i = 0; i < sCrystalSmalls.length; i++) {
			sCrystalSmalls[i].setPosition(sCrystal.getX(),
					sCrystalSmalls[i].getY());
		}
		
		// XP icon and number sit in the crystal column of the first reward row, centered on
		// sNumbers[0]; both live in the pass layer, so they show only after a win.
		sXP.setPosition(sCrystal.getX() + 5, (sNumbers[0]
				.getY() + (sNumbers[0].getHeight() - sXP.getHeight()) / 2));
		mXPNumber.setPosition(sXP.getX() + sXP.getWidth() + 5, (sXP
				.getY() + (sXP.getHeight() - mXPNumber.getHeight()) / 2));	
		mXPNumber.setNumberDirect(Player.EXP_STAGE_WIN);			

		GameScene.mHUD.attachChild(this);
		// The bottom main-UI sprite stops taking touches and this dialog becomes the HUD's scene
		// listener, so every HUD touch goes through onSceneTouchEvent until clear() restores both.
		GameScene.mHUD.unregisterTouchArea(mGameScene.mMainUIBottomSprite);
		GameScene.mHUD.setOnSceneTouchListener(this);

		// While the tutorial is at step 5 or earlier, it moves to step 4 and shows step 5;
		// progress is saved only after a win.
		if (Guide.getCurrentStep() <= 5) {
			Guide.jump(4);
			Guide.showGuide(5);
			
			if (mGameScene.mEnemy.lost()) {
				Guide.saveProgress();
			}
		}
		if (mGameScene.mEnemy.lost()) {
			AppContext.getActivity().openMoreGameInterval();
		}
	}

	@Override
	protected void attachEverything() {
		// Attach order sets the draw order: gray cover, background, result layers, buttons,
		// totals, then the info overlay, with the title attached last so it is drawn over the
		// overlay.
		this.attachChild(sGrayCover);
		this.attachChild(sBg);
		this.attachChild(sPassLayer);
		this.attachChild(sFailLayer);
		this.attachChild(sBtnR);
		this.attachChild(sBtnM);
		this.attachChild(sCoin);
		this.attachChild(sCrystal);
		sBtnM.attachChild(sBLEvolve);
		sPassLayer.attachChild(sLReward);
		sPassLayer.attachChild(sPercent);
		sFailLayer.attachChild(sLTry);
		// Label rows 0 to 3 belong to the win view and row 4 to the loss view.
		for (int i = 0; i < 4; i++) {
			sPassLayer.attachChild(sFields[i]);
		}

		for (int i = 0; i < sCoinSmalls.length; i++) {
			sPassLayer.attachChild(sCoinSmalls[i]);
		}

		for (int i = 0; i < sCrystalSmalls.length; i++) {
			sPassLayer.attachChild(sCrystalSmalls[i]);
		}

		sFailLayer.attachChild(sFields[4]);

		// Numbers 0 to 6 are win-only; the totals (7 and 8) are attached to the dialog itself so
		// they show on both outcomes.
		for (int i = 0; i < 7; i++) {
			sPassLayer.attachChild(sNumbers[i]);
		}

		attachChild(sNumbers[7]);
		attachChild(sNumbers[8]);
		attachChild(sInfo);
		attachChild(sInfoLayer);
		attachChild(sLTitle);

		sPassLayer.attachChild(sXP);
		sPassLayer.attachChild(mXPNumber);

	}

	/**
	 * Entry point at the end of a stage; it does nothing if the game scene is no longer the
	 * engine's active scene.
	 */
	protected synchronized void setupLevelCompleteMenu()
	{
		if (mGameScene.mGameActivity.getEngine().getScene() != mGameScene) {
			// the game scene is no longer the active scene
			return;
		}
		mGameScene.hideMainUI();

		setVisible(true);
		showLevelCompleteUI();
		// Cleared so the reward table is rebuilt for the new stage the first time the info button
		// is pressed, and the overlay starts hidden.
		bIsInfoUpdated = false;
		sInfoLayer.setVisible(false);
		//check and show AD
		mGameScene.mGameActivity.CheckAndShowAD();
		System.gc();

	}

	/**
	 * Fills the info table: a header naming the stage range, then one row per crystal amount with
	 * the health threshold that earns it, and hidden rows for the rest.
	 */
	private void updateInfo() {
		if (bIsInfoUpdated) {
			return;
		}

		bIsInfoUpdated = true;
		// Base crystal reward of the current stage, read with a zero-based stage index.
		int highCrystal = GameScene
				.getBaseCrystal(GameActivity.sCurrentStage - 1);
		// Equals highCrystal whenever highCrystal + 1 does not overflow.
		int bottom = Math.min(highCrystal + 1, highCrystal);
		if (highCrystal >= StageDataConstants.REWARD_BASE_CRYSTAL_MAX) {
			sTHead.setText(AppContext
					.getString(R.string.info_top, "450", "\u221E"));
		} else {
			// Rounds the zero-based stage down to a multiple of 50 for the header range. For
			// example, stage 73 gives 72, then 50, so the range is 50 to 99; the first block shows
			// 1 instead of 0.
			int lowStage = GameActivity.sCurrentStage - 1;
			lowStage = lowStage - lowStage % 50;
			sTHead.setText(AppContext.getString(R.string.info_top,
					lowStage == 0 ? 1 : lowStage, (lowStage + 49)));
		}
		sTHead.setPosition(400 - sTHead.getWidth() / 2, sTHead.getY());

		float bottomPercent = 0;
		float maxPercent = 100f;
		int index = 0;
		for (int i = bottom; i >= 1; i--) {

			// Threshold for row i: health of 50% plus half of (i - 1) / highCrystal. With
			// highCrystal = 4, i = 4 to 1 give 87.5, 75, 62.5 and 50, paying 8, 7, 6 and 5
			// crystals.
			float low = (i - 1) * maxPercent / highCrystal / 2 + 50;
			bottomPercent = low;

			if (low >= 100) {
				continue;
			}

			setInfoRow("", index++, low, highCrystal + i, true);
		}

		// Closing row: below the last threshold the reward is the base amount. For example, "<50%"
		// pays 4 when highCrystal is 4. If highCrystal is 0 the loop does not run and this row
		// reads "<0%" with 0 crystals.
		if (index < 11) {
			setInfoRow("<", index++, bottomPercent, highCrystal + 0, true);
		}
		// Any rows left over are hidden; their text is not changed.
		for (; index < sTArea.length; index++) {
			setInfoRow("<", index, 0, 1, false);
		}

	}

	/**
	 * Writes one table row and sets its visibility. Hidden rows keep their old text and only have
	 * their visibility changed.
	 */
	private void setInfoRow(String percentPrefix, int index, float percents,
			int crystals, boolean visible) {
		if (visible) {
			// A row with a prefix is the "below" row and shows a whole percent such as "<50%";
			// threshold rows show one decimal, such as "87.5%".
			if (percentPrefix.length() > 0) {
				sTArea[index].setText(percentPrefix
						+ String.format("%.0f", percents) + "%");
			} else {
				sTArea[index].setText(percentPrefix
						+ String.format("%.1f", percents) + "%");
			}

			sTNum[index].setText(String.valueOf(crystals));
			// Right-aligns the crystal count 5 px to the left of the crystal label, using the
			// width of the new text.
			sTNum[index].setPosition(sTCrystal[index].getX()
					- sTNum[index].getWidth() - 5, sTNum[index].getY());
			if (crystals <= 1) {
				sTCrystal[index].setText(AppContext
						.getString(R.string.common_crystals));
			} else {
				sTCrystal[index].setText(AppContext
						.getString(R.string.common_crystals));
			}
		}

		sTArea[index].setVisible(visible);
		sTNum[index].setVisible(visible);
		sTCrystal[index].setVisible(visible);
	}

	/**
	 * Removes the dialog from the HUD and gives touch handling back to the game scene, restoring
	 * what showLevelCompleteUI changed.
	 */
	public void clear() {
		detachSelf();
		GameScene.mHUD.setOnSceneTouchListener(mGameScene);
		GameScene.mHUD.registerTouchArea(mGameScene.mMainUIBottomSprite);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent evt) {
		float x = evt.getX();
		float y = evt.getY();
		if (evt.isActionDown()) {
			this.btnChosen = getChosenBtn(x, y);
			if (this.btnChosen != null) {
				if (!(this.btnChosen instanceof ComposedAnimatedButton)) {
					this.btnChosen.setCurrentTileIndex(1);
				}
			}
		} else if (this.btnChosen != null) {
			this.btnChosen.onAreaTouched(evt, evt.getX(), evt.getY());
			if (!(this.btnChosen instanceof ComposedAnimatedButton)) {
				if (this.btnChosen.contains(x, y)) {
					if (evt.isActionUp()) {
						onClick(this.btnChosen);
					} else {
						this.btnChosen.setCurrentTileIndex(1);
					}
				} else {
					this.btnChosen.setCurrentTileIndex(0);
				}
				if (evt.isActionUp()) {
					this.btnChosen.setCurrentTileIndex(0);
					this.btnChosen = null;
				}
			}
		}
		if (this.btnChosen != null) {
			this.btnChosen.onAreaTouched(evt, evt.getX(), evt.getY());
		}
		// Every touch is consumed, so nothing beneath the dialog on the HUD sees touches while it
		// is the listener.
		return true;
	}

	/**
	 * The middle button opens unit evolve and the right button (next or retry) opens unit select.
	 * After a win on stage 11, a new dragon card is shown first and the chosen scene opens when it
	 * is dismissed.
	 */
	private void onClick(ComposedAnimatedSprite button) {
		if (button == sBtnM) {
			if (GameActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()) {
				popNewCard(AppContext.getActivity().mUnitEvolveScene);
			} else {
				clear();

				AppContext.getActivity().mUnitEvolveScene.setupScene();
			}
			return;
		}

		if (button == sBtnR) {

			if (GameActivity.sCurrentStage == 11 && mGameScene.mEnemy.lost()) {
				popNewCard(AppContext.getActivity().mUnitSelectScene);

			} else {
				clear();

				AppContext.getActivity().mUnitSelectScene.setupScene();

			}
			return;
		}

	}

	
	
	private SmartEntity mPopCardLayer;

	/**
	 * True while the card layer from popNewCard is still attached; its Okay task detaches it.
	 */
	boolean isNewCardPoped() {
		return (mPopCardLayer != null && mPopCardLayer.hasParent());
	}

	/**
	 * Hides the dialog and shows a dimmed full-screen layer with a newly granted dragon card and
	 * an Okay button. Its fonts and the evolve texture are loaded here and unloaded by the Okay
	 * task, which also clears the dialog and opens the given scene.
	 */
	void popNewCard(final SmartScene scene) {

		PlistTexture tEvolve = PlistTexture.getPlistTexture(
				AppContext.getAssets(), "gfx/unit_evolve/", "evolve.png",
				"evolve.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		this.setVisible(false);
		AppContext.getActivity().getCamera().setCenter(600, 240);
		Card card = AppContext.getPlayer().genFirstFreeDragon();

		mPopCardLayer = new SmartEntity();

		Texture tTitleFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font fTitleFont = new Font(tTitleFont, AppContext.getTypeFace(2, true), 44, true,
				Color.rgb(246, 230, 143));

		Texture tDetailFont = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font fDetailFont = new Font(tDetailFont, AppContext.getTypeFace(2, true), 26, true,
				Color.rgb(246, 230, 143));

		AppContext.loadTextures(tTitleFont, tDetailFont, tEvolve);
		AppContext.loadFonts(fTitleFont, fDetailFont);

		Text tStagCompleted = new Text(360, 108, fTitleFont,
				AppContext.getString(R.string.dragon_welldone));

		Text tNew = new Text(tStagCompleted.getX(), tStagCompleted.getY()
				+ tStagCompleted.getHeight() + 10, fDetailFont,
				AppContext.getString(R.string.dragon_detail));

		 sBtnOkay = new ComposedAnimatedButton(560, 350, rBtn.deepCopy());
		 TextureRegion okay = PlistTextureRegionFactory.createFromAsset(tGameDlg, "z_okay.png");
		  Sprite okaySprite = new Sprite((sBtnOkay.getWidth() - okay.getWidth()) / 2, (sBtnOkay.getHeight() - okay.getHeight()) / 2, okay);
		  
			// On Okay: detaches and empties the card layer, stops its touch area, restores HUD
			// touch handling through clear(), opens the target scene, frees the textures, and
			// nulls sBtnOkay so getChosenBtn stops returning it.
			Runnable r = new Runnable() {

				@Override
				public void run() {
					mPopCardLayer.detachSelf();
					mPopCardLayer.detachChildren();
					GameActivity.mGameScene.unregisterTouchArea(sBtnOkay);
						clear();
						scene.setupScene();
						AppContext.unloadTextures(tTitleFont, tDetailFont, tEvolve);
						sBtnOkay = null;
				}
			};
			sBtnOkay.setClickTask(r);
			
			
			sBtnOkay.attachChild(okaySprite);

		
		PlistTextureRegion rayRegion = PlistTextureRegionFactory
				.createFromAsset(tEvolve, "star_ray.png");

		// The star ray and the card are both centered on (170, 240); the rectangle dims the whole
		// 800 × 480 view at 70% black.
		Sprite ray = new Sprite(170 - rayRegion.getWidth()/2, 240 - rayRegion.getHeight()/2, rayRegion);
		Rectangle rect = new Rectangle(0, 0, 800, 480);	
		rect.setColor(0, 0, 0, 0.7f);
		mPopCardLayer.attachChild(rect);		
		mPopCardLayer.attachChild(ray);
		mPopCardLayer.attachChild(card);
		mPopCardLayer.attachChild(tNew);
		mPopCardLayer.attachChild(tStagCompleted);
		
		card.setPosition(170 - card.getWidth()/2, 240 - card.getHeight()/2);
		mPopCardLayer.attachChild(sBtnOkay);
		// Dialog touches still arrive through onSceneTouchEvent because the dialog stays the HUD
		// listener, and getChosenBtn checks sBtnOkay before the dialog's own visibility.
		GameActivity.mGameScene.registerTouchArea(sBtnOkay);
		GameScene.mHUD.attachChild(mPopCardLayer);
	
	}

	/**
	 * Hit-tests in priority order: the card's Okay button, then nothing if the dialog is hidden,
	 * then either the three main buttons or only the close button while the info overlay is open.
	 */
	private ComposedAnimatedSprite getChosenBtn(float x, float y) {

		if (sBtnOkay != null && sBtnOkay.contains(x, y)) {
			return sBtnOkay;
		}
		
		if (!isVisible()) {
			return null;
		}

		if (!sInfoLayer.isVisible()) {
			if (sBtnM.contains(x, y)) {
				return sBtnM;
			}

			if (sBtnR.contains(x, y)) {
				return sBtnR;
			}

			if (sInfo.contains(x, y)) {
				return sInfo;
			}

		} else {
			if (sInfoClose.contains(x, y)) {
				return sInfoClose;
			}
		}

		return null;
	}

}
