/*
 * Builds a store screen from GameActivity's store list, three packs to a row, each with an icon,
 * an amount, a discount bonus that stays hidden until a discount runs, and a buy button carrying
 * its price. A tap sends a purchase request for the plain or the discounted product. setupScene
 * switches the store in and refreshes the bonus texts and the coin bar each time it is shown.
 * onSwitchIn remembers which scene opened the store, and the back key reopens that scene on the
 * update thread. buyGiftPackage is the separate grant path for gift packages bought from unit
 * select, and it runs its changes on the update thread.
 */
package com.melverio.fortconquer.scenes;

import android.view.KeyEvent;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.TapjoyHelper;
import com.melverio.fortconquer.UMengHelper;
import com.melverio.fortconquer.component.CoinBarEntity;
import com.melverio.fortconquer.kits.DiscountManager;
import com.melverio.fortconquer.kits.DiscountManager.DiscountType;
import com.melverio.fortconquer.layer.GameDlg;
import com.melverio.fortconquer.layer.GiftPackageDlg;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;

import java.util.ArrayList;
import java.util.Calendar;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * The store of the six Google Play packs of GameActivity (three of coins, three of crystals), and
 * the way to Tapjoy's free crystals. A buy only asks the store; GameActivity.storeBuyCoin grants
 * the pack when the purchase completes. Back returns to the scene that opened the store.
 */
public class CoinStoreScene extends ButtonSupportScene {

	/**
	 * Price of each pack, indexed like GameActivity.mStoreItems (placeholder amounts).
	 */
	public static final double[] PRICE = { 0.99, 3.99, 19.99, 0.99, 3.99, 19.99 };

	/**
	 * Opens Tapjoy's offer wall, where crystals are earned for free.
	 */
	public static final Runnable sTaskShowTapjoyOffers = new Runnable() {
		@Override
		public void run() {
			// Sounds still playing are stopped first, so the click is not mixed with them.
			GameActivity.sSoundPlayer.stopAllSounds();
			GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
			TapjoyHelper.showOffers();
		}
	};

	// Three packs to a row, coins on the upper row and crystals on the lower one.
	private static final int ITEM_X = 40;
	private static final int ITEM_Y = 90;
	/**
	 * Column and row spacing; slot i goes to column i % 3 and row i / 3.
	 */
	private static final int ITEM_X_MG = 250;
	private static final int ITEM_Y_MG = 170;

	private PlistComposedTextureRegion rBtnBuy;
	private PlistComposedTextureRegion rFreeCrystals;

	/**
	 * Shows the coin and crystal totals, and setupScene refreshes it on each entry.
	 */
	private CoinBarEntity sTopBar;

	private Sprite[] sIcons;
	private ChangeableText[] sTAmounts;
	private ChangeableText[] sTBonuses;
	private ComposedAnimatedButton[] sBtnBuys;
	private ChangeableText[] sTPrices;
	private ComposedAnimatedButton sBtnFreeCrystals;

	/**
	 * The scene that opened the store, where Back goes.
	 */
	private SmartScene mFromScene;

	public CoinStoreScene(GameActivity activity) {
		super(activity);
		// With binding, a touch that went down on a button keeps going to that button through its
		// moves and its up, even after it leaves the button's bounds.
		this.setTouchAreaBindingEnabled(true);
		this.setOnSceneTouchListenerBindingEnabled(true);
	}

	@Override
	protected void initTextures() {
		// Buy buttons come from the game dialog atlas, icons and the bar from the common one.
		mTexturesAL = new ArrayList<>();
		mTexturesAL.add(GameDlg.tGameDlg);
		mTexturesAL.add(UICommonTextureMgr.tUICommon);
		mTexturesAL.add(UICommonTextureMgr.tBackground);
	}

	@Override
	protected void initTextureRegions() {
		rBtnBuy = PlistTextureRegionFactory.createComposedFromAsset(
				GameDlg.tGameDlg, "btn_up.png", "btn_down.png");
		// Copied so that this button's pressed tile is not shared with other users of the common
		// region.
		rFreeCrystals = UICommonTextureMgr.rFreeCrystals.deepCopy();
	}

	@Override
	protected void createBGAndSprites() {
		sTopBar = new CoinBarEntity(this, 0);

		// Every per-pack array takes its size from the store list; mIsCoins, mStoreCoins and PRICE
		// are read with the same index, so they must be at least this long.
		int count = GameActivity.mStoreItems.length;
		sIcons = new Sprite[count];
		sTAmounts = new ChangeableText[count];
		sTBonuses = new ChangeableText[count];
		sBtnBuys = new ComposedAnimatedButton[count];
		sTPrices = new ChangeableText[count];

		for (int i = 0; i < count; i++) {
			// A final copy of i for the button's Runnable, which runs only when the button is
			// tapped.
			final int index = i;
			// Worked example: pack 4 is in column 4 % 3 = 1 and row 4 / 3 = 1, so x = 40 + 250 =
			// 290 and y = 90 + 170 = 260.
			float x = ITEM_X + (i % 3) * ITEM_X_MG;
			float y = ITEM_Y + (i / 3) * ITEM_Y_MG;

			sIcons[i] = new Sprite(x, y, GameActivity.mIsCoins[i] ? UICommonTextureMgr.rIconCoin
					: UICommonTextureMgr.rIconCrystal);
			// The amount sits 8 px to the right of the icon; the last argument caps the text at 10
			// characters.
			sTAmounts[i] = new ChangeableText(x + sIcons[i].getWidth() + 8, y,
					UICommonTextureMgr.fTotalCoin,
					String.valueOf(GameActivity.mStoreCoins[i]), 10);
			// The bonus of a purchase discount, shown only while the discount runs.
			sTBonuses[i] = new ChangeableText(x, y + sTAmounts[i].getHeight() + 8,
					UICommonTextureMgr.fTotalCoin, "", 6);
			sTBonuses[i].setColor(1, 0.85f, 0);

			// Each button gets its own copy of the region, so that pressing one leaves the
			// others up.
			sBtnBuys[i] = new ComposedAnimatedButton(x, y + 70, rBtnBuy.deepCopy(),
					new Runnable() {
						@Override
						public void run() {
							buy(index);
						}
					});
			// Created at 0,0 because its size must be known before it can be centred; the position
			// is local to the button, since attachEverything attaches the price to the button.
			sTPrices[i] = new ChangeableText(0, 0, UICommonTextureMgr.fTotalCoin, "$"
					+ PRICE[i], 10);
			sTPrices[i].setPosition((sBtnBuys[i].getWidth() - sTPrices[i].getWidth()) / 2,
					(sBtnBuys[i].getHeight() - sTPrices[i].getHeight()) / 2);
		}

		// Fixed at the lower left of the screen; it uses the copied common region and the shared
		// Tapjoy task.
		sBtnFreeCrystals = new ComposedAnimatedButton(17, 418, rFreeCrystals,
				sTaskShowTapjoyOffers);
	}

	@Override
	protected void attachEverything() {
		this.setBackground(UICommonTextureMgr.sBackground);

		this.attachChild(sTopBar);

		// The buy button array sets the loop count, and all the per-pack arrays have that same
		// length.
		for (int i = 0; i < sBtnBuys.length; i++) {
			this.attachChild(sIcons[i]);
			this.attachChild(sTAmounts[i]);
			this.attachChild(sTBonuses[i]);
			this.attachChild(sBtnBuys[i]);
			sBtnBuys[i].attachChild(sTPrices[i]);
		}

		this.attachChild(sBtnFreeCrystals);
	}

	@Override
	protected void registerTouchAreas() {
		// Only the buttons take touches; icons and texts are never registered.
		for (int i = 0; i < sBtnBuys.length; i++) {
			this.registerTouchArea(sBtnBuys[i]);
		}
		this.registerTouchArea(sBtnFreeCrystals);
	}

	/**
	 * Asks the store for pack index. During a purchase discount the discounted product is asked
	 * for, with the bonus percent as extra; storeBuyCoin adds that bonus to the pack.
	 */
	private void buy(int index) {
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(0);

		DiscountManager discount = DiscountManager.getInstance(DiscountType.DST_PURCHASE);
		// The discount is checked at tap time, so if it ends while the store is open, the next tap
		// asks for the plain product.
		if (discount.inDiscountTime()) {
			// mDiscountItems is read with the same index as mStoreItems; the bonus rate travels as
			// a string extra.
			mGameActivity.requestPurchaseItem(GameActivity.mDiscountItems[index],
					String.valueOf(discount.getDiscountRate()));
		} else {
			// An extra of "0" asks for the plain pack with no bonus.
			mGameActivity.requestPurchaseItem(GameActivity.mStoreItems[index], "0");
		}
	}

	/**
	 * Shows the discount bonus on every pack while a purchase discount runs.
	 */
	private void updateText() {
		DiscountManager discount = DiscountManager.getInstance(DiscountType.DST_PURCHASE);
		boolean inDiscount = discount.inDiscountTime();
		// The text is set even while hidden; visibility alone decides whether the bonus shows.
		for (int i = 0; i < sTBonuses.length; i++) {
			sTBonuses[i].setText("+" + discount.getDiscountRate() + "%");
			sTBonuses[i].setVisible(inDiscount);
		}
	}

	/**
	 * Grants a gift package bought from unit select (its product is one of
	 * GameActivity.mGiftItems), hides the gift button for the rest of the day and closes the gift
	 * dialog. The large package is the offered dragon; the small and middle ones are the coins
	 * and crystals of the first and second store packs. The purchase is tracked as a store pack's
	 * is, at the price of the pack of the same index, with the coins granted.
	 */
	public void buyGiftPackage(final String productId) {
		// -1 marks an unknown product; the loop does not stop at a match, so if a product is
		// listed twice, the last index wins.
		int type = -1;
		for (int i = 0; i < GameActivity.mGiftItems.length; i++) {
			if (GameActivity.mGiftItems[i].equals(productId)) {
				type = i;
			}
		}
		// A product that is not a gift item grants nothing and changes nothing.
		if (type < 0) {
			return;
		}

		final int giftType = type;
		// Purchases complete on the UI thread; cards and the dialog are changed on the update
		// thread.
		mGameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				UnitSelectScene unitSelect = mGameActivity.mUnitSelectScene;
				int coins = 0;
				// The gift index itself is compared with the package type constants.
				if (giftType == GiftPackageDlg.GIFTTYPE.LARGE) {
					mGameActivity.mPlayer.getAllCards().add(
							Card.genGiftPackageDragonCard(unitSelect.getDragonType()));
					mGameActivity.mPlayer.saveCardRecord();
				} else {
					// Coin pack 0 or 1, and the crystal pack three places on.
					coins = GameActivity.mStoreCoins[giftType];
					Player.changeCoins(coins);
					Player.changeCrystals(GameActivity.mStoreCoins[giftType + 3]);
				}
				// For the large package coins stays 0, so only the price and the product are
				// reported.
				UMengHelper.onPurcharse(mGameActivity, PRICE[giftType], productId, coins);

				GameActivity.sSoundPlayer.stopAllSounds();
				GameActivity.sSoundPlayer.playSound(1);

				// Only the day of the year is stored; that value is what keeps the gift button
				// hidden for the rest of the day.
				CCPrefs.setGiftPackageShowTime(mGameActivity,
						Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
				// The dialog closes first, and the card list is redrawn after it, so the new
				// dragon card is included.
				unitSelect.closeGiftPackageDlg();
				unitSelect.updateCards(0);
			}
		});
	}

	@Override
	public void setupScene() {
		// Runs on every entry, so the discount texts and the totals are current each time the
		// store is shown.
		swithToScene();
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		GameActivity.sSoundPlayer.playBGMusic();

		updateText();
		sTopBar.updateText();

		mGameActivity.CheckAndHideAD();
	}

	@Override
	public boolean onSwitchIn(SmartScene from) {
		// Shown again while current (from is this scene), the store keeps its caller.
		if (from != this) {
			mFromScene = from;
		}
		return super.onSwitchIn(from);
	}

	@Override
	public boolean IsTexturesLoaded() {
		// Ready once the game dialog atlas, which holds the buy buttons, is on the hardware; the
		// common atlases are not checked here.
		return GameDlg.tGameDlg != null && GameDlg.tGameDlg.isLoadedToHardware();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down of Back acts, so one press goes back once; the up is not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Runs on the update thread, where scenes are switched.
			mGameActivity.runOnUpdateThread(mBackTask);
			return true;
		}
		return false;
	}

	private final Runnable mBackTask = new Runnable() {
		@Override
		public void run() {
			// The caller's own setupScene switches it back in, and the store keeps no state of its
			// own for the return.
			mFromScene.setupScene();
		}
	};
}
