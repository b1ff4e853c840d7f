/*
 * Shows one shared gift-package dialog: one of six images, with OK and close buttons. initTexture
 * loads and registers two atlases chosen by locale, then reinit builds the instance from them.
 * showDialog attaches that instance to a scene, stores the callback and picks the image. The
 * dialog registers itself as a touch area while attached and dispatches taps to its buttons. The
 * callback's return value decides whether OK plays a sound and whether close detaches the dialog.
 */
package com.melverio.fortconquer.layer;

import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.sounds.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class GiftPackageDlg extends Layer {

	/**
	 * Values for the type argument of setType and showDialog.
	 */
	public interface GIFTTYPE {
		int SMALL = 0;
		int MIDDLE = 1;
		int LARGE = 2;
	}

	/**
	 * onCall gets S_OK or S_CLOSE; returning true plays the OK sound or lets close detach the
	 * dialog.
	 */
	public interface GiftCallBack {

		boolean onCall(int code);

		int S_OK = 0;
		int S_CLOSE = 1;
	}

	private GiftCallBack callBack;

	public static PlistTexture tDlg;
	public static PlistTexture tDlgMore;
	/**
	 * Null until reinit runs; showDialog and onClose read it without a check.
	 */
	private static GiftPackageDlg instance;
	private PlistTextureRegion rGiftPackageBgFrame;
	private Sprite sGiftPackageBgFrame;

	/**
	 * Images 0 and 1 come from giftpackage_0 and giftpackage_1; images 2 to 5 come from
	 * giftpackage_2_1 to giftpackage_2_4.
	 */
	private final int giftPackageNumber = 6;
	private PlistTextureRegion[] rGiftPackageItemFrame = new PlistTextureRegion[giftPackageNumber];
	private Sprite[] sGiftPackageItemFrame = new Sprite[giftPackageNumber];

	private SmartScene parent;

	private SmartEntity sBasicLayer;
	private SmartEntity sDynamicLayer;

	private Rectangle msDlgBg;
	private ComposedAnimatedSprite sBtnClose;
	private PlistComposedTextureRegion rBtnClose;
	private ComposedAnimatedSprite sBtnOk;
	private PlistComposedTextureRegion rBtnOk;

	private Rectangle sBtnCloseCheck;

	private float curY;
	private float curX;
	private BaseSprite pressedBtn;

	/**
	 * Buttons hit-tested by onAreaTouched; when both contain a point, the one added later wins.
	 */
	private List<BaseSprite> touchAreas = new ArrayList<BaseSprite>();

	private GiftPackageDlg() {
		initRegion();
		initSprite();
		attachEverything();
	}

	/**
	 * Must run before reinit, because initRegion reads tDlg and tDlgMore.
	 */
	public static void initTexture() {
		String[] filelist = { "giftpackage.png", "giftpackage_kr.png",
				"giftpackage_yn.png" };

		String[] plistlist = { "giftpackage.plist", "giftpackage_kr.plist",
				"giftpackage_yn.plist" };

		tDlg = PlistTexture.getPlistTexture(AppContext.getActivity()
				.getAssets(), "gfx/unit_select/",
				filelist[AppContext.getLocale()],
				plistlist[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		String[] filelist2 = { "giftpackage_1.png", "giftpackage_1_kr.png",
				"giftpackage_1_yn.png" };

		String[] plistlist2 = { "giftpackage_1.plist", "giftpackage_1_kr.plist",
				"giftpackage_1_yn.plist" };

		tDlgMore = PlistTexture.getPlistTexture(AppContext.getActivity()
				.getAssets(), "gfx/unit_select/",
				filelist2[AppContext.getLocale()],
				plistlist2[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		final TextureManager textureManager = AppContext.getActivity()
				.getEngine().getTextureManager();
		textureManager.loadTexture(tDlg);
		textureManager.loadTexture(tDlgMore);

	}

	public static void reinit() {
		instance = new GiftPackageDlg();
	}

	private void initRegion() {
		rGiftPackageBgFrame = PlistTextureRegionFactory.createFromAsset(
				GiftPackageDlg.tDlgMore, "giftpackage_bg.png");
		for (int i = 0; i < giftPackageNumber; i++) {
			String fileName;
			// Example: i = 3 maps to giftpackage_2_2.jpg.
			if (i == 0 || i == 1)
				fileName = "giftpackage_" + i + ".jpg";
			else
				fileName = "giftpackage_2_" + (i - 1) + ".jpg";
			rGiftPackageItemFrame[i] = PlistTextureRegionFactory
					.createFromAsset(GiftPackageDlg.tDlg, fileName);
		}
		rBtnClose = PlistTextureRegionFactory.createComposedFromAsset(
				GiftPackageDlg.tDlgMore, "btn_closed_up.png",
				"btn_closed_down.png");

		rBtnOk = PlistTextureRegionFactory.createComposedFromAsset(
				GiftPackageDlg.tDlgMore, "btn_okay_up.png", "btn_okay_down.png");
	}

	private void initSprite() {
		sBasicLayer = new SmartEntity();
		sDynamicLayer = new SmartEntity();
		// All six images share one position; setType shows exactly one of them.
		sGiftPackageBgFrame = new Sprite(150f, 78f, rGiftPackageBgFrame);
		for (int i = 0; i < giftPackageNumber; i++) {
			sGiftPackageItemFrame[i] = new Sprite(173f, 97f,
					rGiftPackageItemFrame[i]);
		}
		// The hit box starts 5 units left of and above the close sprite and is 10 units larger, so
		// it reaches 5 units past the tile on each side.
		sBtnCloseCheck = new Rectangle(587f, 97f,
				rBtnClose.getTileWidth() + 10, rBtnClose.getTileHeight() + 10);
		sBtnClose = new ComposedAnimatedSprite(592f, 102f, rBtnClose) {
			@Override
			public boolean contains(float pX, float pY) {
				return sBtnCloseCheck.contains(pX, pY);
			}

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClose();
				return true;
			}
		};
		sBtnOk = new ComposedAnimatedSprite(330f, 310f, rBtnOk) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The sound plays only when the callback returns true; the dialog stays attached
				// either way.
				if (instance.callBack.onCall(GiftCallBack.S_OK)) {
					GameActivity.sSoundPlayer.stopAllSounds();
					GameActivity.sSoundPlayer.playSound(SoundPlayer.DLG_OK);
				}
				return true;
			}
		};
		sBtnOk.setScale(1.5f);
		// Semi-transparent black backdrop covering 800 by 480.
		msDlgBg = new Rectangle(0, 0, 800, 480) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				return true;
			}
		};
		msDlgBg.setColor(0, 0, 0, 0.5f);

		touchAreas.add(sBtnClose);
		touchAreas.add(sBtnOk);
	}

	private void attachEverything() {
		attachChild(msDlgBg);
		attachChild(sBasicLayer);
		attachChild(sDynamicLayer);
		for (int i = 0; i < giftPackageNumber; i++)
			sBasicLayer.attachChild(sGiftPackageItemFrame[i]);
		sBasicLayer.attachChild(sGiftPackageBgFrame);
		sBasicLayer.attachChild(sBtnClose);
		sBasicLayer.attachChild(sBtnOk);
		// Hidden until setType picks a layout.
		sBtnClose.setVisible(false);
		sBtnOk.setVisible(false);
	}

	/**
	 * Detaching first lets the single instance move to a new scene. parent is set before attaching
	 * so that onAttached registers the touch area with that scene.
	 */
	public static void showDialog(SmartScene pParent, final int type,
			int number, final GiftCallBack callBack) {
		GameActivity.sSoundPlayer.stopAllSounds();
		GameActivity.sSoundPlayer.playSound(SoundPlayer.BUTTON);
		if (instance.hasParent())
			instance.detachSelf();
		instance.parent = pParent;
		pParent.attachChild(instance);
		instance.callBack = callBack;
		instance.setType(type, number);
	}

	public void setType(int type, int number) {
		// SMALL maps to 0 and MIDDLE to 1; LARGE with number 1 to 4 maps to 2 to 5. Any other
		// index matches no image and hides all of them.
		final int indexItem = (type == GIFTTYPE.SMALL || type == GIFTTYPE.MIDDLE) ? type : (number + type - 1);
		for (int i = 0; i < giftPackageNumber; i++) {
			if (i == indexItem) {
				sGiftPackageItemFrame[i].setVisible(true);
			} else {
				sGiftPackageItemFrame[i].setVisible(false);
			}
		}
		// The LARGE layout moves OK right to x = 440.
		if (type == GIFTTYPE.LARGE) {
			sBtnOk.setPosition(440f, 310f);
		} else {
			sBtnOk.setPosition(340f, 310f);
		}
		sBtnClose.setVisible(true);
		sBtnOk.setVisible(true);
	}

	/**
	 * Detaches only when the callback agrees.
	 */
	private static void onClose() {
		if (instance.callBack.onCall(GiftCallBack.S_CLOSE))
			instance.detachSelf();
	}

	/**
	 * Detaches without calling the callback.
	 */
	public static void close() {
		if (instance != null)
			instance.detachSelf();
	}

	@Override
	public void onAttached() {
		if (parent != null)
			parent.registerTouchArea(this);
	}

	@Override
	public void onDetached() {
		if (parent != null)
			parent.unregisterTouchArea(this);
	}

	/**
	 * Press marks the last button under the finger and shows its pressed tile. Release restores
	 * tile 0 and fires that button only if the release point is still inside it. Move events are
	 * ignored.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		this.curY = pEvent.getY();
		this.curX = pEvent.getX();
		if (pEvent.isActionDown()) {
			this.pressedBtn = null;
			for (int i = 0; i < touchAreas.size(); i++) {
				BaseSprite sprite = touchAreas.get(i);
				if (sprite.contains(this.curX, this.curY)) {
					this.pressedBtn = sprite;
					if (sprite instanceof AnimatedSprite) {
						((AnimatedSprite) sprite).setCurrentTileIndex(1);
					}
				}
			}
		} else {
			if (pEvent.isActionUp()) {
				if (pressedBtn != null) {
					if (pressedBtn instanceof AnimatedSprite)
						((AnimatedSprite) pressedBtn).setCurrentTileIndex(0);
					if (pressedBtn.contains(curX, curY)) {
						pressedBtn.onAreaTouched(pEvent, pTouchAreaLocalX,
								pTouchAreaLocalY);
					}
				}
				// Cleared after every release, so the next tap starts fresh.
				pressedBtn = null;
			}
		}
		return true;
	}

	@Override
	public boolean contains(float pX, float pY) {
		// Claims the whole screen so the dialog receives every touch while attached.
		return true;
	}
}
