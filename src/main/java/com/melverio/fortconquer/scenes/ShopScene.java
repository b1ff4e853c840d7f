/*
 * Runs the shop screen, with two tabs that share one framed, draggable area: a buy tab listing the
 * goods in Player.sAllGoods and a sell tab listing copies of the player's cards. Taps on either
 * list open a ComfirmDlg, and its callbacks (mBuyTask, mSellTask) change coins or crystals, edit
 * the player's card list, save it and lay the lists out again. isInDlg is true while such a dialog
 * is open, and the back key reads it to close the dialog rather than leave the scene.
 * initTextureRegions reads regions from mUITexture, which initTextures loads, and createUI builds
 * the pools and per-slot sprites that updateGoods, updateCards and initCardView reuse. setupScene
 * resets tab, scroll and guide state each time the scene is shown.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.modifier.ReuseMoveModifier;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.kits.ObjectPool;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.DragLayer;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.TroopsCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.MathUtils;

public class ShopScene extends SmartScene implements Scene.IOnSceneTouchListener {

	public static interface POS {

		interface UI_TABS {
			/**
			 * Indexed by tab: index 0 is the buy tab (shows the goods layer) and index 1 the sell
			 * tab, matching curTab in updateTabs.
			 */
			int[] X = { 4, 4 };
			int[] Y = { 107, 173 };
		}
		
		/**
		 * The two cover sprites are attached after both drag layers, so they are drawn over cards
		 * that scroll past the frame's edges.
		 */
		interface AREA_LEFT_COVER {
			int X = 0;
			int Y = 86;
			int W = 90;
			int H = 340;
		}
		
		interface AREA_RIGHT_COVER {
			int X = 775;
			int Y = 86;
			int W = 25;
			int H = 340;
		}
		
		interface AREA_FRAME {
			int X = 77;
			int Y = 87;
			int W = 722;
		}
		
		
	}
	
	/**
	 * Horizontal step between card slots, used for layout, snapping and scroll bounds; the card in
	 * slot 2 sits at 8 + 2 * 169 = 346 inside its layer.
	 */
	public static final int CARD_MARGIN = 169;

	public boolean bStoreFromWorld;

	/**
	 * 0 for buy and 1 for sell; updateTabs skips its work when asked for the tab already shown.
	 */
	private int	curTab;
	/**
	 * Set just before a buy or sell dialog opens and cleared by the callbacks and the back task.
	 */
	private boolean isInDlg = false;
	protected DragLayer mGoodsLayer;
	protected DragLayer mCardsLayer;
	
	private ComposedAnimatedButton msBtnRefresh;
	private SmartEntity	mGoodsFrontLayer;
	private SmartEntity mCardsFrontLayer;
	private CoinBarEntity mCoinBar;
	/**
	 * Each index i is tied to msBuyBgs[i], msPriceTexts[i] and msGoodCoins[i]; a bought slot
	 * becomes null rather than being removed.
	 */
	protected Card[]	mAllGoods	= null;
	/**
	 * Holds this scene's copies of the player's cards plus BlankCard padding; updateCards matches
	 * them against the player's list with contains, so matching follows Card.equals.
	 */
	private List<Card> mAllCards = new ArrayList<Card>();
	private SmartEntity mUILayer;
	protected TextureRegion mStoreCoinSelectedTextureRegion;
	protected Sprite[] mStoreCoinSprite;
	protected Sprite mStoreCoinSelectedSprite;
	protected TextureRegion[] mStorePriceTextureRegion;
	protected TextureRegion mStoreCoin1TextureRegion, mStoreCoin2TextureRegion;
	protected Sprite [] mStorePriceSprite;
	
	private Sprite msLNew;
	
	private Font fFont;
	private BitmapTextureAtlas tFont;

	private TextureRegion	mUILeftCover;
	private TextureRegion	mUIRightCover;

	private PlistTextureRegion mrSellLabel;
	private PlistTextureRegion mrBuyLabel;
	private PlistTextureRegion mrFrameL;
	private PlistTextureRegion mrFrameR;
	private PlistTextureRegion mrFrameT;
	private PlistTextureRegion mrFrameB;
	private PlistTextureRegion mrLSellSmall;
	
	private PlistComposedTextureRegion mrBtnRefresh;
	private PlistComposedTextureRegion mrFreeCrystals;
	
	public PlistTextureRegion mrTroopPack;
	
	private PlistComposedTextureRegion mrCardBg;
	
	private ComposedAnimatedButton[] mUITabs;
	
	private Sprite msSellLabel;
	private Sprite msBuyLabel;
	private Sprite msFrameL;
	private Sprite msFrameR;
	private Sprite msFrameT;
	private Sprite msFrameB;

	private Rectangle msFrameBg;
	
	private GreedPool<ComposedAnimatedButton> msCardBgPool;
	private ObjectPool<Sprite> msCoinIconsPool;
	private GreedPool<ChangeableText> msCoinTextPool;
	private GreedPool<Sprite> msSmallSellPool;
	
	//buy 
	private AnimatedSprite[] msBuyBgs;
	private ChangeableText[] msPriceTexts;
	private ComposedAnimatedSprite[] msGoodCoins;
	private PlistTexture mUITexture;
	private ChangeableText msTRefreshTip;
	private NumberSprite msCrystalNumber;
	
	private Card mSellCard;
	
	/**
	 * Runs when the sell dialog is answered; choice 0 sells mSellCard, but only while the player
	 * owns more than one card, so the last card can never be sold.
	 */
	private final ComfirmDlg.CallBack mSellTask = new ComfirmDlg.CallBack() {

		@Override
		public boolean onCall(int index) {
			if (index == 0 && AppContext.getPlayer().getAllCards().size() > 1) {
				if (mSellCard != null) {
					GameActivity.sSoundPlayer.stopAllSounds();
					GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
					// Coins are credited from the recycle value before the card is removed from
					// the player's list.
					Player.changeCoins(mSellCard.getRecycleValue());
					
					// Removal here is what lets updateCards, a few lines down, find this card
					// missing and drop its copy from the sell layer.
					mGameActivity.mPlayer.getAllCards().remove(mSellCard);
					mSellCard.detachChildren();
					mGameActivity.mUnitSelectScene.onCardDechoose(mSellCard);
					
					mSellCard.detachSelf();
					
					// Detaching the card back's children detaches the pooled small sell label,
					// whose onDetached override puts it back in msSmallSellPool.
					mSellCard.getCardBack().detachChildren();
					updateCards();
					
					mGameActivity.mPlayer.saveCardRecord();
					
					isInDlg = false;
					
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("Got Coins", "" + mSellCard.getRecycleValue());
					
					return true;
				}
				return false;
			}
			else{
				isInDlg = false;
			}
			return true;
		}
	};
	
	/**
	 * Goods slot under the last press in the goods layer, or -1 when the press hit no slot;
	 * mBuyTask buys mAllGoods at this index.
	 */
	private int mBuyIndex = 0;
	private final ComfirmDlg.CallBack mBuyTask = new ComfirmDlg.CallBack() {

		@Override
		public boolean onCall(int index) {
			// Any choice but 0 cancels, except at guide step 8, where it returns false and leaves
			// isInDlg set.
			if (index != 0) {
				if (Guide.getCurrentStep() == 8) {
					return false;
				}
				isInDlg = false;
				return true;
			}
			// A bag holds at most 40 cards, and slot 0 gets a stricter limit that leaves room for
			// the eight cards a TroopsCard yields: with 32 cards the buy is allowed and ends at
			// 40, with 33 it is refused.
			if (mGameActivity.mPlayer.getAllCards().size() >= 40
					|| (mBuyIndex == 0 && mGameActivity.mPlayer.getAllCards().size() > 32)) {
				ComfirmDlg.close();	
				isInDlg = false;
				return false;
			}
			// card info
			Card card = mAllGoods[mBuyIndex];
			// buy
			
			
			boolean ch = false;
			// Cards marked useCrystalToBuy cost crystals, the rest coins; if the charge fails the
			// dialog closes and the coin store scene opens instead.
			if (card.useCrystalToBuy()) {
				boolean bok = Player.changeCrystals(-card.getValue());
				if(!bok){
					ComfirmDlg.close();
					ch = false;
					isInDlg = false;
					AppContext.getActivity().mCoinStoreScene.setupScene();
					return ch;
				}
			} else {
				ch = Player.changeCoins(-card.getValue());
				if(!ch){
					ComfirmDlg.close();
					isInDlg = false;
					AppContext.getActivity().mCoinStoreScene.setupScene();
					return ch;
				}
			}
			
			
			// The slot is emptied first, so the updateGoods call below packs the remaining goods
			// to the left.
			mAllGoods[mBuyIndex] = null;
			card.getCardBack().detachSelf();
			// put to player's card bag
			if(card instanceof TroopsCard){
				float r;
				// A troop pack gives eight cards: first a dragon card, with r below 0.2 giving
				// genDragonCard(2) (20%), below 0.5 giving genDragonCard(1) (30%) and otherwise
				// genDragonCard(0) (50%), then seven from genRandomCard.
				for(int ii = 8;ii>0;ii--){
					Card cc = null;
					if(ii==8){
						r = MathUtils.RANDOM.nextFloat();
						if(r<0.2)
							cc = Card.genDragonCard(2);
						else if(r<0.5)
							cc = Card.genDragonCard(1);
						else cc = Card.genDragonCard(0);
					}
					else
						cc = Card.genRandomCard();
					mGameActivity.mPlayer.getAllCards().add(cc);
				}
			}
			else
				mGameActivity.mPlayer.getAllCards().add(card);
			card.detachSelf();
			
			mGameActivity.mPlayer.saveGoodsList();
			updateGoods();
			
			// When the guide is active, a finished buy saves its progress and moves it to step 9.
			if (Guide.isConcerned()) {
				Guide.saveProgress();
				Guide.showGuide(9);
			}	
			
			mGameActivity.mPlayer.saveCardRecord();
			isInDlg = false;
			
			return true;
		}
	};
	
	/**
	 * Placeholders that pad the goods tab to four slots; index i is reused for slot i across
	 * updateGoods calls.
	 */
	private BlankCard[] mBlankCards = new BlankCard[4];

	private ComposedAnimatedButton msBtnFreeCrystals;
	
	public ShopScene(GameActivity activity) {
		super(activity);
		// Front-to-back traversal lets the topmost touch area take a touch first, and area binding
		// keeps a drag going to the area it began on even after the finger leaves it.
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled(true);	
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void registerHandlers() {
		
		this.setOnSceneTouchListener(this);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Every scene touch is reported as handled.
		return true;
	}


	@Override
	protected void initTextures() {

		mTexturesAL = new ArrayList<>();

		// Both arrays are indexed by AppContext.getLocale(), so the locale value must be 0, 1 or
		// 2.
		String[]p_png=new String[] { "shop.png", "shop_kr.png","shop_yn.png" };
		String[]p_plist=new String[] { "shop.plist", "shop_kr.plist","shop_yn.plist" };
		mUITexture =
			PlistTexture.getPlistTexture(mGameActivity.getAssets(),
										"gfx/store/",
										p_png[AppContext.getLocale()],
										p_plist[AppContext.getLocale()], 
										TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Textures this scene depends on; onSwitchIn adds or removes the guide texture from this
		// list.
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(mUITexture);
		mTexturesAL.add(ComfirmDlg.tDlg);

		// The font's glyphs are packed into this 512x128 atlas, and the atlas and font must both
		// be loaded before fFont is used for the refresh tip.
		tFont = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fFont = new Font(tFont, AppContext.getTypeFace(2, true), 24f, true, Color.rgb(11, 236, 242));
																	
		AppContext.loadTextures(tFont);
		AppContext.loadFonts(fFont);
		


		// Works on its own copy of the shared free-crystals region rather than the one in
		// UICommonTextureMgr.
		mrFreeCrystals = UICommonTextureMgr.rFreeCrystals.deepCopy();
		
		

	}

	@Override
	protected void initTextureRegions() {
		

		mrSellLabel = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_sell.png");
		mrLSellSmall = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_sell_small.png");
		mrBuyLabel = PlistTextureRegionFactory.createFromAsset(mUITexture, "z_buy.png");
		mrFrameL = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_l.png");
		mrFrameR = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_r.png");
		mrFrameT = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_t.png");
		mrFrameB = PlistTextureRegionFactory.createFromAsset(mUITexture, "frame_b.png");
		
		mrBtnRefresh =
			PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "btn_refresh_up.png", "btn_refresh_down.png");
		
		mrCardBg = 
			PlistTextureRegionFactory.createComposedFromAsset(mUITexture, "buy_bg.png", "buy_bg_chosen.png");
		
		// Strips cut from the shared background; the cover sprites stretch them to twice their
		// size, 45x170 to 90x340 on the left and 12x170 to 25x340 on the right.
		mUILeftCover = new TextureRegion(UICommonTextureMgr.tBackground, 0, 43, 45, 170);
		mUIRightCover = new TextureRegion(UICommonTextureMgr.tBackground, 387, 43, 12, 170);
	
		mrTroopPack = PlistTextureRegionFactory.createFromAsset(mUITexture, "troops_pack.png");
		
	}

	@Override
	protected void createBGAndSprites() {
		// mAllGoods refers to the same array as Player.sAllGoods, so nulling a slot here changes
		// that array too; its length fixes how many buy slots createUI builds.
		mAllGoods = Player.sAllGoods;
		createUI();
		
	}

	protected void createUI() {
		this.setBackground(UICommonTextureMgr.sBackground);

		mUILayer = new SmartEntity(0f,0f);
		mGoodsLayer = new DragLayer(98, 98) {
			final static int W = 690;
			
			final ReuseMoveModifier modifier = new ReuseMoveModifier(0f, 0f, 240f);
			
			@Override
			public boolean contains(float pX, float pY) {

				// Hits are limited to the framed background and to a visible layer, so the hidden
				// tab's layer ignores touches even though both layers are registered.
				return msFrameBg.contains(pX, pY) && isVisible() ;
			}
			
			@Override
			protected void updateSpring() {
				// Dragged right of the start position pulls back to it; with four or more children
				// the left limit is init.x + 690 - count * 169 - 15, so with init.x 98 and 6
				// children the layer stops at -241; with fewer than four it cannot move left of
				// the start.
				if (getX() - init.x > 0) {
					spring.reset(init.x - getX(), 0f);
				}
				// move left
				else if (getChildCount() >= 4
						&& getX() < (init.x + W - getChildCount() * CARD_MARGIN - 15)) {

					spring.reset((init.x + W - getChildCount() * CARD_MARGIN - 15) - getX(), 0);
				}
				else if (getChildCount() < 4
						&& getX() < init.x) {

					spring.reset((init.x  -  getX()), 0);
				} else {
					spring.reset(0f, 0f);
				}
			}

			@Override
			protected void onStop() {
				// Snaps to the nearest whole slot: at x -150 with init.x 98 the offset is -248,
				// which is -1.47 slots, rounding to -1, so the layer settles at 98 - 169 = -71.
				int n = Math.round((getX() - init.x) / CARD_MARGIN);
				
				modifier.reset(n * CARD_MARGIN + init.x, getY());
				registerEntityModifier(modifier);
			}

			@Override
			public void onPressDown(float x, float y) {
				// detect buy button
				mBuyIndex = -1;
				for (int i = 0; i < msBuyBgs.length; i++) {
					AnimatedSprite bg = msBuyBgs[i];
					if (bg.contains(x, y)) {
						mBuyIndex = i;
						bg.setCurrentTileIndex(1);
						break;
					}
				}
			}

			@Override
			public void onPressUp(float pX, float pY) {

				// Puts the pressed background back to its normal tile (0) whatever the gesture
				// ended as.
				if (mBuyIndex >= 0 && mBuyIndex < msBuyBgs.length) {
					msBuyBgs[mBuyIndex].setCurrentTileIndex(0);
				}
			}

			@Override
			public void onClick(float pX, float pY) {
				// detect buy button
				
				if (mBuyIndex >= 0 && mBuyIndex < msBuyBgs.length) {
					// Uses the slot found at press time; empty slots and blank placeholders open
					// nothing.
					Card card = mAllGoods[mBuyIndex];			
					if (card == null || card instanceof BlankCard) {
						return;
					}
					// At guide step 7 only a card that is not a TroopsCard, belongs to camp 1 and
					// costs no more than the player's coins can be bought.
					if (Guide.getCurrentStep() == 7
							&& (card instanceof TroopsCard || card.getUnit().getCamp() != 1 || card
									.getValue() > Player.getCoins())) {
						return;
					}
					isInDlg = true;
					// The dialog shows a deep copy, leaving the card in the layer untouched.
					ComfirmDlg.showDialog(ShopScene.this, 5, mAllGoods[mBuyIndex].deepCopy(), mBuyTask);
					Guide.showGuide(8);
				}
				
			}
		};
		
		mGoodsFrontLayer = new SmartEntity(0f, 0f);
		
		mCardsFrontLayer = new SmartEntity(0f, 0f);
		mCardsLayer = new DragLayer(98f, 98f) {

			final static int W = 690;
			
			final ReuseMoveModifier modifier = new ReuseMoveModifier(0f, 0f, 240f);
			
			@Override
			public boolean contains(float pX, float pY) {

				return msFrameBg.contains(pX, pY) && isVisible();
			}
			
			@Override
			protected void updateSpring() {
				
				if (getX() - init.x > 0) {
					spring.reset(init.x - getX(), 0);
				}
				// move left
				else if (getChildCount() >= 4
						&& getX() < (init.x + W - getChildCount() * CARD_MARGIN - 15)) {

					spring.reset((init.x + W - getChildCount() * CARD_MARGIN - 15) - getX(), 0);
				} else if (getChildCount() < 4 && getX() < init.x) {
					spring.reset(init.x - getX(), 0);
				} else {
					spring.reset(0f, 0f);
				}
			}
			
			@Override
			protected void onStop() {
				
				int n = Math.round((getX() - init.x) / CARD_MARGIN);
				modifier.reset(n * CARD_MARGIN + init.x, getY());
				registerEntityModifier(modifier);

			}

			@Override
			public void onPressDown(float x, float y) {
				
				// Remembers which card back was pressed so release and click act on the same card.
				chosenCard = null;
				for(int i = 0;i<mAllCards.size();i++) {
					Card card = mAllCards.get(i);			
						// The null check skips cards without a back, such as blank padding cards.
						if (card.getCardBack()!=null && card.getCardBack().contains(x, y)){
							chosenCard = card;
							((ComposedAnimatedButton) card.getCardBack()).onPressDown();
							break;
						}
				}	
			}

			private Card chosenCard;
			
			@Override
			public void onPressUp(float pX, float pY) {
				
				if(chosenCard!=null){
					((ComposedAnimatedButton) chosenCard.getCardBack()).onPressUp();
				}
			}

			@Override
			public void onClick(float pX, float pY) {
				// A sale starts only if the click also ends inside the pressed card's back.
				if(chosenCard!=null&& chosenCard.getCardBack().contains(pX, pY)){
					mSellCard = chosenCard;
					isInDlg = true;
					ComfirmDlg.showDialog(ShopScene.this, 4, chosenCard.deepCopy(), mSellTask);
				}
			}
			
		};
		// The sell tab's layers start hidden because tab 0 (buy) is the one shown first.
		mCardsLayer.setVisible(false);
		mCardsFrontLayer.setVisible(false);
		// tabs
		mUITabs = new ComposedAnimatedButton[2];

		for (int i = 0; i < mUITabs.length; i++) {
			
			{
			// Each Runnable captures its own final copy of the loop index, so each tab passes its
			// own index to updateTabs.
			final int itemIndex = i;
			mUITabs[i] = 
				new ComposedAnimatedButton(POS.UI_TABS.X[i], POS.UI_TABS.Y[i],
											UICommonTextureMgr.rTab.deepCopy(),
											new Runnable() { public void run() {updateTabs(itemIndex);} });
			}
			mUITabs[i].setCurrentTileIndex(0);
			mUITabs[i].setWidth(mUITabs[i].getWidth() - 4);
		}
		mUITabs[0].setCurrentTileIndex(1);
		
		msLNew = new Sprite(10, -15, UICommonTextureMgr.rLNew);
		msLNew.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_DST_ALPHA);
		msLNew.setVisible(false);
		mUITabs[0].attachChild(msLNew);
		
		msBuyLabel = new Sprite(POS.UI_TABS.X[0] + 25, POS.UI_TABS.Y[0] + 11, mrBuyLabel);
		msSellLabel = new Sprite(POS.UI_TABS.X[1] + 25, POS.UI_TABS.Y[1] + 11, mrSellLabel);
		
		msFrameL = new Sprite(POS.AREA_FRAME.X, POS.AREA_FRAME.Y, mrFrameL);
		// Places the right frame piece flush with the frame's right edge: 77 + 722 minus its width
		// minus 1.
		msFrameR = new Sprite(POS.AREA_FRAME.X + POS.AREA_FRAME.W - mrFrameR.getWidth() - 1, POS.AREA_FRAME.Y, mrFrameR);
		msFrameT = new Sprite(POS.AREA_FRAME.X + msFrameL.getWidth() - 0.5f, POS.AREA_FRAME.Y, mrFrameT);
		msFrameB = new Sprite(msFrameT.getX(), msFrameL.getHeight() + POS.AREA_FRAME.Y - mrFrameB.getHeight(), mrFrameB);
		
		// The dark fill between the top and bottom frame pieces, 712 wide; both drag layers use it
		// as their touch region.
		msFrameBg = new Rectangle(msFrameL.getX() + 5, msFrameT.getY() + msFrameT.getHeight(),
								  712f,
								  msFrameB.getY() - msFrameT.getY() - msFrameT.getHeight());
								  
		msFrameBg.setColor(0.06666667f, 0.08627451f, 0.10980392f);
		
		mUILayer.attachChild(msFrameB);
		
		mCoinBar = new CoinBarEntity(this, 0);
		

		
		// Attach order is draw order: the background, then both card layers, then the covers over
		// them, then tabs, labels and frame pieces on top.
		mUILayer.attachChild(msFrameBg);
		mUILayer.attachChild(mGoodsLayer);
		mUILayer.attachChild(mGoodsFrontLayer);
		mUILayer.attachChild(mCardsLayer);
		mUILayer.attachChild(mCardsFrontLayer);
		mUILayer.attachChild( new Sprite(POS.AREA_LEFT_COVER.X, POS.AREA_LEFT_COVER.Y, POS.AREA_LEFT_COVER.W, POS.AREA_LEFT_COVER.H, mUILeftCover));
		mUILayer.attachChild( new Sprite(POS.AREA_RIGHT_COVER.X, POS.AREA_RIGHT_COVER.Y, POS.AREA_RIGHT_COVER.W, POS.AREA_RIGHT_COVER.H, mUIRightCover));
		
		for(int j = 0; j < mUITabs.length; mUILayer.attachChild(mUITabs[j++]));
		mUILayer.attachChild(msSellLabel);
		mUILayer.attachChild(msBuyLabel);
		
		mUILayer.attachChild(msFrameL);
		mUILayer.attachChild(msFrameR);
		mUILayer.attachChild(msFrameT);

		msCardBgPool = new GreedPool<ComposedAnimatedButton>(new ObjectGenerator<ComposedAnimatedButton>() {
			@Override
			public ComposedAnimatedButton newObject() {
				return new ComposedAnimatedButton(0, 0, mrCardBg.deepCopy());
			}
			
		}, 5);
		
		msCoinIconsPool = new GreedPool<Sprite>(new ObjectGenerator<Sprite>() {
				@Override
				public Sprite newObject() {
					// Each pooled sprite puts itself back in its pool when detached, so callers
					// only get from the pool and detach.
					return new Sprite(18, 242, UICommonTextureMgr.rIconCoin) {
						@Override
						public void onDetached() {
							super.onDetached();
							msCoinIconsPool.put(this);
						}
					};
				}	
			}, 5);
		
		msSmallSellPool = new GreedPool<Sprite>(new ObjectGenerator<Sprite>() {

			@Override
			public Sprite newObject() {
				return new Sprite(61, 242, mrLSellSmall) {
					@Override
					public void onDetached() {
						super.onDetached();
						msSmallSellPool.put(this);
					}
				};
			}
			
		}, 5);
		
		msCoinTextPool = new GreedPool<ChangeableText>(new ObjectGenerator<ChangeableText>() {

			@Override
			public ChangeableText newObject() {
				return new ChangeableText(50, 247, UICommonTextureMgr.fTotalCoin, "0", 10) {
					@Override
					public void onDetached() {
						msCoinTextPool.put(this);
					}
				};
			}
			
		}, 5);
		
		msBtnRefresh = new ComposedAnimatedButton(620, 414, mrBtnRefresh, new Runnable() {
			@Override
			public void run() {
				
				// A refresh costs four times the stage's base crystal count; on success the goods
				// are regenerated and laid out, otherwise the coin store scene opens.
				int r = getRefreshCrystal();
				boolean bok = Player.changeCrystals(-r);
				if (bok) {
					clearGoods();
					updateGoods();
				}
				else{
					//CC to buy
					AppContext.getActivity().mCoinStoreScene.setupScene();
				}					
			}
		}){
			@Override
			public boolean contains(float pX, float pY) {
				// The refresh button ignores touches while the sell tab is showing.
				return super.contains(pX, pY) && mGoodsLayer.isVisible();
			}
		};
	
		msCrystalNumber = new NumberSprite(msBtnRefresh.getX() + 7, msBtnRefresh.getY() + 3, mUITexture,
											"n_crystals.png", 2, true);
		mGoodsFrontLayer.attachChild(msBtnRefresh);
		mGoodsFrontLayer.attachChild(msCrystalNumber);
		
		//Button - Buy
		msBuyBgs = new AnimatedSprite[mAllGoods.length];
		msPriceTexts = new ChangeableText[msBuyBgs.length];
		msGoodCoins = new ComposedAnimatedSprite[msBuyBgs.length];
		for (int i = 0; i < msBuyBgs.length; i++) {
			msPriceTexts[i] = this.msCoinTextPool.get();
			msBuyBgs[i] = new ComposedAnimatedSprite(0, 0, mrCardBg.deepCopy());			
			// Tile 0 of this icon shows coins and tile 1 crystals, as initCardView selects.
			msGoodCoins[i] = new ComposedAnimatedSprite(18, 242, UICommonTextureMgr.rIconCoinCrystal.deepCopy());
			msBuyBgs[i].attachChild(msPriceTexts[i]);
			msBuyBgs[i].attachChild(msGoodCoins[i]);
		}

		mUILayer.attachChild(mCoinBar);
		

		msTRefreshTip = new ChangeableText(251, 410, fFont, AppContext.getString(R.string.shop_refresh_tip, 99999999), HorizontalAlign.CENTER, 100);
		mGoodsFrontLayer.attachChild(msTRefreshTip);

		initCardView();
		
		msBtnFreeCrystals = new ComposedAnimatedButton(17, 418, mrFreeCrystals, CoinStoreScene.sTaskShowTapjoyOffers);
		mUILayer.attachChild(msBtnFreeCrystals);

	}
	/**
	 * With a base crystal count of 3 for the current stage the refresh costs 12.
	 */
	private int getRefreshCrystal(){
		return GameScene.getBaseCrystal(GameActivity.sCurrentStage) * 4;
	}
	
	/**
	 * Scrolls so the card in the given slot sits where the first slot would be: a card at x 346
	 * puts the layer at its initial x minus 346.
	 */
	private void setGoodsLayerPos(int index){
		if(index<mAllGoods.length&&index>=0){
			Card card = mAllGoods[index];
			if(card==null){
				return;
			}
			mGoodsLayer.setPosition(mGoodsLayer.getInitialX()-card.getX(), mGoodsLayer.getY());
		}
	}
	
	/**
	 * Binds each non-null good to its slot's price text, currency icon and background and attaches
	 * it to the goods layer; positions are set afterwards by updateGoods.
	 */
	private void initCardView() {
		for (int i = 0; i < mAllGoods.length; i++){
			Card card = mAllGoods[i];
			if(card!=null){
				msPriceTexts[i].setText(String.valueOf(card.getValue()));
				if (card.useCrystalToBuy()) {
					msGoodCoins[i].setCurrentTileIndex(1);
				} else {
					msGoodCoins[i].setCurrentTileIndex(0);
				}
				card.setCardBack(msBuyBgs[i]);
				// The background is offset -8,-8 from the card, so with cards placed at x 8 it
				// starts at the slot's left edge.
				card.getCardBack().setPosition(-8, -8);
				mGoodsLayer.attachChild(card);
			}
		
		}
	}

	@Override
	protected void registerTouchAreas() {

		// Both drag layers are registered together; their contains overrides decide which one
		// answers, by visibility.
		for(int i = 0; i < mUITabs.length; registerTouchArea(mUITabs[i++]));
		registerTouchArea(mCardsLayer);
		registerTouchArea(mGoodsLayer);
		registerTouchArea(msBtnRefresh);
		registerTouchArea(msBtnFreeCrystals);
	}

	private void updateTabs(int index) {
		// (1 - index) % 2 picks the other tab, 0 to 1 and 1 to 0; tiles are set before the early
		// return so the chosen tab stays highlighted.
		mUITabs[index].setCurrentTileIndex(1);
		mUITabs[(1 - index) % 2].setCurrentTileIndex(0);
		if(curTab == index) {
			return;
		}
		curTab = index;		
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		//Buy
		if(curTab == 0) {
			mGoodsLayer.setVisible(true);
			mGoodsFrontLayer.setVisible(true);
			mCardsLayer.setVisible(false);
			mCardsFrontLayer.setVisible(false);
			updateGoods();
			
		} else {
			mGoodsLayer.setVisible(false);
			mGoodsFrontLayer.setVisible(false);
			mCardsLayer.setVisible(true);
			mCardsFrontLayer.setVisible(true);
			updateCards();
		}
	}
	
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

	}
	
	/**
	 * With no goods array yet it only generates one; otherwise it detaches every slot background
	 * and card, clears their card backs, regenerates the list and rebinds it, leaving positions to
	 * updateGoods.
	 */
	public void clearGoods() {
		
		if(mAllGoods == null){
			mGameActivity.mPlayer.genGoodsList();
			return;
		}

		for (int i = 0; i < mAllGoods.length; i++){
			msBuyBgs[i].detachSelf();
			if(mAllGoods[i]!=null){
				mAllGoods[i].setCardBack(null);
				mAllGoods[i].detachSelf();
			}
		}			
			
		mGameActivity.mPlayer.genGoodsList();
		initCardView();
		
	}

	/**
	 * Packs non-null goods left: slots [A, null, B] put A at x 8 and B at x 177, with total
	 * counting placed cards.
	 */
	private void updateGoods() {
		int total = 0;
		for (int i = 0; i < mAllGoods.length; i++) {

			Card card = mAllGoods[i];
			if (card != null) {
				card.setPosition(8 + total++ * CARD_MARGIN, 8);
				if(card.getCardBack() != null)
					card.getCardBack().setPosition(-8, -8);
			}
		}
		if(total > 4) {
			for(int i = 0; i < mBlankCards.length; i++) {
				if(mBlankCards[i] != null) {
					mBlankCards[i].detachSelf();
				}
			}
		}
		// Fills the remaining first-four slots with blank cards, reusing the ones in mBlankCards;
		// with 2 goods, blanks go at x 338 and 507.
		for(int i = total; i < 4; i++){
			BlankCard blank = mBlankCards[i];
			if(blank == null){
				blank = BlankCard.get(true);
			}
			blank.setType(BlankCard.LONG);
			mBlankCards[i] = blank;
			blank.setPosition(i * CARD_MARGIN, 8);
			mGoodsLayer.attachChild(blank);
		}

	}
	
	/**
	 * Keeps mAllCards in step with the player's card list: copies are added for new cards, dropped
	 * for removed ones, padded to at least four entries with blanks, sorted and laid out left to
	 * right.
	 */
	private void updateCards(){
		List<Card> cards = mGameActivity.mPlayer.getAllCards();
		
		for (int j = 0; j < cards.size(); j++) {
			Card card = cards.get(j);
			//card is added
			if(!mAllCards.contains(card)){
				// The layer holds a copy with its own pooled background and small sell label,
				// parked off to the right at x 805 until the layout loop below places it.
				Card ccard = card.deepCopyWithoutScale();
				mAllCards.add(ccard);
				ccard.setCardBack(msCardBgPool.get());
				ccard.getCardBack().setPosition(-8, -8);
				ccard.getCardBack().attachChild(msSmallSellPool.get());
				mCardsLayer.attachChild(ccard);
				ccard.setPosition(805, 8);
			}
		}
		
		// Walks backwards so remove(j) does not shift the entries still to be checked.
		for(int j = mAllCards.size() - 1; j>= 0 ; j--){
			Card card = mAllCards.get(j);
			//card is removed
			if(!cards.contains(card)){
				mAllCards.get(j).detachChildren();
				mAllCards.get(j).detachSelf();
				if(mAllCards.get(j).getCardBack()!=null){
					mAllCards.get(j).getCardBack().detachChildren();
				}
				mAllCards.remove(j);
			}
		}
		
		//pad with blankcard
		while(mAllCards.size() < 4){
			BlankCard blank = BlankCard.get(true);
			blank.setType(BlankCard.LONG);
			mCardsLayer.attachChild(blank);
			mAllCards.add(blank);
		}
		
		//remove redun blankcard
		while(mAllCards.size() > 4){
			List<Card> redun = mAllCards;
			if(redun.get(redun.size() - 1) instanceof BlankCard){
				redun.remove(redun.size() - 1).detachSelf();
			} else {
				break;
			}			
		}
		
		
		// The list is sorted by Player.sortCards in mode 3 before positions are given, so
		// on-screen order follows that sort and not the order cards were added.
		Player.sortCards(mAllCards, 3);
		//layout cards
		for(int i = 0; i < mAllCards.size(); i++ ) {
			Card card = mAllCards.get(i);
			card.setIsSmall(false);
			card.setPosition(8 + CARD_MARGIN * i, 8);
		}
	}
	
	@Override
	public boolean IsTexturesLoaded(){
			 // Readiness is judged only by whether GameSceneTextureMgr.mDragonWingTextures is on
			 // the hardware.
			 return GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	@Override
	public void setupScene() {
		swithToScene();		
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();
		attachEverything();
		
		updateGoods();
		updateCards();
		attachChild(mUILayer);
		updateCoinText();
		
		// The tab's "new" badge appears on stages 11, 21, 31 and so on ((stage - 1) % 10 == 0 and
		// stage above 10), and only while CCPrefs has not recorded it as checked.
		if((GameActivity.sCurrentStage - 1) % 10 == 0 && GameActivity.sCurrentStage > 10 && !CCPrefs.hasNewChecked(mGameActivity)) {
			CCPrefs.setNewChecked(mGameActivity, true);
			msLNew.setVisible(true);
			mGameActivity.mUnitSelectScene.mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mGameActivity.mUnitSelectScene.mmLNew);
		} else {
			msLNew.setVisible(false);
		}
		// Each showing starts on the buy tab with the goods layer scrolled back to its initial
		// position.
		updateTabs(0);
		mGoodsLayer.setPosition(mGoodsLayer.getInitialX(), mGoodsLayer.getInitialY());
		// While guide step 7 is shown, dragging is off, the layer scrolls to the first camp-1,
		// quality-0 card cheaper than the player's coins, and the guide arrow points at 35% of
		// that card's width.
		if(Guide.isConcerned() && Guide.showGuide(7)){
			mGoodsLayer.setEnableDrag(false);
			for(int i = 0;i<mAllGoods.length;i++){
				Card card = mAllGoods[i];
				if(card!=null&&card.getUnit()!=null&&card.getUnit().getCamp()==1&&card.getValue()<Player.getCoins()&&card.getUnit().getQuality()==0){
					this.setGoodsLayerPos(i);
					Guide.instance.sArrowV.setPosition(mGoodsLayer.getX()+card.getX()+card.getWidth()*0.35f, Guide.instance.sArrowV.getY());
					break;
				}
			}
		}
		else{
			mGoodsLayer.setEnableDrag(true);
		}
		mGameActivity.CheckAndHideAD();
		
		//stage
		msTRefreshTip.setText(AppContext.getString(R.string.shop_refresh_tip, (GameActivity.sCurrentStage - 1) / 10 * 10 + 10));
		msCrystalNumber.setNumberDirect(getRefreshCrystal());
		// A one-digit cost is shifted 8 px right of the number's initial position.
		if(getRefreshCrystal() < 10){
			msCrystalNumber.setPosition(msCrystalNumber.getInitialX() + 8, msCrystalNumber.getInitialY());
		} else {
			msCrystalNumber.setPosition(msCrystalNumber.getInitialX(), msCrystalNumber.getInitialY());
		}
		
		
	}

	private void updateCoinText() {
		mCoinBar.updateText();
	}
	
	@Override
	protected void attachEverything() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back handling runs on the update thread as mBackTask.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}

		return false;
	}

	private Runnable mBackTask = new Runnable(){

		@Override
		public void run() {
			
			// During the guide the dialog is closed and isInDlg cleared first, so the check below
			// always falls through to the unit select scene.
			if(Guide.isConcerned()){
				isInDlg = false;
				ComfirmDlg.close();
			}
			if (isInDlg) {
				isInDlg = false;
				ComfirmDlg.close();
			} else
				mGameActivity.mUnitSelectScene.setupScene();
		}
		
	};
	
	@Override
	public  void onSwitchOut(SmartScene scene){
		// Leaving for the unit select scene while the guide is at step 9 or earlier reloads the
		// guide's step.
		if(Guide.getCurrentStep()<=9){
			if(scene==AppContext.getActivity().mUnitSelectScene){
				Guide.reloadStep();
				
			}
		}
		
	};
	
	@Override
	public boolean onSwitchIn(SmartScene scene) {
		// The guide texture is in mTexturesAL only while the guide needs it for this scene, and
		// the list is updated before the base class handles the switch.
		if (Guide.shouldLoadTexture(this)) {
			this.mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
		} else {
			if(UICommonTextureMgr.getGuideTexture()!=null)
				this.mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		}
		return super.onSwitchIn(scene);
	}
	
}
