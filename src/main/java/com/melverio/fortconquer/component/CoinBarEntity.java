/*
 * Builds the currency display as a background sprite plus an icon and a changeable number for
 * coins and for crystals, and keeps a static pointer to the bar refreshed last. updateText copies
 * Player's balances into the numbers and claims that pointer. updateCurText lets code outside the
 * scene refresh that bar later on the engine's update thread, but only while the bar's scene is
 * the current one.
 */
package com.melverio.fortconquer.component;

import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.scenes.SmartEntity;
import com.melverio.fortconquer.scenes.SmartScene;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;
import com.melverio.fortconquer.units.Player;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * The bar at the top right of the menu scenes showing the player's coins and crystals. kind names
 * the scene that shows it (0 shop, 1 unit evolve, 2 unit select, 3 upgrade); the bar is the same
 * for each.
 */
public class CoinBarEntity extends SmartEntity {

	/**
	 * The bar refreshed last, which is the one its scene shows.
	 */
	private static CoinBarEntity sCurBar;

	private final SmartScene mScene;

	private Sprite sBg;
	private Sprite sIconCoin;
	private Sprite sIconCrystal;
	private ChangeableText sTCoin;
	private ChangeableText sTCrystal;

	public CoinBarEntity(SmartScene scene, int kind) {
		// The bar sits at 490, 6 in its parent; every child below is placed relative to the bar.
		super(490, 6);
		mScene = scene;

		PlistTextureRegion rBg = PlistTextureRegionFactory.createFromAsset(
				UICommonTextureMgr.tUICommon, "coin_bar.png");
		sBg = new Sprite(0, 0, rBg);

		// The coin half and the crystal half of the 300 px bar each get an icon and a number.
		sIconCoin = new Sprite(10, (rBg.getHeight() - UICommonTextureMgr.rIconCoin
				.getHeight()) / 2, UICommonTextureMgr.rIconCoin);
		// The last argument sets how many characters each number can hold: 8 for coins, 6 for
		// crystals.
		sTCoin = new ChangeableText(sIconCoin.getX() + sIconCoin.getWidth() + 6, 0,
				UICommonTextureMgr.fTotalCoin, "0", 8);
		sIconCrystal = new Sprite(160, (rBg.getHeight() - UICommonTextureMgr.rIconCrystal
				.getHeight()) / 2, UICommonTextureMgr.rIconCrystal);
		sTCrystal = new ChangeableText(sIconCrystal.getX() + sIconCrystal.getWidth() + 6,
				0, UICommonTextureMgr.fTotalCoin, "0", 6);
		// The text height is only known once the text exists, so the coin number is centred
		// vertically after creation; the crystal number uses the same font and simply copies its
		// y.
		sTCoin.setPosition(sTCoin.getX(), (rBg.getHeight() - sTCoin.getHeight()) / 2);
		sTCrystal.setPosition(sTCrystal.getX(), sTCoin.getY());

		attachChild(sBg);
		attachChild(sIconCoin);
		attachChild(sTCoin);
		attachChild(sIconCrystal);
		attachChild(sTCrystal);
	}

	/**
	 * Shows the current balances; this becomes the bar that updateCurText() refreshes.
	 */
	public void updateText() {
		sCurBar = this;
		sTCoin.setText(String.valueOf(Player.getCoins()));
		sTCrystal.setText(String.valueOf(Player.getCrystals()));
	}

	/**
	 * Refreshes the bar on screen after a balance change, on the update thread. Nothing happens
	 * when no bar has been shown or its scene is not the current one.
	 */
	public static void updateCurText() {
		// The bar and the activity are read once here, so the runnable works on these values even
		// if sCurBar changes before it runs.
		final CoinBarEntity bar = sCurBar;
		final GameActivity activity = AppContext.getActivity();
		if (bar == null || activity == null) {
			return;
		}
		activity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The check runs on the update thread when the runnable executes, because the
				// current scene may have changed since the post; a bar whose scene is not shown
				// keeps its old numbers until its updateText is called again.
				if (bar.mScene == GameActivity.sCurrentScene) {
					bar.updateText();
				}
			}
		});
	}
}
