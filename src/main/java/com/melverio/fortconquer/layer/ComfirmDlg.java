/*
 * One static dialog, built by reinit after initTexture, is moved between scenes by showDialog.
 * showDialog detaches it, records the scene and the callback, lays out the text for the type, and
 * attaches it. Attaching registers the dialog as its scene's touch area. Detaching unregisters it
 * and resets the pressed button, the shown card and the callback, so each show starts clean. A
 * press on OK or Cancel is tracked until release, and the callback's answer decides whether the
 * dialog closes.
 */
package com.melverio.fortconquer.layer;

import android.graphics.Color;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.sounds.SoundPlayer;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.Player;
import com.melverio.fortconquer.units.TroopsCard;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * The shared confirm dialog: a question, its price, the card for a sale or purchase, and OK and
 * Cancel. The type decides the question and looks the price up itself:
 * 0 unlock a card slot (coins), 1 upgrade the mine (crystals), 2 upgrade the fort (coins),
 * 3 refill the arena stamina (crystals), 4 sell the card (coins earned), 5 buy the card (crystals
 * for a dragon, else coins; a TroopsCard is a pack of eight cards), 6 evolve the card (its value,
 * paid as a purchase is).
 * While shown it is a full-screen touch area of its scene and takes every touch that reaches it;
 * scenes that try their areas front to back therefore give it the first touch.
 */
public class ComfirmDlg extends Layer {

	/**
	 * button is 0 for OK and 1 for Cancel. Returning true closes the dialog; false keeps it open.
	 */
	public interface CallBack {
		boolean onCall(int button);
	}

	/**
	 * Cards shown in the dialog are drawn at half size so they fit on the panel's left side.
	 */
	private static final float CARD_SCALE = 0.5f;

	public static PlistTexture tDlg;
	private static BitmapTextureAtlas tFont;
	private static Font fText;

	/**
	 * Stays null until reinit; showDialog needs reinit to have run, while close does nothing
	 * before it.
	 */
	private static ComfirmDlg instance;

	private SmartScene mScene;
	private CallBack mCallBack;
	private Card mCard;

	private PlistTextureRegion rBg;
	private PlistComposedTextureRegion rBtnOk;
	private PlistComposedTextureRegion rBtnCancel;

	private Rectangle sGrayCover;
	private Sprite sBg;
	private ChangeableText sTQuestion;
	private ChangeableText sTPriceLabel;
	private ChangeableText sTPrice;
	private Sprite sIconCoin;
	private Sprite sIconCrystal;
	private ComposedAnimatedSprite sBtnOk;
	private ComposedAnimatedSprite sBtnCancel;
	private ComposedAnimatedSprite pressedBtn;

	private ComfirmDlg() {
		initRegion();
		initSprite();
		attachEverything();
	}

	/**
	 * Builds the dialog texture (not loaded here: the scenes list it) and loads the text font.
	 */
	public static void initTexture() {
		// The three arrays line up index by index and AppContext.getLocale() picks one pair from
		// them, so it must return 0, 1 or 2.
		String[] filelist = { "comfirm_dlg.png", "comfirm_dlg_kr.png",
				"comfirm_dlg_yn.png" };

		String[] plistlist = { "comfirm_dlg.plist", "comfirm_dlg_kr.plist",
				"comfirm_dlg_yn.plist" };

		tDlg = PlistTexture.getPlistTexture(AppContext.getActivity()
				.getAssets(), "gfx/game_common/",
				filelist[AppContext.getLocale()],
				plistlist[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		tFont = new BitmapTextureAtlas(256, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fText = new Font(tFont, AppContext.getTypeFace(2, false), 22, true,
				Color.WHITE);
		AppContext.loadTextures(tFont);
		AppContext.loadFonts(fText);
	}

	/**
	 * Builds the dialog. It needs initTexture() and UICommonTextureMgr.init() first.
	 */
	public static void reinit() {
		instance = new ComfirmDlg();
	}

	private void initRegion() {
		rBg = PlistTextureRegionFactory.createFromAsset(tDlg, "dlg_bg.png");
		rBtnOk = PlistTextureRegionFactory.createComposedFromAsset(tDlg,
				"btn_ok_up.png", "btn_ok_down.png");
		rBtnCancel = PlistTextureRegionFactory.createComposedFromAsset(tDlg,
				"btn_cancel_up.png", "btn_cancel_down.png");
	}

	private void initSprite() {
		// The gray cover is taken from the shared pool, and the dialog keeps it for its whole
		// life.
		sGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		// The cover reaches 20 px past each edge of the 800x480 screen.
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);
		sGrayCover.setAlpha(0.5f);

		// Centres the panel on the 800x480 screen: a 500x300 panel lands at 150, 90.
		sBg = new Sprite(400 - rBg.getWidth() / 2, 240 - rBg.getHeight() / 2, rBg);

		// OK and Cancel sit side by side, 20 px apart, 16 px above the panel's bottom edge.
		float btnY = sBg.getY() + sBg.getHeight() - rBtnOk.getTileHeight() - 16;
		// OK ends 10 px left of x 400 and Cancel starts 10 px right of it; with 120 px buttons, OK
		// spans 270 to 390 and Cancel starts at 410.
		sBtnOk = new ComposedAnimatedSprite(400 - 10 - rBtnOk.getTileWidth(), btnY, rBtnOk);
		sBtnCancel = new ComposedAnimatedSprite(400 + 10, btnY, rBtnCancel);

		// The question's y is fixed 24 px below the panel top; setType sets its x for each type
		// once the text width is known.
		sTQuestion = new ChangeableText(0, sBg.getY() + 24, fText, "", 40);
		sTPriceLabel = new ChangeableText(0, 0, fText, "", 20);
		sTPrice = new ChangeableText(0, 0, fText, "", 10);
		sIconCoin = new Sprite(0, 0, UICommonTextureMgr.rIconCoin);
		sIconCrystal = new Sprite(0, 0, UICommonTextureMgr.rIconCrystal);
	}

	private void attachEverything() {
		attachChild(sGrayCover);
		attachChild(sBg);
		attachChild(sTQuestion);
		attachChild(sTPriceLabel);
		attachChild(sIconCoin);
		attachChild(sIconCrystal);
		attachChild(sTPrice);
		attachChild(sBtnOk);
		attachChild(sBtnCancel);
	}

	/**
	 * Shows the dialog of the given type over pParent; card is the card to sell, buy or evolve
	 * (types 4 to 6), a copy the dialog may keep, or null. cb hears the button pressed.
	 */
	public static void showDialog(SmartScene pParent, int type, Card card,
			CallBack cb) {
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		// Detaching first lets onDetached unregister from the old scene while mScene still
		// points to it.
		if (instance.hasParent()) {
			instance.detachSelf();
		}
		// mScene has to be set before attachChild, because onAttached registers the touch area on
		// mScene.
		instance.mScene = pParent;
		instance.mCallBack = cb;
		instance.setType(type, card);
		pParent.attachChild(instance);
	}

	/**
	 * Hides the dialog; nothing happens when it is not shown.
	 */
	public static void close() {
		if (instance != null && instance.hasParent()) {
			instance.detachSelf();
		}
	}

	private void setType(int type, Card card) {
		int question;
		int labelId = R.string.confirm_cost;
		int price;
		boolean crystal = false;

		switch (type) {
		case 0:
			question = R.string.confirm_unlock_slot;
			// Prices are read from the player each time the dialog is shown, so the dialog always
			// shows the current cost.
			price = AppContext.getPlayer().getUnlockPackMoney();
			break;
		case 1:
			question = R.string.confirm_upgrade_mine;
			price = AppContext.getPlayer().getMineralsUpgradeMoney();
			crystal = true;
			break;
		case 2:
			question = R.string.confirm_upgrade_fort;
			price = AppContext.getPlayer().getFortUpgradeMoney();
			break;
		case 3:
			// Also remembers the amount that Player.payArenaCrystal() then spends.
			question = R.string.confirm_refill_stamina;
			price = Player.getArenaCrystalCost();
			crystal = true;
			break;
		// Types 4 to 6 call methods on card, so they need a card; types 0 to 3 never read it.
		case 4:
			question = R.string.confirm_sell_card;
			labelId = R.string.confirm_gain;
			price = card.getRecycleValue();
			break;
		case 6:
			question = R.string.confirm_evolve_card;
			price = card.getValue();
			crystal = card.useCrystalToBuy();
			break;
		// Every type not listed above, not only 5, ends up here and is treated as a purchase.
		default:
			// 5: buy the card
			question = (card instanceof TroopsCard) ? R.string.confirm_buy_pack
					: R.string.confirm_buy_card;
			price = card.getValue();
			crystal = card.useCrystalToBuy();
			break;
		}

		sTQuestion.setText(AppContext.getString(question));
		sTQuestion.setPosition(400 - sTQuestion.getWidth() / 2, sTQuestion.getY());

		if (mCard != null) {
			mCard.detachSelf();
		}
		// Only sales, purchases and evolves show the card; for types 0 to 3, a card that is passed
		// is ignored.
		mCard = (type >= 4) ? card : null;

		// With a card, the card takes the panel's left side and the price row is centred on the
		// rest; without one, the price row is centred on the panel.
		float rowCenterX = 400;
		float rowY = sBg.getY() + 110;
		if (mCard != null) {
			mCard.setPosition(sBg.getX() + 24, sBg.getY() + 60);
			attachChild(mCard);
			mCard.setScale(CARD_SCALE);
			// The card takes the panel's first 150 px, so the row is centred on the rest: for a
			// panel at x 150 that is 500 wide, (300 + 650) / 2 = 475.
			rowCenterX = (sBg.getX() + 150 + sBg.getX() + sBg.getWidth()) / 2;
		}

		// Only the icon for the currency is shown and placed in the row; the hidden icon keeps its
		// old position.
		Sprite icon = crystal ? sIconCrystal : sIconCoin;
		sIconCoin.setVisible(!crystal);
		sIconCrystal.setVisible(crystal);
		sTPriceLabel.setText(AppContext.getString(labelId));
		sTPrice.setText(String.valueOf(price));

		// Label, icon and amount in a row, 6 px apart.
		float rowWidth = sTPriceLabel.getWidth() + 6 + icon.getWidth() + 6
				+ sTPrice.getWidth();
		// For a 60 px label, a 30 px icon and a 40 px amount, the row is 142 px wide; centred on
		// 400, the label starts at 329, the icon at 395 and the amount at 431.
		float x = rowCenterX - rowWidth / 2;
		sTPriceLabel.setPosition(x, rowY);
		x += sTPriceLabel.getWidth() + 6;
		icon.setPosition(x, rowY + (sTPriceLabel.getHeight() - icon.getHeight()) / 2);
		x += icon.getWidth() + 6;
		sTPrice.setPosition(x, rowY);
	}

	private void onClick(int button) {
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(button == 0 ? SoundPlayer.DLG_OK
				: SoundPlayer.DLG_CANCEL);
		CallBack cb = mCallBack;
		// A dialog shown without a callback closes on either button; with a callback, a false
		// return leaves it on screen.
		if (cb == null || cb.onCall(button)) {
			close();
		}
	}

	@Override
	public void onAttached() {
		if (mScene != null) {
			// Registration follows attachment, so the dialog only receives touches while it is
			// shown.
			mScene.registerTouchArea(this);
		}
	}

	@Override
	public void onDetached() {
		if (mScene != null) {
			mScene.unregisterTouchArea(this);
		}
		// A button still held down when the dialog is removed goes back to its up tile, so it does
		// not look pressed at the next show.
		if (pressedBtn != null) {
			pressedBtn.setCurrentTileIndex(0);
			pressedBtn = null;
		}
		if (mCard != null) {
			mCard.detachSelf();
			mCard = null;
		}
		// Dropping the callback here means a later show can never call a previous caller's
		// callback.
		mCallBack = null;
	}

	/**
	 * A button fires when the finger goes down and up on it; tile 1 shows it pressed.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		// A down that starts on a button arms that button. A down anywhere else disarms both
		// buttons, and the moves and the up that follow are ignored until the next down on a
		// button.
		if (pSceneTouchEvent.isActionDown()) {
			pressedBtn = null;
			if (sBtnOk.contains(x, y)) {
				pressedBtn = sBtnOk;
			} else if (sBtnCancel.contains(x, y)) {
				pressedBtn = sBtnCancel;
			}
			if (pressedBtn != null) {
				pressedBtn.setCurrentTileIndex(1);
			}
		} else if (pressedBtn != null) {
			boolean inside = pressedBtn.contains(x, y);
			if (pSceneTouchEvent.isActionUp()) {
				ComposedAnimatedSprite button = pressedBtn;
				// The button is disarmed and reset to its up tile before onClick, which may detach
				// the dialog.
				pressedBtn = null;
				button.setCurrentTileIndex(0);
				if (inside) {
					onClick(button == sBtnOk ? 0 : 1);
				}
			} else {
				// Sliding off the armed button shows it released and sliding back shows it
				// pressed, without firing it.
				pressedBtn.setCurrentTileIndex(inside ? 1 : 0);
			}
		}
		return true;
	}

	@Override
	public boolean contains(float pX, float pY) {
		return true;
	}
}
