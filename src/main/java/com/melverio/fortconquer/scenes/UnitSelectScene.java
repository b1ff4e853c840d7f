/*
 * Shows the player's cards in pages of eight, lets them pick cards into a row of slots, unlock
 * more slots for coins, and open the upgrade, evolve, market, status and coin store scenes. The
 * init and create overrides build textures, regions, sprites, attachments and touch areas, and
 * createUI must follow initTextureRegions because it reads the regions. setupUnitSelectScene
 * refreshes everything each visit and then starts a chain of discount posts at DST_PURCHASE. The
 * shared state is mAllCards (scaled display copies padded with blank cards), _page, and the
 * player's chosen-card list, which holds separate copies matched back by Card equality.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;
import android.opengl.GLES11;
import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.TapjoyHelper;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.component.Guide;
import com.melverio.fortconquer.kits.DiscountManager;
import com.melverio.fortconquer.kits.NumberSprite;
import com.melverio.fortconquer.layer.ComfirmDlg;
import com.melverio.fortconquer.layer.GiftPackageDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.units.BlankCard;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class UnitSelectScene extends SmartScene implements Scene.IOnSceneTouchListener {

	protected PlistTexture mUnitSelectTexture;
	protected PlistTexture mUnitSelectTextureMore;
    protected SpriteBackground mUnitSelectBg;

	/**
	 * Root layer that every UI sprite, button, slot and card layer is attached to.
	 */
	private SmartEntity msUILayer;

	/**
	 * Holds only the cards of the current page and handles swipe paging and tap selection.
	 */
	private SmartEntity msCardsLayer;
	/**
	 * Holds the chosen-card copies drawn over the slot row; attached after the slots so the cards
	 * draw on top of them.
	 */
	protected SmartEntity mUnitChosenLayer;

	private CoinBarEntity msCoinBar;

	
	/**
	 * Two tiles: tile 0 is an open slot and tile 1 a locked slot, as updateSlots sets them.
	 */
	private PlistComposedTextureRegion mrCardSlot;
	private ComposedAnimatedButton[] msCardSlot;
	
	
	private PlistTextureRegion mrBottomFrame;
	private Sprite msBottomFrame;
	
	private static final int POS_CARD_LAYER_X = 35;
	private static final int POS_CARD_LAYER_Y = 80;
	
	/**
	 * Chosen slot i sits at x = 238 + 75 * i, so slot 2 is at x = 388, all at y = 399.
	 */
	private static final int POS_CARD_CHOSEN_X_MG = 75;
	private static final int POS_CARD_CHOSEN_X = 238;
	private static final int POS_CARD_CHOSEN_Y = 399;
	
	/**
	 * Grid inside the cards layer: the card at page index k goes to x = 23 + (k % 4) * 100 and y =
	 * 5 + (k / 4) * 150, so k = 5 lands at (123, 155).
	 */
	private static final int POS_CARD_X = 23;
	private static final int POS_CARD_Y = 5;
	private static final int POS_CARD_X_MG = 100;
	private static final int POS_CARD_Y_MG = 150;
	

	private Sprite msIconCircle;
	
	private ComposedAnimatedButton msArrowL;
	private ComposedAnimatedButton msArrowR;
	private PlistComposedTextureRegion mrBtnArrow;
	
	
	public final static String SHOW_DISCOUNT_PIC_TIME = "discount.showTime";
	private Sprite  msDiscountPost;
	private Rectangle msPostBg;
	private BitmapTextureAtlas mtDiscount;
	private TextureRegion mrDiscount;
	
	private Font commonFont;
	private BitmapTextureAtlas commonFontTexture;
	
	private PlistTextureRegion mrLUnlock;
	private Sprite msLUnlock;
	
	private Sprite msLEvolve;
	private Sprite msLUpgrade;
	private Sprite msLNew;
	
	private Sprite msLMarket;
	
	private Sprite msLTitle;
	
	private Sprite msLStage;
	private NumberSprite msStageNumber;

	private Sprite msTipsNoChoose;
	
	/**
	 * Looping pulse for the "new" label; setupUnitSelectScene resets and reattaches it whenever
	 * the label is shown.
	 */
	public LoopEntityModifier mmLNew;
	
	private ChangeableText msTRscSpeed;

	private PlistComposedTextureRegion mrBtnGiftPackage;
	private ComposedAnimatedButton msBtnGiftPackage;	
	private PlistComposedTextureRegion mrBtnStart;
	private ComposedAnimatedButton msBtnStart;
	private PlistComposedTextureRegion mrBtnMarket;
	private ComposedAnimatedButton msBtnMarket;
	private PlistComposedTextureRegion mrBtnEvolve;
	private ComposedAnimatedButton msBtnEvolve;
	private PlistComposedTextureRegion mrBtnUpgrade;
	private ComposedAnimatedButton msBtnUpgrade;
	
	private PlistTextureRegion mrLEvolve;
	private PlistTextureRegion mrLTitle;
	private PlistTextureRegion mrLMarket;
	private PlistTextureRegion mrLUpgrade;
	private PlistTextureRegion mrTipChoose;
	
	private PlistTextureRegion mrIconCircle;
	
	/**
	 * Picks the entry of mGiftPackageItems that is bought when the gift dialog's first button is
	 * pressed.
	 */
	private int giftPackageType;
    private int dragonType;
    private String[] mGiftPackageItems = GameActivity.mGiftItems;
	
	public int getDragonType() {
		return dragonType;
	}
    
	private Runnable mTaskStart = new Runnable() {
		@Override
		public void run() {
			// Derives the world from the stage: up to 50 is 0, up to 100 is 1, up to 200 is 2,
			// anything higher is 3, so stage 150 gives world 2.
			GameActivity.sCurrentWorld = (GameActivity.sCurrentStage <= 50 ? 0
					: ((GameActivity.sCurrentStage <= 100) ? 1 : (GameActivity.sCurrentStage <=200 ? 2 : 3)));
			
			GameActivity.sSoundPlayer.pauseBGMusic();
			if (AppContext.getGameMode() == AppContext.GAME_MODE_STAGE) {
				GameActivity.mGameScene.startNextStage();
			} else {
				GameActivity.mArenaScene.startBattle();
			}
		}
	};
	
	/**
	 * Start button's task while no card is chosen: it flashes the "please choose" tip instead of
	 * starting.
	 */
	private Runnable mTaskStartNoChoose=new Runnable() {
		@Override
		public void run() {
			if (mmNoChooseTip==null) {
				// Fades in over 0.2 s, holds for 1.5 s, fades out over 0.8 s; later taps reset and
				// replay this same modifier instead of building a new one.
				mmNoChooseTip = new SequenceEntityModifier(new AlphaModifier(0.2f,0,1),
						new AlphaModifier(1.5f,1,1),new AlphaModifier(0.8f,1,0));
			}
			else {
				mmNoChooseTip.reset();
			}
			msTipsNoChoose.registerEntityModifier(mmNoChooseTip);
		}
	};
	
	/**
	 * Static tasks shared by the circle buttons; each one switches to another scene held by the
	 * activity.
	 */
	public static final Runnable mTaskEvolve = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mUnitEvolveScene.setupScene();
		}
	};
	public static final Runnable mTaskMarket = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mShopScene.setupScene();
		}
	};
	public static final Runnable mTaskUpgrade = new Runnable() {
		@Override
		public void run() {
			AppContext.getActivity().mUpgradeScene.setupScene();
		}
	};
	
	public final Runnable mGiftPackage = new Runnable() {
		@Override
		public void run() {
			 // Set first so the back key closes this dialog before anything else.
			 bIsShowGiftPackage = true;
            giftPackageType = CCPrefs.getGiftPackageType(mGameActivity);
            dragonType = CCPrefs.getDragonType(mGameActivity);
            // Gift type 2 with a stored dragon type of 0 is shown as dragon type 1.
            if (giftPackageType==2&&
            		dragonType==0) {
            	dragonType=1;
            }
            GiftPackageDlg.showDialog(UnitSelectScene.this, giftPackageType, dragonType, mGiftPackageCallback);
		}
	};
	
	private GiftPackageDlg.GiftCallBack mGiftPackageCallback = new GiftPackageDlg.GiftCallBack() {
		@Override
		public boolean onCall(int button) {
			// Only button 0 starts a purchase, using giftPackageType as the index into the item
			// list; every button closes the dialog by returning true.
			if (button == 0) {
				mGameActivity.requestPurchaseItem(mGiftPackageItems[giftPackageType],"0");
			}
			return true;
		}
	};
	
	/**
	 * Shows the gift button on any day of the year other than the stored one: with a stored day of
	 * 100, day 100 hides it, while day 101 or day 5 (after the year wraps) shows it.
	 */
	private void updateGiftPackageItem(){
		final int now = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		final int giftPackageTime = CCPrefs.getGiftPackageShowTime(mGameActivity);
		
		if (now < giftPackageTime || now - giftPackageTime >= 1) {
			updateGiftPackage(true);
		}else {
			updateGiftPackage(false);
	    }
	}
	
	/**
	 * Visibility and touch registration change together, so a hidden button cannot take taps.
	 */
	private void updateGiftPackage(boolean isCome){
		msBtnGiftPackage.setVisible(isCome);
		if (isCome) {
			registerTouchArea(msBtnGiftPackage);
		}else {
			unregisterTouchArea(msBtnGiftPackage);
		}
	}
	/**
	 * Unlock-slot dialog callback; bIsShowingDialog is cleared on every path so the back key stops
	 * treating the dialog as open.
	 */
	private ComfirmDlg.CallBack mTaskUnlock = new ComfirmDlg.CallBack() {
		
		@Override
		public boolean onCall(int button) {
			if (button == 0) {
				// changeCoins is asked to subtract the unlock price; when it reports failure the
				// dialog closes and the coin store opens, and false is returned after the dialog
				// has already been closed here.
				if (!Player.changeCoins(-(AppContext.getPlayer().getUnlockPackMoney()))) {
					ComfirmDlg.close();
					bIsShowingDialog = false;
					AppContext.getActivity().mCoinStoreScene.setupScene();
					return false;
				} else {
					AppContext.getPlayer().upgradeBagNumber();
					// Goes through the activity's scene reference so the slot tiles and the unlock
					// label move to the new bag size.
					AppContext.getActivity().mUnitSelectScene.updateSlots();
				}
			}
			bIsShowingDialog = false;
			return true;
		}
	};
	

	/**
	 * Both sprites are created lazily, so each may still be null; each leaves the scene and loses
	 * its touch area together.
	 */
	private void detachDiscountPost() {
		if (msDiscountPost != null) {
			msDiscountPost.detachSelf();
			unregisterTouchArea(msDiscountPost);
		}
		if (msPostBg != null) {
			msPostBg.detachSelf();
			unregisterTouchArea(msPostBg);
		}
	}

	// Moves on to the next discount type and shows its post, until all types are done.
	protected void nextPost() {
		// Advances one ordinal; the check below stops the chain once the index reaches
		// _DST_COUNT_.
		mPostIndex = DiscountManager.DiscountType.values()[mPostIndex.ordinal()+1];
		
		if (mPostIndex.ordinal() < DiscountManager.DiscountType._DST_COUNT_.ordinal()) {
			updateDiscountPost();
		}
	}


	/**
	 * Discount type whose post is currently shown or being checked; setupUnitSelectScene restarts
	 * it at DST_PURCHASE.
	 */
	private DiscountManager.DiscountType mPostIndex;
	private SequenceEntityModifier mmNoChooseTip;
	
	/**
	 * Shows the post of mPostIndex only if its discount is running, has a picture, has not been
	 * shown yet, and the guide has reached step 13; otherwise it moves straight on through
	 * nextPost, so one call can walk through several types until one is shown or the types run
	 * out.
	 */
	private void updateDiscountPost() {
		detachDiscountPost();

		DiscountManager discount = DiscountManager.getInstance(mPostIndex);
		if (discount.inDiscountTime() && discount.pic != null
				&& discount.isPostShowed() == false
				&& Guide.getCurrentStep() >= 13) {
			// The single 512x512 atlas is refilled with this discount's picture at its origin, and
			// the region is resized to the picture, so one sprite serves every post.
			mtDiscount.clearTextureAtlasSources();
			mtDiscount.addTextureAtlasSource(discount.pic, 0, 0);
			mrDiscount.setWidth(discount.pic.getWidth());
			mrDiscount.setHeight(discount.pic.getHeight());

			AppContext.loadTextures(mtDiscount);
			
			// Marked as shown at once, so later visits skip this post even if it is dismissed
			// without a tap.
			discount.setPostShowed();
			
			if (msDiscountPost == null) {
				// Centered on an 800x480 screen when first built: a 512-wide picture gives x = 400
				// - 256 = 144; later posts reuse this sprite and its position.
				msDiscountPost = new Sprite(400
						- discount.pic.getWidth() / 2, 240
						- discount.pic.getHeight() / 2, mrDiscount){

							float downX = 0;
							float downY = 0;
							@Override
							public boolean onAreaTouched(
									TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
									float pTouchAreaLocalY) {
								if (pSceneTouchEvent.isActionDown()) {
									downX = pSceneTouchEvent.getX();
									downY = pSceneTouchEvent.getY();
								} else if (pSceneTouchEvent.isActionUp()) {
									float upX = pSceneTouchEvent.getX();
									float upY = pSceneTouchEvent.getY();
									// The down and up points must both be in the close corner to
									// dismiss and go on to the next post; both outside it opens
									// the coin store or the offers and ends the chain for this
									// visit; a mixed gesture does nothing.
									if (contains(upX,upY)) {
										if (isClose(downX,downY) && isClose(upX,upY)) {
											GameActivity.sSoundPlayer.stopAllSounds();
											GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
											detachDiscountPost();
											nextPost();
										} 
										else if (!isClose(downX,downY) && !isClose(upX,upY)) {
											detachDiscountPost();
											if (mPostIndex == DiscountManager.DiscountType.DST_PURCHASE) {
												mGameActivity.mCoinStoreScene.setupScene();
											} else if (mPostIndex == DiscountManager.DiscountType.DST_FREE){
												TapjoyHelper.showOffers();
											} 
										}
									}
								} 
								return true;
							}
							
							// The close area is the top right corner of the post.
							private boolean isClose(float X, float Y) {
								// Close corner spans from 440 px right of the post's left edge to
								// its right edge and covers the top 60 px; for a 512-wide post at
								// x = 144 that is x between 584 and 656.
								return X > getX()+440 && X < getX() + getWidth() && Y >getY() 
										&& Y < getY()+60;
							}
				};
			}
			if (msPostBg == null) {
				// Full-screen 800x480 backdrop; a tap that starts and ends inside it dismisses the
				// current post and shows the next one.
				msPostBg = new Rectangle(0, 0, 800, 480) {
					
					float downX = 0;
					float downY = 0;
					
					@Override
					public boolean onAreaTouched(
							TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
						
						if (pSceneTouchEvent.isActionDown()) {
							downX = pSceneTouchEvent.getX();
							downY = pSceneTouchEvent.getY();
						} else if (pSceneTouchEvent.isActionUp()) {
							float upX = pSceneTouchEvent.getX();
							float upY = pSceneTouchEvent.getY();
							if (contains(upX, upY) && contains(downX,downY)) {
								GameActivity.sSoundPlayer.stopAllSounds();
								GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
								detachDiscountPost();
								nextPost();
							}
						}
						
						return true;
					}
						
				};
				msPostBg.setColor(0, 0, 0, 0.7f);
			}
			
			// Backdrop is attached and registered before the post, so the post draws above it and,
			// with the front-to-back traversal set in the constructor, is tested for touches
			// first.
			attachChild(msPostBg);
			registerTouchArea(msPostBg);
			
			attachChild(msDiscountPost);
			registerTouchArea(msDiscountPost);
			
		} else {
			nextPost();
		}
	}
	



	public UnitSelectScene(GameActivity activity) {
		super(activity);
		// Touch-area binding keeps the move and up events of a gesture with the area that took the
		// down, which the swipe and tap tracking below depend on.
		this.setOnAreaTouchTraversalFrontToBack();
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void initTextures() {
		
		// AppContext.getLocale() indexes three parallel name arrays, so it must be 0, 1 or 2.
		String[] imgInit = {"unit_select.png","unit_select_kr.png","unit_select_yn.png"};
		String[] imgPlst = {"unit_select.plist","unit_select_kr.plist","unit_select_yn.plist"};
		mUnitSelectTexture = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/unit_select/", imgInit[AppContext.getLocale()], imgPlst[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		String[] moreInit = {"gift.png","gift_kr.png","gift_yn.png"};
		String[] morePlst = {"gift.plist","gift_kr.plist","gift_yn.plist"};
		mUnitSelectTextureMore = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
				"gfx/unit_select/", moreInit[AppContext.getLocale()], morePlst[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		
		// Empty atlas that updateDiscountPost refills with each discount picture and loads on
		// demand.
		mtDiscount = new BitmapTextureAtlas(512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		
		// Textures this scene lists as its dependencies; onSwitchIn adds or removes the guide
		// texture from this list.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(mUnitSelectTexture);
		mTexturesAL.add(mUnitSelectTextureMore);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(ComfirmDlg.tDlg);
		mTexturesAL.add(GiftPackageDlg.tDlg);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
		
		this.commonFontTexture=new BitmapTextureAtlas(256,256,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.commonFont=new Font(commonFontTexture,AppContext.getTypeFace(2,false),20,true,Color.rgb(69, 227, 238));
	
		// The font atlas is loaded directly at init rather than through mTexturesAL.
		this.mGameActivity.getEngine().getTextureManager().loadTextures(commonFontTexture);
		this.mGameActivity.getEngine().getFontManager().loadFonts(commonFont);
	}

	@Override
	protected void initTextureRegions() {
		this.mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture, "blank_slot.png", "lock_slot.png");
		
		this.mrBottomFrame = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture,"bottom_frame.png");
		
		this.mrBtnUpgrade = UICommonTextureMgr.rBtnUpgrade.deepCopy();
		this.mrBtnEvolve = UICommonTextureMgr.rBtnEvolve.deepCopy();
		this.mrBtnMarket = UICommonTextureMgr.rBtnMarket.deepCopy();
		
		this.mrBtnStart = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture, "btn_start_up.png", "btn_start_down.png");
		this.mrBtnGiftPackage = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTextureMore, "gift_pack_up.png", "gift_pack_down.png");
		this.mrLEvolve = PlistTextureRegionFactory.createFromAsset(this.mUnitSelectTexture, "z_evolve.png");
		this.mrLTitle = PlistTextureRegionFactory.createFromAsset(this.mUnitSelectTexture, "z_select_troops.png");
		this.mrLMarket = PlistTextureRegionFactory.createFromAsset(this.mUnitSelectTexture, "z_market.png");
		this.mrLUpgrade = PlistTextureRegionFactory.createFromAsset(this.mUnitSelectTexture, "z_upgrade.png");	

		this.mrBtnArrow = PlistTextureRegionFactory.createComposedFromAsset(mUnitSelectTexture,"arrow.png", "arrow_down.png");
		
		this.mrIconCircle = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture,"icon_circle.png");		
		this.mrTipChoose = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture,"tips_please_choose.png");
		
		this.mrLUnlock = PlistTextureRegionFactory.createFromAsset(mUnitSelectTexture,"z_unlock.png");
		
		// Starts at 512x308 and is resized to each picture's size in updateDiscountPost.
		this.mrDiscount = new TextureRegion(mtDiscount, 0, 0,512,308);
		
	}

	
	
	@Override
	protected void createBGAndSprites() {
		this.setBackground(UICommonTextureMgr.sBackground);
		this.createUI();
	}

	private void createUI() {

		msUILayer = new SmartEntity(0, 0);
		mUnitChosenLayer = new SmartEntity(0, 0);
	
		this.msLTitle = new Sprite(120, 20, mrLTitle);

		this.msCoinBar = new CoinBarEntity(this, 2);

		// Slot count is the fixed maximum; updateSlots decides which of them are open or locked.
		this.msCardSlot = new ComposedAnimatedButton[Card.SELECTED_CARD_MAX];
		
		msTRscSpeed  =new ChangeableText(0,422,commonFont,"",20);
		
		for (int i = 0; i < this.msCardSlot.length; i++) {
			final int index = i;
			// Each slot gets its own copy of the region because updateSlots sets tile indexes per
			// slot.
			msCardSlot[i] = new ComposedAnimatedButton(POS_CARD_CHOSEN_X + POS_CARD_CHOSEN_X_MG
					* i, POS_CARD_CHOSEN_Y, mrCardSlot.deepCopy(), new Runnable(){

						@Override
						public void run() {
							// An open slot (tile 0) un-chooses the card at the same index, if
							// there is one; a locked slot opens the unlock dialog only when it is
							// the first locked one, so with a bag of 3 only slot 3 responds.
							if (msCardSlot[index].getCurrentTileIndex() == 0) {
								List<Card> chosenCardList = mGameActivity.mPlayer.getChosenCards();
								if (index < chosenCardList.size() && chosenCardList.get(index) != null) {
									onCardDechoose(chosenCardList.get(index));
								}
							} else if(index == mGameActivity.mPlayer.getBagNumber()) {
								bIsShowingDialog = true;
								ComfirmDlg.showDialog(UnitSelectScene.this, 0, null, mTaskUnlock);
							}
							
						}});
			msCardSlot[i].setEnableAnimated(false);
		}

		this.msBottomFrame = new Sprite(0,377, mrBottomFrame);

		msCardsLayer = new SmartEntity(POS_CARD_LAYER_X, POS_CARD_LAYER_Y) {
			int roll = 0;
			float prevX;

			float grabX;
			float grabY;

			float curY;
			float curX;

			// Touches are detected on a fixed 430x300 box at the layer's position, not on the
			// bounds of its children.
			Rectangle toucheDetectArea = new Rectangle(getX(), getY(), 430, 300);

			@Override
			public boolean contains(float pX, float pY) {
				return toucheDetectArea.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				this.curY = pSceneTouchEvent.getY();
				this.curX = pSceneTouchEvent.getX();
				if (pSceneTouchEvent.isActionDown()) {
					prevX = curX;

					grabX = curX;
					grabY = curY;
					roll = 0;
				} else if (pSceneTouchEvent.isActionMove()) {
					// A horizontal swipe turns the page once per gesture.
					if (contains(this.curX, this.curY)) {
						// A move more than 50 px from prevX sets roll to the sign of prevX - curX,
						// so dragging left from 300 to 240 gives roll +1 (next page); roll stays
						// set until the up event, so one gesture turns at most one page.
						if (roll == 0 && Math.abs(curX - prevX) > 50) {
							roll = (int) Math.signum(prevX - curX);

							updateCards(roll);

							prevX = curX;
						}
					} else {
						// Outside the box prevX follows the finger, so the 50 px is measured again
						// from where it re-enters.
						prevX = curX;
					}
				} else if (pSceneTouchEvent.isActionUp() 
						) {
					// A gesture that did not turn the page is a tap: the card picked is the first
					// on the page whose bounds hold both the down and the up point.
					if (roll == 0) {
						
						int index = _page * NUM_PER_PAGE;
						// Upper bound is the smaller of the list size and the end of the current
						// page, (_page + 1) * 8.
						for (; index <(mAllCards.size() < (_page + 1)*NUM_PER_PAGE ?mAllCards.size():(_page + 1)*NUM_PER_PAGE) ; ++index) {
							Card card = mAllCards.get((index));
							if (card.contains(grabX,grabY) && card.contains(curX, curY)) {
								UnitSelectScene.this.onChooseCard(card);
								break;
							}
						}
						
						// During guide step 1 the guide arrow moves horizontally over the first
						// card on the page not yet chosen; 0.61 is the scale these page cards use.
						if (Guide.getCurrentStep() == 1) {
							List<Card> chosenCards = UnitSelectScene.this.mGameActivity.mPlayer.getChosenCards(); 
							int indexOfVacant  = _page * NUM_PER_PAGE;
							for (; indexOfVacant <(mAllCards.size() < (_page + 1)*NUM_PER_PAGE ?mAllCards.size():(_page + 1)*NUM_PER_PAGE); ++indexOfVacant) {
								Card card = mAllCards.get(indexOfVacant);
								if (!chosenCards.contains(card)) {
									float xx = getX() + card.getX() + (card.getWidth() * 0.61f - Guide.instance.sArrowV.getWidth()) / 2;
									float yy = Guide.instance.sArrowV.getY();
									Guide.instance.sArrowV.setPosition(xx, yy);
									break;
								}
							}
						}
					}

					roll = 0;
				}
				return true;
			}

		};

		this.msIconCircle = new Sprite(545,150, this.mrIconCircle);
		
		this.msLStage = new Sprite(4,393,UICommonTextureMgr.rLStage);		
		this.msStageNumber=new NumberSprite(5, 425, UICommonTextureMgr.rNStage, 4, true);
		
		this.createBtns();

		// Upgrade and evolve labels are centered 2 px below their buttons, the market label 5 px
		// above its button.
		this.msLUpgrade = new Sprite(msBtnUpgrade.getX() + (msBtnUpgrade.getWidth() - this.mrLUpgrade.getWidth()) / 2, 
				msBtnUpgrade.getY() + msBtnUpgrade.getHeight() + 2, this.mrLUpgrade);
		
		this.msLMarket = new Sprite(msBtnMarket.getX() +  (msBtnMarket.getWidth() - this.mrLMarket.getWidth()) / 2 -2, 
				msBtnMarket.getY() - 5 - this.mrLMarket.getHeight(), this.mrLMarket);
		
		this.msLEvolve = new Sprite(msBtnEvolve.getX()  + (msBtnEvolve.getWidth() - this.mrLEvolve.getWidth()) / 2
				, msBtnEvolve.getY() + msBtnEvolve.getHeight() + 2, this.mrLEvolve);
		

		this.msTipsNoChoose = new Sprite(100+160,420,mrTipChoose);
		
		this.msLNew = new Sprite(msBtnMarket.getX()+65, msBtnMarket.getY(), UICommonTextureMgr.rLNew);
		this.msLNew.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_DST_ALPHA);

		
		// Positions are relative to the slot it gets attached to: centered horizontally and 5 px
		// above the tile's bottom.
		this.msLUnlock = new Sprite((mrCardSlot.getTileWidth() - mrLUnlock.getWidth())/2,
				mrCardSlot.getTileHeight() - mrLUnlock.getHeight()-5,mrLUnlock);
		
		// Alpha rises from 0.3 to 1 over 0.5 s, holds for 0.3 s, falls back over 0.5 s, and
		// repeats.
		mmLNew = new LoopEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.5f, 0.3f, 1f),
				new AlphaModifier(0.3f,1f, 1f),
				new AlphaModifier(0.5f,1f, 0.3f)));
		
		
	}

	// Upgrade, evolve and market buttons are placed around the icon circle.
	private void createBtns() {
		// Needs msIconCircle already built, which createUI guarantees by building it first. The
		// upgrade button is centered at 30 degrees below the right of the circle's middle, at (cx
		// + r * cos30, cy + r / 2); evolve mirrors it on the left at the same y; market sits above
		// the middle at r * sqrt(3) / 2.5. With r = 100 that puts upgrade at (cx + 86.6, cy + 50)
		// and market at (cx, cy - 69.3).
		double cos30 = Math.sqrt(3) / 2;

		float cicleMiddleX = msIconCircle.getX() + msIconCircle.getWidth() / 2;
		float cicleMiddleY = msIconCircle.getY() + msIconCircle.getHeight() / 2;
		float cicleRadius = msIconCircle.getWidth() / 2;

		
		this.msBtnUpgrade = new ComposedAnimatedButton((float) (cicleMiddleX + cicleRadius
				* cos30 - mrBtnUpgrade.getTileWidth() / 2), cicleMiddleY
				+ cicleRadius / 2 - mrBtnUpgrade.getTileHeight() / 2,
				mrBtnUpgrade, mTaskUpgrade);


		this.msBtnEvolve = new ComposedAnimatedButton((float) (cicleMiddleX - cicleRadius
				* cos30 -  mrBtnEvolve.getTileWidth()/2), msBtnUpgrade.getY(),
				mrBtnEvolve, mTaskEvolve);

		this.msBtnMarket = new ComposedAnimatedButton(cicleMiddleX
				-  mrBtnMarket.getTileWidth()/2, (float) (cicleMiddleY
				- (cicleRadius * Math.sqrt(3) / 2.5) - mrBtnMarket.getTileHeight()/2)
				, mrBtnMarket, mTaskMarket);
		
		this.msBtnUpgrade.setScaleY(AppContext.getScaleYMakeup());
		this.msBtnEvolve.setScaleY(AppContext.getScaleYMakeup());
		this.msBtnMarket.setScaleY(AppContext.getScaleYMakeup());

		this.msBtnStart = new ComposedAnimatedButton(696, 401, mrBtnStart, mTaskStart);
		
		this.msBtnGiftPackage = new ComposedAnimatedButton(40, 0, mrBtnGiftPackage, mGiftPackage);
		
		this.msArrowL = new ComposedAnimatedButton(15, 205, mrBtnArrow,
				new Runnable() {
					@Override
					public void run() {
						updateCards(-1);
					}
				}) {
					@Override
					public boolean contains(float pX, float pY) {
						// Hit box is widened by 10 px on every side of the arrow.
						return pX > this.getX() -10 && pX < this.getX() + this.getWidth() + 10
								&& pY > this.getY() - 10 && pY < this.getY() + this.getHeight() + 10;
					}
				};

		this.msArrowL.setFlippedHorizontal(true);

		// Right arrow uses its own copy of the arrow region; the left one is flipped to point the
		// other way.
		this.msArrowR = new ComposedAnimatedButton(475, msArrowL.getY(), mrBtnArrow.deepCopy(), new Runnable() {
					@Override
					public void run() {
						updateCards(1);
					}

				}) {
					@Override
					public boolean contains(float pX, float pY) {
						return pX > this.getX() - 10 && pX < this.getX() + this.getWidth() + 10
								&& pY > this.getY() - 10 && pY < this.getY() + this.getHeight() + 10;
					}
				};

	}

	@Override
	protected void attachEverything() {
		// Attach order is draw order; later children draw over earlier ones.
		this.attachChild(msUILayer);

		msUILayer.attachChild(msCoinBar);

		msUILayer.attachChild(msCardsLayer);
		msUILayer.attachChild(msLTitle);

		msUILayer.attachChild(msBottomFrame);

		msUILayer.attachChild(msIconCircle);

		msUILayer.attachChild(msBtnMarket);
		msUILayer.attachChild(msLMarket);
		
		msUILayer.attachChild(msBtnEvolve);
		msUILayer.attachChild(msLEvolve);
		
		msUILayer.attachChild(msLUpgrade);
		msUILayer.attachChild(msBtnUpgrade);
		msUILayer.attachChild(msBtnStart);
		
		msUILayer.attachChild(msBtnGiftPackage);

		for (int i = 0; i < this.msCardSlot.length; i++) {
			msUILayer.attachChild(msCardSlot[i]);
		}

		msUILayer.attachChild(mUnitChosenLayer);

		msUILayer.attachChild(msArrowL);
		msUILayer.attachChild(msArrowR);

		
		msUILayer.attachChild(msLStage);
		msUILayer.attachChild(msStageNumber);
		
		msUILayer.attachChild(msTipsNoChoose);
		msUILayer.attachChild(msTRscSpeed);
		msUILayer.attachChild(msLNew);
		msTipsNoChoose.setBlendFunction(GLES11.GL_SRC_ALPHA, GLES11.GL_DST_ALPHA);
		// Starts fully transparent; only mTaskStartNoChoose fades it in.
		msTipsNoChoose.setAlpha(0);
		
	}

	@Override
	protected void registerTouchAreas() {
		registerTouchArea(msArrowL);
		registerTouchArea(msArrowR);
		
		registerTouchArea(msBtnEvolve);
		registerTouchArea(msBtnUpgrade);
		registerTouchArea(msBtnMarket);
		registerTouchArea(msBtnStart);
		// Registered here, but updateGiftPackageItem may unregister it again in each setup.
		registerTouchArea(msBtnGiftPackage);
		
		registerTouchArea(msCardsLayer);

		for (int i = 0; i < this.msCardSlot.length; i++) {
			registerTouchArea(msCardSlot[i]);
		}
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Also waits for the dragon wing textures owned by GameSceneTextureMgr.
		return mUnitSelectTexture != null && mUnitSelectTexture.isLoadedToHardware()
				&& GameSceneTextureMgr.mDragonWingTextures.isLoadedToHardware();
	}

	private int _page = 0;
	private static final int CARD_NUM_PER_ROW = 4;
	private static final int NUM_PER_PAGE = CARD_NUM_PER_ROW * 2;

	/**
	 * Display copies of the player's cards at 0.61 scale plus pooled blank cards, padded to a
	 * whole number of pages.
	 */
	private List<Card> mAllCards = new ArrayList<Card>();

	/**
	 * Rebuilds the page from the player's cards and moves roll pages, clamped at both ends. New
	 * cards are added as copies and matched by Card equality, since the list never holds the
	 * player's own objects. Blank cards always go back to the pool and are added again after
	 * sorting, and cards the player no longer owns give their gray cover back to the pool.
	 */
	public void updateCards(int roll) {
		msCardsLayer.detachChildren();

		List<Card> cardList =  mGameActivity.mPlayer.getAllCards();
		for (int i = 0; i < cardList.size(); ++i) {
			Card card = cardList.get(i);
			if (!mAllCards.contains(card)) {
				card = card.deepCopyWithoutScale();
				card.setIsSmall(false);
				card.setScale(0.61f);
				mAllCards.add(card);
			}
		}
		for (int i = mAllCards.size() - 1; i >=0; --i) {
			if (mAllCards.get(i) instanceof BlankCard) {
				BlankCard bc = (BlankCard)mAllCards.remove(i);
				bc.detachSelf();
				BlankCard.POOL.put(bc);
			}else if (!cardList.contains(mAllCards.get(i))) {
				Card card = mAllCards.remove(i);
				card.detachSelf();
				card.detachChildren();
				
				if (card.getCardFront() != null) {
					UICommonTextureMgr.spGrayCoverPool.put((Rectangle)card.getCardFront());
				}
			} 
		}
		Player.sortCards(mAllCards,CARD_NUM_PER_ROW);
		
		// Fill the last page with blank cards.
		while ((mAllCards.size() % NUM_PER_PAGE) != 0) {
			BlankCard card = BlankCard.get();
			card.setScale(0.61f);
			card.setType(BlankCard.SHORT);
			mAllCards.add(card);
		}
		
		// 13 cards are padded to 16, giving maxPage = 15 / 8 = 1.
		int maxPage = (mAllCards.size() - 1) / NUM_PER_PAGE;
		if (maxPage < 0) {
			maxPage = 0;
		}
		_page += roll;
		
		if (_page < 0) _page = 0;
		if (_page > maxPage) _page = maxPage;
		
		for (int i = _page * NUM_PER_PAGE; i < (mAllCards.size() < (_page + 1)*NUM_PER_PAGE ?mAllCards.size():(_page + 1)*NUM_PER_PAGE); ++i) {
			int indexInPage = i - _page * NUM_PER_PAGE;
			
			Card card = mAllCards.get(i);
			int x =indexInPage % CARD_NUM_PER_ROW * POS_CARD_X_MG;
			int y = indexInPage / CARD_NUM_PER_ROW * POS_CARD_Y_MG;
		
			card.setPosition(POS_CARD_X + x, POS_CARD_Y + y);
		
			msCardsLayer.attachChild(card);
			updateCardCover(card);
		}

		// Each arrow is hidden on the page at its end; a single page hides both.
		if (_page == 0) {
			this.msArrowL.setVisible(false);
		} else {
			this.msArrowL.setVisible(true);
		}

		if (_page == maxPage ) {
			this.msArrowR.setVisible(false);
		} else {
			this.msArrowR.setVisible(true);
		}
	
		
	}

	/**
	 * Adds a gray cover from the pool only if the card has none yet and an equal card is in the
	 * chosen list.
	 */
	private void updateCardCover(Card card) {
		if(card.getCardFront() == null) {
			List<Card> chosenCardList = mGameActivity.mPlayer.getChosenCards();
			if (chosenCardList.contains(card)) {
					Rectangle cover = UICommonTextureMgr.spGrayCoverPool.get();
					card.setCardFront(cover);
					cover.setPosition(5,5);
					cover.setSize(card.getWidthScaled()- 10, card.getHeightScaled() - 10);
					
					card.updateView();
			}
		}
	}
	
	/**
	 * Nothing happens once the chosen list reaches the bag number. Otherwise the page card gets a
	 * cover, and if it is not chosen yet a copy is added to the chosen list, which
	 * updateChosenCards lays out over the slots.
	 */
	private void onChooseCard(Card card){
		
		List<Card> chosenCardList = mGameActivity.mPlayer.getChosenCards();

		if(card.getCardFront() == null
				&& chosenCardList.size() < mGameActivity.mPlayer.getBagNumber()){
				Rectangle cover = UICommonTextureMgr.spGrayCoverPool.get();
				card.setCardFront(cover);
				cover.setPosition(5,5);
				cover.setSize(card.getWidthScaled()- 10, card.getHeightScaled() - 10);
				
				card.updateView();
		}
		
		if (!chosenCardList.contains(card) && chosenCardList.size() < mGameActivity.mPlayer.getBagNumber()) {
			GameActivity.sSoundPlayer.stopAllSounds();
			GameActivity.sSoundPlayer.playSound(SoundPlayer.SELECTED);
			
			chosenCardList.add(card.deepCopyWithoutScale());
			updateChosenCards();
			// Finds the cover already set above, so this call makes no further change here.
			updateCardCover(card);
			
		} 
		
	}
	
	/**
	 * Slots below the bag number get one frame on tile 0 (open); the rest get two frames on tile 1
	 * (locked). The single unlock label is detached first and then attached to the first locked
	 * slot only, so with a bag of 3 it sits on slot 3.
	 */
	public void updateSlots(){
		msLUnlock.detachSelf();
		for (int i = 0; i < msCardSlot.length; i++) {
			if (i < mGameActivity.mPlayer.getBagNumber()) {
				msCardSlot[i].setFrameCount(1);
				msCardSlot[i].setCurrentTileIndex(0);
			}else {
				msCardSlot[i].setFrameCount(2);
				if (!msLUnlock.hasParent()) {
					msCardSlot[i].attachChild(msLUnlock);
				}
				msCardSlot[i].setCurrentTileIndex(1);
			}
		}
	}
	
	/**
	 * Lays out chosen copies left to right at 0.84 scale; each is detached before being attached,
	 * so it ends up in the chosen layer exactly once.
	 */
	private void updateChosenCards() {
		List<Card> chosenCardList = mGameActivity.mPlayer.getChosenCards();

		for (int i = 0; i < chosenCardList.size(); i++) {
			Card card = chosenCardList.get(i);
			card.setPosition(POS_CARD_CHOSEN_X + POS_CARD_CHOSEN_X_MG * i, POS_CARD_CHOSEN_Y);
			card.setIsSmall(true);
			card.setScale(0.84f);
			
			card.detachSelf();
			card.reset();
			
			mUnitChosenLayer.attachChild(card);
		}
		
		// With any card chosen the start button is enabled and starts the battle; with none it
		// shows tile 1 and only flashes the choose tip.
		if(chosenCardList.size() > 0){
			msBtnStart.setEnableAnimated(true);
			msBtnStart.setCurrentTileIndex(0);
			msBtnStart.setClickTask(mTaskStart);
			
			// Guide step 2 is requested when exactly three cards are chosen.
			if (chosenCardList.size() == 3) {
				Guide.showGuide(2);
			}

		} else {
			msBtnStart.setEnableAnimated(false);
			msBtnStart.setClickTask(mTaskStartNoChoose);
			msBtnStart.setCurrentTileIndex(1);
		}
	}

	/**
	 * Set by the gift and unlock dialog code and read by onKeyDown to decide what the back key
	 * closes.
	 */
	public boolean bIsShowGiftPackage;
	public boolean bIsShowingDialog = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back closes the gift dialog first, then the confirm dialog, then the discount post
			// (showing the next one), and only otherwise goes to the status scene; each action is
			// posted to the engine's update thread.
			if (bIsShowGiftPackage) {
				mGameActivity.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						bIsShowGiftPackage = false;
						GiftPackageDlg.close();
					}
				});
			} else if (bIsShowingDialog) {
				mGameActivity.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						bIsShowingDialog = false;
						ComfirmDlg.close();
					}
				});
				
			} else if (msDiscountPost != null && msDiscountPost.hasParent()) {
				mGameActivity.runOnUpdateThread(new Runnable() {
						
					@Override
					public void run() {
						detachDiscountPost();
						nextPost();
					}
				});
			} else {
				mGameActivity.runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						GameActivity.mStatusScene.setupScene();				
					}
				});
			}

			return true;
		}
		return false;
	}

	@Override
	protected void registerHandlers() {
		this.setOnSceneTouchListener(this);
	}

	@Override
	public void setupScene() {
		setupUnitSelectScene();
	}

	public void setupUnitSelectScene() {
		// Order matters: the page is built before updateChosenCards, and the discount chain starts
		// last, so its posts are attached above everything else.
		swithToScene();
		
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		
		GameActivity.sSoundPlayer.playBGMusic();
		
		updateCards(0);
		updateSlots();
		updateCoinText();
		
		updateGiftPackageItem();
		
		msStageNumber.setNumberDirect(mGameActivity.mStageData.mStage);
		// Shifts left 8 px per extra digit: stages 1 to 9 sit at x = 25, 10 to 99 at 17, 100 to
		// 999 at 9; log10 needs a stage above 0.
		msStageNumber.setPosition(25-(int)Math.log10(mGameActivity.mStageData.mStage)*8, 425);
		GameActivity.mGameScene.updateRscLv();
		msUILayer.attachChild(GameActivity.mGameScene.mRscLvText);
		msTRscSpeed.setText(AppContext.getString(R.string.select_stope_speed, AppContext.getPlayer().getMineralsPerMin()));
		// Right-aligns the speed text at x = 217.
		msTRscSpeed.setPosition(217-msTRscSpeed.getWidth(), msTRscSpeed.getY());
		// The "new" label pulses on stages 21, 31, 41 and so on, until CCPrefs records it as
		// checked.
		if((GameActivity.sCurrentStage-1)%10==0 && GameActivity.sCurrentStage>10 && !CCPrefs.hasNewChecked(mGameActivity)){
			msLNew.setVisible(true);
			mmLNew.reset();
			msLNew.clearEntityModifiers();
			msLNew.registerEntityModifier(mmLNew);
		}
		else msLNew.setVisible(false);
		
		mGameActivity.CheckAndHideAD();
		if(Guide.isConcerned()){
			// Tries guide steps 1, 6 and 9 in turn and stops at the first one that shows.
			if(!Guide.showGuide(1))
				if(!Guide.showGuide(6))
					Guide.showGuide(9); 
		}
		updateChosenCards();			

		if (GameActivity.mGameScene.mEnemy != null) {
			GameActivity.mGameScene.mEnemy = null;
		}
		
		GameActivity.mGameScene.cleanBattleField();
		
		mPostIndex = DiscountManager.DiscountType.DST_PURCHASE;
		updateDiscountPost();
	}

	
	@Override
	public void afterSwitchIn(SmartScene fromScene) {
		// Sends the guide back to step 0 when its current step is below 1.
		if(Guide.getCurrentStep()<1 && Guide.getCurrentStep()<13){
			Guide.jump(0);
		}
	}

	public void updateCoinText() {
		msCoinBar.updateText();
	}

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
    	// On any touch down at guide step 13 the guide is hidden, unless the discount backdrop is
    	// on screen; the event is then dispatched as usual.
    	if (pSceneTouchEvent.isActionDown() ) {
    		if ((msPostBg == null || !msPostBg.hasParent()) && !Guide.isHide() && Guide.getCurrentStep() == 13) {
				Guide.hide();
    		}
    	}
        return super.onSceneTouchEvent(pSceneTouchEvent);
    }
    
    /**
     * Accepts either a chosen copy or a page card, since both lookups use Card equality. The page
     * card loses its gray cover to the pool, and the chosen copy leaves the chosen layer and list
     * before the rest are laid out again.
     */
    public void onCardDechoose(Card card) {
    	if (card == null) {
    		return;
    	}
    	
    	List<Card> chosenCardList = mGameActivity.mPlayer.getChosenCards();
		
		if (!chosenCardList.contains(card)) {
			return;
		}
		
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.SELECTED);
		
		Card chosenCard = chosenCardList.get(chosenCardList.indexOf(card));
		Card selectCard = mAllCards.get(mAllCards.indexOf(card));
		selectCard.detachChildren();
		if (selectCard.getCardFront() != null) {
			UICommonTextureMgr.spGrayCoverPool.put((Rectangle)selectCard.getCardFront());
		}
		
		selectCard.setCardFront(null);
		selectCard.updateView();
		
		chosenCard.detachSelf();
		chosenCardList.remove(chosenCard);
		
		updateChosenCards();
    }

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}
    
	/**
	 * Same positions as the private constants above, grouped for use outside this class.
	 */
	public interface POS {
		interface CARD_LAYER {
			int X = 35;
			int Y = 80;
		}
		
		interface CARDS_CHOSEN {
			int X_MG = 75;
			int X = 238;
			int Y = 399;
		}
		
		interface CARDS {
			int X = 23;
			int Y = 5;
			int X_MG = 100;
			int Y_MG = 150;
		}
	}
	
	public void closeGiftPackageDlg(){
		// Also hides the gift button, unlike the back key path, until the next setup checks the
		// day again.
		updateGiftPackage(false);
		bIsShowGiftPackage = false;
		GiftPackageDlg.close(); 
	}

	@Override
	public void onSwitchOut(SmartScene toScene) {
		if(AppContext.getPlayer() != null){
			// Saves the chosen cards on every exit from the scene.
			AppContext.getPlayer().saveChosenCard();
		}
		if (mtDiscount != null && mtDiscount.isLoadedToHardware()) {
			// Frees the discount atlas; updateDiscountPost loads it again when a post is shown.
			AppContext.unloadTextures(mtDiscount);
		}
		super.onSwitchOut(toScene);
	}

	@Override
	public boolean onSwitchIn(SmartScene fromScene) {
		if (Guide.shouldLoadTexture(this)) {
			mTexturesAL.add(UICommonTextureMgr.getGuideTexture());
			// Guide steps 11 and 12 are moved on to step 13 here.
			if (Guide.getCurrentStep()>=11 && Guide.getCurrentStep()<13) {
				Guide.jump(12);
				Guide.showGuide(13);
			}
			// At guide step 13 on stage 6 the status scene opens instead, and false is returned
			// without calling the parent's onSwitchIn.
			if (Guide.getCurrentStep()==13 && GameActivity.sCurrentStage==6) {
				GameActivity.mStatusScene.setupScene();
				return false;
			}
		} else if (UICommonTextureMgr.getGuideTexture() != null){
			mTexturesAL.remove(UICommonTextureMgr.getGuideTexture());
		} 
		
		return super.onSwitchIn(fromScene);
	}
    
}
