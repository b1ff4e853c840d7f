/*
 * One static instance holds the tutorial step and the checkpoint, and showGuide advances the step
 * by exactly one. Each shown step builds the shared overlay once, asks getHost which entity shows
 * that step, and sets the cover's hole, the arrow, the hand and the tip for the step before
 * attaching the overlay there. hide and jump detach the overlay but keep the step. saveProgress
 * and reinit move the step to and from preferences.
 */
package com.melverio.fortconquer.component;

import android.graphics.Color;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.scenes.GameScene;
import com.melverio.fortconquer.scenes.GameSceneTextureMgr;
import com.melverio.fortconquer.scenes.ShopScene;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.scenes.UnitSelectScene;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * The tutorial. Its steps run in order, each shown only right after the one before it:
 * 1 choose cards, 2 tap Start (unit select); 3 the mine, 4 drag a card onto a lane, 5 the end of
 * the stage (battle); 6 tap Market (unit select); 7 tap an affordable card, 8 confirm the purchase
 * (shop); 9 go on to evolve (shop or unit select); 10-12 the unit evolve scene; 13 the closing tip
 * (unit select). Step 14 means the tutorial is over. A step shows a dimmed cover with a framed
 * hole, the arrow sArrowV, the drag hand sHand and a tip, as the step needs. saveProgress() keeps
 * the current step as the checkpoint that reloadStep() returns to; the checkpoint is stored.
 * All methods lock Guide.class.
 */
public class Guide {

	/**
	 * Steps go up to 13, so reaching 14 makes isConcerned false; after that, no scene loads the
	 * guide texture.
	 */
	private static final int STEP_DONE = 14;
	private static final String PREF_STEP = "guide_step";

	public static Guide instance;

	public Sprite sArrowV;
	public Sprite sHand;

	private SmartEntity sLayer;
	private CoverWithHole sCover;
	private ChangeableText sTTip;
	private BitmapTextureAtlas tTipFont;
	private Font fTip;

	/**
	 * mStep is the step taken last; mSavedStep is the checkpoint, which starts equal to the stored
	 * step.
	 */
	private int mStep;
	private int mSavedStep;
	private boolean bHide = true;

	private Guide(int step) {
		mStep = step;
		mSavedStep = step;
	}

	/**
	 * Starts from the stored checkpoint. The sprites are built when a step is first shown, since
	 * the guide texture does not exist yet.
	 */
	public static synchronized void reinit() {
		// On a first run the stored value is the default 0, so showGuide(1) is the first call
		// accepted.
		instance = new Guide(CCPrefs.getInt(AppContext.getActivity(), PREF_STEP, 0));
	}

	public static synchronized void clear() {
		if (instance != null) {
			instance.hideVisuals();
			instance = null;
		}
	}

	public static synchronized int getCurrentStep() {
		return instance == null ? 0 : instance.mStep;
	}

	/**
	 * Moves to step and shows it, only when step follows the current step.
	 * @return whether the step was taken.
	 */
	public static synchronized boolean showGuide(int step) {
		// Out-of-order calls change nothing. From step 4, showGuide(4) and showGuide(6) both
		// return false and only showGuide(5) goes on. To repeat a step, jump or reloadStep must
		// first move mStep back.
		if (instance == null || step != instance.mStep + 1) {
			return false;
		}
		// The step advances before show runs, even when show then finds no host or no texture and
		// leaves the guide hidden on the new step.
		instance.mStep = step;
		instance.show(step);
		return true;
	}

	/**
	 * Sets the current step and hides the guide.
	 */
	public static synchronized void jump(int step) {
		if (instance == null) {
			return;
		}
		instance.mStep = step;
		hide();
	}

	/**
	 * Takes the guide off the screen; the step stays.
	 */
	public static synchronized void hide() {
		if (instance == null) {
			return;
		}
		instance.hideVisuals();
		instance.bHide = true;
	}

	public static synchronized boolean isHide() {
		return instance == null || instance.bHide;
	}

	/**
	 * Makes the current step the checkpoint and stores it.
	 */
	public static synchronized void saveProgress() {
		if (instance == null) {
			return;
		}
		// Keeps the in-memory checkpoint equal to the stored value, so reloadStep and the next
		// reinit return to the same step.
		instance.mSavedStep = instance.mStep;
		CCPrefs.saveInt(AppContext.getActivity(), PREF_STEP, instance.mStep);
	}

	/**
	 * Goes back to the checkpoint and hides the guide.
	 */
	public static synchronized void reloadStep() {
		if (instance == null) {
			return;
		}
		instance.mStep = instance.mSavedStep;
		hide();
	}

	/**
	 * Whether the tutorial is not over yet.
	 */
	public static synchronized boolean isConcerned() {
		return instance != null && instance.mStep < STEP_DONE;
	}

	/**
	 * Whether scene may show a step from the current one on, so that it should load the guide
	 * texture: the battle up to step 5, the shop up to 8, unit select until the end, and any
	 * other scene (unit evolve) for steps 9 to 12.
	 */
	public static synchronized boolean shouldLoadTexture(SmartScene scene) {
		// Without the guide texture no step can be drawn, so no scene needs to load it. The step
		// limits below match the steps each scene hosts in getHost.
		if (!isConcerned() || UICommonTextureMgr.getGuideTexture() == null) {
			return false;
		}
		int step = instance.mStep;
		if (scene instanceof GameScene) {
			return step <= 5;
		}
		if (scene instanceof ShopScene) {
			return step <= 8;
		}
		if (scene instanceof UnitSelectScene) {
			return true;
		}
		return step >= 9 && step <= 12;
	}

	private void hideVisuals() {
		// sLayer stays null until the first step is built, so this does nothing before then.
		// Clearing the hand's modifiers stops any movement the battle set on it.
		if (sLayer != null) {
			sLayer.detachSelf();
			sHand.clearEntityModifiers();
		}
	}

	/**
	 * Builds the sprites once the guide texture exists.
	 * @return false when there is no guide texture.
	 */
	private boolean buildVisuals() {
		if (sLayer != null) {
			return true;
		}
		PlistTexture texture = UICommonTextureMgr.getGuideTexture();
		if (texture == null) {
			return false;
		}
		// The tip font gets its own 512x256 atlas, which is created and loaded here only when a
		// step is first shown.
		tTipFont = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fTip = new Font(tTipFont, AppContext.getTypeFace(2, true), 22, true,
				Color.WHITE);
		AppContext.loadTextures(tTipFont);
		AppContext.loadFonts(fTip);

		sLayer = new SmartEntity();
		sCover = new CoverWithHole(0, 0, 800, 480, 0, 0, 0, 0);
		sTTip = new ChangeableText(0, 60, fTip, "", 48);
		sArrowV = new Sprite(0, 0, PlistTextureRegionFactory.createFromAsset(texture,
				"arrow_v.png"));
		sHand = new Sprite(0, 0, PlistTextureRegionFactory.createFromAsset(texture,
				"hand.png"));

		sLayer.attachChild(sCover);
		sLayer.attachChild(sTTip);
		sLayer.attachChild(sArrowV);
		sLayer.attachChild(sHand);
		return true;
	}

	/**
	 * Puts step's visuals on the scene (or the battle HUD) that shows the step.
	 */
	private void show(int step) {
		// Detaching first keeps the overlay on one host at a time, because consecutive steps can
		// have different hosts.
		hideVisuals();
		IEntity host = getHost(step);
		// When the step has no host (0 or anything above 13) or there is no guide texture, nothing
		// is attached and isHide reports true.
		if (host == null || !buildVisuals()) {
			bHide = true;
			return;
		}

		// Everything starts hidden, so only what the step sets below shows and nothing carries
		// over from the step before.
		sCover.setVisible(false);
		sArrowV.setVisible(false);
		sHand.setVisible(false);
		sTTip.setVisible(false);

		switch (step) {
		case 1:
			// The card grid; the arrow starts over the first card and unit select moves it.
			setHole(48, 78, 416, 306);
			setArrow(85, 24);
			setTip(R.string.guide_pick_cards);
			break;
		case 2:
			// The Start button.
			setHole(690, 395, 106, 82);
			setArrow(721, 338);
			setTip(R.string.guide_start);
			break;
		case 3: {
			// The mine sprite at 80, 404 on the battle HUD.
			float w = GameSceneTextureMgr.mMineRegion.getTileWidth();
			float h = GameSceneTextureMgr.mMineRegion.getTileHeight();
			setHole(76, 400, w + 8, h + 8);
			// Centres the arrow over the mine and puts its bottom 4 px above the mine's top; the
			// hole pads the mine by 4 px on each side.
			setArrow(80 + (w - sArrowV.getWidth()) / 2, 404 - sArrowV.getHeight() - 4);
			setTip(R.string.guide_mine);
			break;
		}
		// The hand is centred in the 75 px slot that starts at x 237, with its top at y 420.
		case 4:
			// The hand starts on the first card of the bar; the battle moves it to a lane.
			sHand.setPosition(237 + (75 - sHand.getWidth()) / 2, 420);
			sHand.setVisible(true);
			setTip(R.string.guide_drag);
			break;
		case 5: {
			// The right button of the end-of-stage dialog: two buttons centred around x = 400,
			// 14 px apart, at y = 315.
			int w = PlistTextureRegionFactory.createFromAsset(GameDlg.tGameDlg,
					"btn_up.png").getWidth();
			// The expression works out to 400 + w/2 + 14 with integer halving: w = 120 gives 474,
			// and w = 121 gives 475.
			float x = 400 - w / 2 + w + 14;
			// Step 5 shows only the arrow; with no cover and no tip, the dialog underneath stays
			// fully visible.
			setArrow(x + (w - sArrowV.getWidth()) / 2, 315 - sArrowV.getHeight() - 4);
			break;
		}
		case 6:
			// The market, evolve and upgrade buttons around the circle on the right.
			setHole(495, 95, 300, 290);
			setTip(R.string.guide_market);
			break;
		case 7:
			// The goods frame; the shop moves the arrow over the card to buy.
			setHole(82, 95, 712, 310);
			setArrow(120, 46);
			setTip(R.string.guide_buy);
			break;
		case 8:
			// The confirm dialog's OK button (160x56 at 230, 298).
			setHole(226, 294, 168, 64);
			// Centres the arrow over the 160 px button and puts it 4 px above; a 40 px wide arrow
			// lands at x 290.
			setArrow(230 + (160 - sArrowV.getWidth()) / 2, 298 - sArrowV.getHeight() - 4);
			setTip(R.string.guide_confirm);
			break;
		case 9:
			// Step 9 depends on its host. Unit select gets the same hole as step 6, around the
			// right-hand buttons, and any other current scene gets only a tip.
			if (host instanceof UnitSelectScene) {
				setHole(495, 95, 300, 290);
				setTip(R.string.guide_evolve);
			} else {
				setTip(R.string.guide_back);
			}
			break;
		case 13:
			setTip(R.string.guide_done);
			break;
		// Only steps 10 to 12 reach this branch, because other unlisted steps have no host and
		// returned earlier. The arrow shows wherever it was last placed until the scene moves it.
		default:
			// 10 to 12: the unit evolve scene places the arrow.
			sArrowV.setVisible(true);
			break;
		}

		host.attachChild(sLayer);
		bHide = false;
	}

	/**
	 * The scene that shows step: steps 9 to 12 show on the current scene, 13 on unit select
	 * before it becomes current.
	 */
	private static IEntity getHost(int step) {
		// Steps 9 to 12 follow whichever scene is current, so the same step can appear on
		// different scenes.
		GameActivity activity = AppContext.getActivity();
		switch (step) {
		case 1:
		case 2:
		case 6:
		case 13:
			return activity.mUnitSelectScene;
		case 3:
		case 4:
		case 5:
			return GameScene.mHUD;
		case 7:
		case 8:
			return activity.mShopScene;
		case 9:
		case 10:
		case 11:
		case 12:
			return GameActivity.sCurrentScene;
		default:
			return null;
		}
	}

	private void setHole(float x, float y, float w, float h) {
		sCover.setHolePosition(x, y);
		sCover.setHoleSize(w, h);
		sCover.setVisible(true);
	}

	private void setArrow(float x, float y) {
		sArrowV.setPosition(x, y);
		sArrowV.setVisible(true);
	}

	private void setTip(int resId) {
		sTTip.setText(AppContext.getString(resId));
		// The width is only right after setText, so centring on x 400, the middle of the 800 px
		// screen, has to come after it.
		sTTip.setPosition(400 - sTTip.getWidth() / 2, sTTip.getY());
		sTTip.setVisible(true);
	}
}
