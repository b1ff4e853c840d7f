/*
 * Runs the card evolution screen through SmartScene's hooks, which build the textures, regions,
 * sprites and touch areas in turn. A paged 4x2 grid of scaled card copies takes the taps.
 * onTapCard maps a tapped copy back to the player's own Card and fills mEvolveCard, then
 * mMaterialCard; updatePicks then redraws the previews, the cost and the dimming. The Evolve
 * button opens a confirm dialog, and its callback pays and calls evolve(), which swaps the cards
 * in the player's list, saves them, rebuilds the grid and plays the star effect. Grid copies are
 * matched to player cards with equals throughout, so a copy must equal its original.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;

/**
 * Evolves a card. The player taps the card to evolve, then a second card that the evolution uses
 * up, and confirms. The evolution costs what the market asks for the card (crystals for a dragon,
 * coins otherwise); the card goes through Card.evolve, the second card leaves the player's cards
 * and the chosen slots. Hosts guide steps 10 (tap a card), 11 (tap the second card) and 12 (tap
 * Evolve).
 */
public class UnitEvolveScene extends SmartScene implements Scene.IOnSceneTouchListener {

	/**
	 * 4 columns by 2 rows, so NUM_PER_PAGE is 8 and page p shows indices 8p to 8p+7 of mAllCards.
	 */
	private static final int CARD_NUM_PER_ROW = 4;
	private static final int NUM_PER_PAGE = CARD_NUM_PER_ROW * 2;
	/**
	 * Also used to centre the guide arrow on a card, because getWidth gives the unscaled width.
	 */
	private static final float GRID_SCALE = 0.61f;

	// The two picked cards, side by side right of the grid.
	private static final float PREVIEW_SCALE = 0.8f;
	/**
	 * The material preview sits PREVIEW_X_MG to the right, at x 660; the "+" sign and the Evolve
	 * button are placed relative to that x.
	 */
	private static final int PREVIEW_X = 520;
	private static final int PREVIEW_X_MG = 140;
	private static final int PREVIEW_Y = 70;
	private static final int COST_Y = 270;
	private static final int BTN_EVOLVE_Y = 320;

	private PlistTexture mUnitSelectTexture;
	private PlistTexture mEvolveTexture;

	private PlistComposedTextureRegion mrBtnArrow;
	private PlistComposedTextureRegion mrBtnEvolve;
	private PlistTextureRegion mrLEvolve;
	private PlistTextureRegion mrStarRay;

	private CoinBarEntity mCoinBar;

	private SmartEntity msCardsLayer;
	private SmartEntity msPreviewLayer;
	private ComposedAnimatedButton msArrowL;
	private ComposedAnimatedButton msArrowR;
	private ComposedAnimatedButton msBtnEvolve;
	private Sprite msLEvolve;
	private Sprite msStarRay;
	private Sprite msIconCoin;
	private Sprite msIconCrystal;
	private ChangeableText msTCost;
	private ChangeableText msTPlus;

	/**
	 * Scaled copies of the player's cards, as the grid shows them.
	 */
	private List<Card> mAllCards = new ArrayList<Card>();
	/**
	 * Zero-based; updatePage clamps it to 0..maxPage after every change.
	 */
	private int mPage = 0;

	/**
	 * The player's card to evolve and the card it uses up; null until tapped.
	 */
	private Card mEvolveCard;
	/**
	 * Holds the player's own Card object, not a grid copy, so the identity checks in onTapCard and
	 * the list lookups in evolve() work on the player's list.
	 */
	private Card mMaterialCard;
	/**
	 * The evolve card's preview copy, set by updatePicks. evolve() centres the star ray on it,
	 * which works because mEvolveCard is set to the evolved card before updatePicks runs.
	 */
	private Card msEvolveView;

	/**
	 * While true, Back closes the dialog instead of leaving the scene; every exit path of
	 * mEvolveTask clears it.
	 */
	private boolean isInDlg = false;

	private final ComfirmDlg.CallBack mEvolveTask = new ComfirmDlg.CallBack() {

		@Override
		public boolean onCall(int button) {
			// Any button other than 0 leaves without paying.
			if (button != 0) {
				isInDlg = false;
				return true;
			}
			// Crystal cards and coin cards are paid from their own balance. When it falls short,
			// the dialog closes and the coin store opens instead.
			int cost = mEvolveCard.getValue();
			// Example: a card whose getValue is 300 and whose useCrystalToBuy is false calls
			// changeCoins(-300); a false result skips the evolution.
			boolean paid = mEvolveCard.useCrystalToBuy() ? Player.changeCrystals(-cost)
					: Player.changeCoins(-cost);
			if (!paid) {
				ComfirmDlg.close();
				isInDlg = false;
				mGameActivity.mCoinStoreScene.setupScene();
				return false;
			}
			// Reached only after payment succeeded; the Evolve button opened the dialog only with
			// both picks set.
			evolve();
			isInDlg = false;
			return true;
		}
	};

	public UnitEvolveScene(GameActivity activity) {
		super(activity);
		this.setOnAreaTouchTraversalFrontToBack();
		// Binding sends the later events of a touch to the area that took its down event, which
		// the grid's down/up test relies on.
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}

	/**
	 * Consumes every scene touch. Input is handled through the registered touch areas.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}

	/**
	 * mTexturesAL is rebuilt here, so only what it lists loads with the scene; onSwitchIn can add
	 * the guide atlas to it later.
	 */
	@Override
	protected void initTextures() {
		// The page arrows are those of unit select; the button and its label those of the stage
		// complete dialog.
		String[] imgInit = { "unit_select.png", "unit_select_kr.png", "unit_select_yn.png" };
		String[] imgPlst = { "unit_select.plist", "unit_select_kr.plist", "unit_select_yn.plist" };
		mUnitSelectTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/unit_select/", imgInit[AppContext.getLocale()],
				imgPlst[AppContext.getLocale()], TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mEvolveTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/unit_evolve/", "evolve.png", "evolve.plist",
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(mUnitSelectTexture);
		mTexturesAL.add(mEvolveTexture);
		// The shared atlases are listed too, because this scene's regions, icons and dialog are
		// cut from them.
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	protected void initTextureRegions() {
		mrBtnArrow = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture,
				"arrow.png", "arrow_down.png");
		mrBtnEvolve = PlistTextureRegionFactory.createComposedFromAsset(GameDlg.tGameDlg,
				"btn_up.png", "btn_down.png");
		mrLEvolve = PlistTextureRegionFactory.createFromAsset(GameDlg.tGameDlg, "z_evolve.png");
		mrStarRay = PlistTextureRegionFactory.createFromAsset(mEvolveTexture, "star_ray.png");
	}

	@Override
	protected void createBGAndSprites() {
		mCoinBar = new CoinBarEntity(this, 1);

		// The grid has the place and size of unit select's.
		msCardsLayer = new SmartEntity(UnitSelectScene.POS.CARD_LAYER.X,
				UnitSelectScene.POS.CARD_LAYER.Y) {
			// contains() answers from this 430x300 rectangle, taken at the layer's position when
			// it was built.
			final Rectangle touchArea = new Rectangle(getX(), getY(), 430, 300);
			float grabX;
			float grabY;

			@Override
			public boolean contains(float pX, float pY) {
				return touchArea.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Records where the touch began; without it, the up test would compare against the
				// point of an earlier touch.
				if (pSceneTouchEvent.isActionDown()) {
					grabX = pSceneTouchEvent.getX();
					grabY = pSceneTouchEvent.getY();
				} else if (pSceneTouchEvent.isActionUp()) {
					// A card is tapped when both the down and the up point fall inside it.
					int end = Math.min(mAllCards.size(), (mPage + 1) * NUM_PER_PAGE);
					for (int i = mPage * NUM_PER_PAGE; i < end; i++) {
						Card card = mAllCards.get(i);
						if (card.contains(grabX, grabY)
								&& card.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
							onTapCard(card);
							break;
						}
					}
				}
				// Returns true for every event, claiming every touch that reaches the grid.
				return true;
			}
		};

		// The arrows sit at x 15 and 475, on either side of the grid; updatePage clamps the page,
		// so a press past the first or last page changes nothing.
		msArrowL = new ComposedAnimatedButton(15, 205, mrBtnArrow, new Runnable() {
			@Override
			public void run() {
				updatePage(-1);
			}
		});
		msArrowL.setFlippedHorizontal(true);
		// Its own copy of the region keeps its pressed tile apart from the left arrow's.
		msArrowR = new ComposedAnimatedButton(475, msArrowL.getY(), mrBtnArrow.deepCopy(),
				new Runnable() {
					@Override
					public void run() {
						updatePage(1);
					}
				});

		msPreviewLayer = new SmartEntity(0, 0);
		// Stays hidden until evolve() places it over the new card and fades it from alpha 1 to 0
		// over 1.5 s.
		msStarRay = new Sprite(0, 0, mrStarRay);
		msStarRay.setVisible(false);
		// Placed at (645, 150), 15 px left of the material preview and 80 px below the previews'
		// top; it holds one character.
		msTPlus = new ChangeableText(PREVIEW_X + PREVIEW_X_MG - 15, PREVIEW_Y + 80,
				UICommonTextureMgr.fTotalCoin, "+", 1);

		msIconCoin = new Sprite(0, COST_Y, UICommonTextureMgr.rIconCoin);
		msIconCrystal = new Sprite(0, COST_Y, UICommonTextureMgr.rIconCrystal);
		// Room for 10 characters, enough for the digits of any positive int.
		msTCost = new ChangeableText(0, COST_Y, UICommonTextureMgr.fTotalCoin, "", 10);

		// x = 660 - 10 - half the button width, so the button's centre falls at x 650.
		msBtnEvolve = new ComposedAnimatedButton(PREVIEW_X + PREVIEW_X_MG - 10
				- mrBtnEvolve.getTileWidth() / 2, BTN_EVOLVE_Y, mrBtnEvolve, new Runnable() {
			@Override
			public void run() {
				// Does nothing until both cards are picked, so the dialog only opens with both
				// picks set.
				if (mEvolveCard == null || mMaterialCard == null) {
					return;
				}
				isInDlg = true;
				// The dialog gets a copy, so the card shown here stays attached.
				ComfirmDlg.showDialog(UnitEvolveScene.this, 6, mEvolveCard.deepCopy(),
						mEvolveTask);
			}
		});
		// Centred within the button in the button's own coordinates, because it is attached as the
		// button's child.
		msLEvolve = new Sprite((msBtnEvolve.getWidth() - mrLEvolve.getWidth()) / 2,
				(msBtnEvolve.getHeight() - mrLEvolve.getHeight()) / 2, mrLEvolve);
	}

	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);

		this.attachChild(mCoinBar);
		this.attachChild(msCardsLayer);
		this.attachChild(msArrowL);
		this.attachChild(msArrowR);

		// Attached before the preview layer, so the ray draws behind the previewed cards.
		this.attachChild(msStarRay);
		this.attachChild(msPreviewLayer);
		this.attachChild(msTPlus);
		this.attachChild(msIconCoin);
		this.attachChild(msIconCrystal);
		this.attachChild(msTCost);
		this.attachChild(msBtnEvolve);
		msBtnEvolve.attachChild(msLEvolve);
	}

	@Override
	protected void registerTouchAreas() {
		// The arrows are registered after the grid, which they overlap, so that they are tried
		// first.
		this.registerTouchArea(msCardsLayer);
		this.registerTouchArea(msArrowL);
		this.registerTouchArea(msArrowR);
		this.registerTouchArea(msBtnEvolve);
	}

	/**
	 * The first tap picks the card to evolve, the next the card it uses up; tapping a picked card
	 * drops it.
	 */
	private void onTapCard(Card view) {
		// view is a grid copy, so it must equal a card still in the player's list; indexOf finds
		// that card by equals, and the checks below then compare by identity.
		List<Card> cards = mGameActivity.mPlayer.getAllCards();
		Card card = cards.get(cards.indexOf(view));

		// Tapping a picked card drops it first; otherwise the evolve slot fills first, and once it
		// is set each new tap replaces the material. Example: taps on A, B and C leave A to evolve
		// and C as material.
		if (card == mEvolveCard) {
			mEvolveCard = null;
		} else if (card == mMaterialCard) {
			mMaterialCard = null;
		} else if (mEvolveCard == null) {
			mEvolveCard = card;
		} else {
			mMaterialCard = card;
		}
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.SELECTED);
		updatePicks();

		// Step 11 points at a second card once the first is picked, step 12 at Evolve.
		if (mEvolveCard != null && Guide.showGuide(11)) {
			pointGuideAtFreeCard();
		}
		// Places the step 12 arrow centred over the Evolve button, with its bottom on the button's
		// top.
		if (mEvolveCard != null && mMaterialCard != null && Guide.showGuide(12)) {
			Guide.instance.sArrowV.setPosition(msBtnEvolve.getX()
					+ (msBtnEvolve.getWidth() - Guide.instance.sArrowV.getWidth()) / 2,
					msBtnEvolve.getY() - Guide.instance.sArrowV.getHeight());
		}
	}

	/**
	 * Evolves the picked card with the second one, which leaves the player's cards and the chosen
	 * slots as a sold card does, and saves the cards.
	 */
	private void evolve() {
		List<Card> cards = mGameActivity.mPlayer.getAllCards();
		Card card = mEvolveCard;
		Card material = mMaterialCard;

		// evolve may return the same object or a new one; when it returns a new one, the old card
		// also leaves unit select's chosen slots.
		Card evolved = card.evolve(material);
		// The material leaves the list before indexOf(card) is taken, and the evolved card is set
		// into the old card's index in place.
		cards.remove(material);
		mGameActivity.mUnitSelectScene.onCardDechoose(material);
		cards.set(cards.indexOf(card), evolved);
		if (evolved != card) {
			mGameActivity.mUnitSelectScene.onCardDechoose(card);
		}
		// Saved after both list changes, so the record holds them together.
		mGameActivity.mPlayer.saveCardRecord();

		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.EVOLVE);

		// The grid copies of both cards are dropped; updateCards copies the evolved card anew.
		dropView(card);
		dropView(material);
		// The evolved card stays picked; only the material slot is emptied.
		mEvolveCard = evolved;
		mMaterialCard = null;
		// Must run before updatePicks: it adds the evolved card's grid copy, which updatePicks
		// then dims, and updatePicks sets the msEvolveView used just below.
		updateCards();
		updatePicks();

		// Multiplies by PREVIEW_SCALE because the preview copy is drawn at that scale while
		// getWidth and getHeight are unscaled.
		msStarRay.setPosition(msEvolveView.getX() + msEvolveView.getWidth() * PREVIEW_SCALE / 2
				- msStarRay.getWidth() / 2, msEvolveView.getY() + msEvolveView.getHeight()
				* PREVIEW_SCALE / 2 - msStarRay.getHeight() / 2);
		msStarRay.setVisible(true);
		msStarRay.clearEntityModifiers();
		// Clearing first stops any fade still running from an earlier evolution, so the new fade
		// starts at alpha 1.
		msStarRay.registerEntityModifier(new AlphaModifier(1.5f, 1, 0));

		// Guide step 12 ends with the first evolution, and the progress is saved.
		if (Guide.getCurrentStep() == 12) {
			Guide.hide();
			Guide.saveProgress();
		}
	}

	private void dropView(Card card) {
		// Walks backwards so that a removal does not shift indices still to be visited; each
		// removed copy is detached from the grid as well.
		for (int i = mAllCards.size() - 1; i >= 0; i--) {
			if (mAllCards.get(i).equals(card)) {
				mAllCards.remove(i).detachSelf();
			}
		}
	}

	/**
	 * Brings the grid in line with the player's cards: new cards get a scaled copy, copies of
	 * cards gone are dropped. Picks the player no longer owns are dropped too.
	 */
	private void updateCards() {
		List<Card> cards = mGameActivity.mPlayer.getAllCards();
		for (int i = 0; i < cards.size(); i++) {
			Card card = cards.get(i);
			// Compared by equals, so a card that is already shown is not copied a second time.
			if (!mAllCards.contains(card)) {
				Card view = card.deepCopyWithoutScale();
				view.setIsSmall(false);
				// Each new copy is drawn at 0.61 of full size.
				view.setScale(GRID_SCALE);
				mAllCards.add(view);
			}
		}
		// Backwards, so removing index i leaves the lower indices untouched.
		for (int i = mAllCards.size() - 1; i >= 0; i--) {
			if (!cards.contains(mAllCards.get(i))) {
				mAllCards.remove(i).detachSelf();
			}
		}
		// Sorted after the adds and removes, so the pages follow this sort order and not the order
		// of the player's list.
		Player.sortCards(mAllCards, Card.COMPARE_TYPE.RSC);

		// A pick is dropped once no player card equals it any more.
		if (!cards.contains(mEvolveCard)) {
			mEvolveCard = null;
		}
		if (!cards.contains(mMaterialCard)) {
			mMaterialCard = null;
		}
		// A roll of 0 only re-clamps the page. Example: 9 cards with mPage 1; after one card
		// leaves, 8 remain, maxPage becomes 0 and the view falls back to page 0.
		updatePage(0);
	}

	/**
	 * Shows page mPage + roll, kept within the pages there are.
	 */
	private void updatePage(int roll) {
		// Afterwards the layer holds only the current page's copies; copies on other pages stay in
		// mAllCards but are not drawn.
		msCardsLayer.detachChildren();

		// (n-1)/8 in integer division: 8 cards give 0 and 9 give 1. With no cards, (-1)/8 is 0 in
		// Java, and max keeps the result at 0 in any case.
		int maxPage = Math.max((mAllCards.size() - 1) / NUM_PER_PAGE, 0);
		mPage = Math.max(0, Math.min(mPage + roll, maxPage));

		int end = Math.min(mAllCards.size(), (mPage + 1) * NUM_PER_PAGE);
		for (int i = mPage * NUM_PER_PAGE; i < end; i++) {
			int indexInPage = i - mPage * NUM_PER_PAGE;
			Card card = mAllCards.get(i);
			// Row-major: index 5 of a page is column 1, row 1, so it sits one X_MG right of and
			// one Y_MG below POS.CARDS.
			card.setPosition(UnitSelectScene.POS.CARDS.X + indexInPage % CARD_NUM_PER_ROW
					* UnitSelectScene.POS.CARDS.X_MG, UnitSelectScene.POS.CARDS.Y
					+ indexInPage / CARD_NUM_PER_ROW * UnitSelectScene.POS.CARDS.Y_MG);
			msCardsLayer.attachChild(card);
		}

		msArrowL.setVisible(mPage > 0);
		msArrowR.setVisible(mPage < maxPage);
	}

	/**
	 * Shows the picked cards on the right and the cost, and dims their copies in the grid.
	 */
	private void updatePicks() {
		for (int i = 0; i < mAllCards.size(); i++) {
			Card view = mAllCards.get(i);
			boolean picked = view.equals(mEvolveCard) || view.equals(mMaterialCard);
			view.setAlpha(picked ? 0.5f : 1f);
		}

		// Previews are rebuilt on every call; the old preview copies are only detached.
		msPreviewLayer.detachChildren();
		msEvolveView = showPreview(mEvolveCard, PREVIEW_X);
		showPreview(mMaterialCard, PREVIEW_X + PREVIEW_X_MG);
		msTPlus.setVisible(mEvolveCard != null);

		// The icon follows the card's currency, the same choice mEvolveTask makes when paying.
		boolean crystal = mEvolveCard != null && mEvolveCard.useCrystalToBuy();
		msIconCoin.setVisible(mEvolveCard != null && !crystal);
		msIconCrystal.setVisible(crystal);
		msTCost.setVisible(mEvolveCard != null);
		if (mEvolveCard != null) {
			// The cost row is centred under the evolve button.
			Sprite icon = crystal ? msIconCrystal : msIconCoin;
			// Text is set before its width is read, because the centring below uses the new width.
			msTCost.setText(String.valueOf(mEvolveCard.getValue()));
			// Example: button 200 wide, icon 30, text 40: x = buttonX + (200-30-6-40)/2 = buttonX
			// + 62, which centres icon, 6 px gap and text (76 px) under the button.
			float x = msBtnEvolve.getX() + (msBtnEvolve.getWidth() - icon.getWidth() - 6
					- msTCost.getWidth()) / 2;
			icon.setPosition(x, COST_Y);
			msTCost.setPosition(x + icon.getWidth() + 6, COST_Y);
		}
	}

	private Card showPreview(Card card, float x) {
		// A null result is what updatePicks stores in msEvolveView when nothing is picked.
		if (card == null) {
			return null;
		}
		// Shown between the grid scale and full size, the card keeps the big digits at its
		// own scale.
		Card view = card.deepCopyWithoutScale();
		view.setTextSize(Card.TEXT_SIZE.BIG);
		view.setIsSmall(false);
		view.setPosition(x, PREVIEW_Y);
		view.setScale(PREVIEW_SCALE);
		msPreviewLayer.attachChild(view);
		return view;
	}

	/**
	 * Puts the guide arrow over the first card of the page that is not picked.
	 */
	private void pointGuideAtFreeCard() {
		// Only the current page is searched; if every card on it is picked, the arrow stays where
		// it was.
		int end = Math.min(mAllCards.size(), (mPage + 1) * NUM_PER_PAGE);
		for (int i = mPage * NUM_PER_PAGE; i < end; i++) {
			Card card = mAllCards.get(i);
			if (!card.equals(mEvolveCard) && !card.equals(mMaterialCard)) {
				Sprite arrow = Guide.instance.sArrowV;
				// The copy's position is relative to the grid layer, so the layer's offset is
				// added; width times GRID_SCALE centres the arrow over the card as drawn, with its
				// bottom on the card's top.
				arrow.setPosition(msCardsLayer.getX() + card.getX()
						+ (card.getWidth() * GRID_SCALE - arrow.getWidth()) / 2,
						msCardsLayer.getY() + card.getY() - arrow.getHeight());
				break;
			}
		}
	}

	@Override
	public void setupScene() {
		swithToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();

		// Hides a star ray left over from an earlier visit.
		msStarRay.setVisible(false);
		// updateCards runs first so that the grid and the picks match cards gained or lost
		// elsewhere; updatePicks then draws the previews from them.
		updateCards();
		updatePicks();
		mCoinBar.updateText();

		mGameActivity.CheckAndHideAD();

		if (Guide.isConcerned() && Guide.showGuide(10)) {
			pointGuideAtFreeCard();
		}
	}

	@Override
	public boolean IsTexturesLoaded() {
		return mUnitSelectTexture != null && mUnitSelectTexture.isLoadedToHardware()
				&& GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Runs on the update thread, where dialogs close and scenes switch.
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	private final Runnable mBackTask = new Runnable() {
		@Override
		public void run() {
			// While the confirm dialog is open, Back only closes it.
			if (isInDlg) {
				isInDlg = false;
				ComfirmDlg.close();
			} else {
				mGameActivity.mUnitSelectScene.setupScene();
			}
		}
	};

	@Override
	public void onSwitchOut(SmartScene to) {
		// The picks stay while the coin store is visited.
		if (to != mGameActivity.mCoinStoreScene) {
			mEvolveCard = null;
			mMaterialCard = null;
		}
		// Leaving for unit select before any card is tapped goes back to the guide's checkpoint,
		// from where unit select shows the way here again.
		if (Guide.getCurrentStep() == 10 && to == mGameActivity.mUnitSelectScene) {
			Guide.reloadStep();
		}
	}

	@Override
	public boolean onSwitchIn(SmartScene from) {
		// The guide texture is added to or removed from the load list before super.onSwitchIn
		// runs.
		if (Guide.shouldLoadTexture(this)) {
			// The contains check keeps the atlas from being listed twice across repeated switches.
			if (!mTexturesAL.contains(UICommonTextureMgr.getGuideTexture())) {
				mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
			}
		} else if (UICommonTextureMgr.getGuideTexture() != null) {
			mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		return super.onSwitchIn(from);
	}
}
