/*
 * Shows a modal dialog over StatusScene that promotes another game described by
 * GameActivity.sAdData. It draws a gray cover, a background, a title, the game icon built from
 * GameActivity.sGameIcon, name and action labels, two buttons and the crystal reward, and it
 * handles scene touches itself. A press is tracked from action down to action up: the download
 * button closes the dialog and passes the ad to OfferWall.acceptAd on the UI thread, and the later
 * button only closes it. clear hands input back to StatusScene and drops that scene's reference to
 * the dialog.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melverio.andplugin.ComposedAnimatedButton;
import com.melverio.andplugin.ComposedAnimatedSprite;
import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.R;
import com.melverio.fortconquer.kits.DiscountManager;
import com.melverio.fortconquer.layer.GameDlg;
import com.gamepromote.offerwall.OfferWall;

import java.io.ByteArrayOutputStream;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class OfferWallAdDlg extends GameDlg implements Scene.IOnSceneTouchListener {

	private Sprite sBg;
	private ComposedAnimatedSprite sBtnDownload;
	private ComposedAnimatedSprite sBtnLater;
	/**
	 * The button pressed on action down, or null when no press is in progress; it is cleared on
	 * action up.
	 */
	private ComposedAnimatedSprite btnChosen = null;
	private StatusScene mStatusScene;
	OfferWallAdDlg(StatusScene statusScene) {
		super();
		// init runs before mStatusScene is assigned, so any code that init reaches sees
		// mStatusScene as null.
		init();
		mStatusScene = statusScene;
	}


	protected PlistComposedTextureRegion rBtn;
	protected PlistTextureRegion rCompleteBg;
	@Override
	protected final void initRegion() {
		super.initRegion();
		// A two-tile region; the touch handler uses tile 1 for pressed and tile 0 for released.
		rBtn = PlistTextureRegionFactory.createComposedFromAsset(tGameDlg,
				"btn_up.png", "btn_down.png");
		rCompleteBg = PlistTextureRegionFactory.createFromAsset(tGameDlg, "complete_bg.png");
	}
	@Override
	protected void initSprite() {
		// Children draw in the order they are attached, so the cover goes first and sits behind
		// every other element.
		attachChild(sGrayCover);
		// Centred on x = 400; for example, a background 500 wide gives x = 400 - 250 = 150.
		sBg = new Sprite(400-rCompleteBg.getWidth()/2, 33, rCompleteBg);
		attachChild(sBg);
		initTitle();
		
		initGameIcon();
		initGameInfoLabels();
		initBtns();
		initCrystalsInfo();
	}

	private void initCrystalsInfo() {
		Sprite crystalIcon=new Sprite(330,260, UICommonTextureMgr.rIconCrystal);
		attachChild(crystalIcon);
		
		// Each text style gets its own 256x256 atlas and Font, and both are loaded through
		// AppContext before any Text uses them.
		BitmapTextureAtlas crystalFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFont = new Font(crystalFontTexture, AppContext.getTypeFace(2, true), 36, true, Color.rgb(255, 217, 1));
		AppContext.loadTextures(crystalFontTexture);
		AppContext.loadFonts(mFont);
		// The reward is turned into a string by concatenation and drawn 30 px to the right of the
		// crystal icon.
		Text crystalAmount = new Text(crystalIcon.getX()+30, crystalIcon.getY(), mFont, GameActivity.sAdData.getReward() + "");
		attachChild(crystalAmount);
	}

	private void initGameInfoLabels() {
		BitmapTextureAtlas nameFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font nameFont = new Font(nameFontTexture, AppContext.getTypeFace(2, true), 28, true, Color.rgb(255, 217, 1));
		AppContext.loadTextures(nameFontTexture);
		AppContext.loadFonts(nameFont);
		
		Text gameNameLabel = new Text(330, 160, nameFont, GameActivity.sAdData.getGame());
		attachChild(gameNameLabel);
		
		BitmapTextureAtlas actionFontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font actionFont = new Font(actionFontTexture, AppContext.getTypeFace(2, true), 24, true, Color.rgb(255, 255, 255));
		AppContext.loadTextures(actionFontTexture);
		AppContext.loadFonts(actionFont);
		
		Text gameActionLabel = new Text(330, 200, actionFont, AppContext.getString(R.string.download_and_play));
		attachChild(gameActionLabel);
		
	}
	private void initTitle() {
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFont = new Font(fontTexture, AppContext.getTypeFace(2, true), 36, true, Color.rgb(255, 174, 1));
		AppContext.loadTextures(fontTexture);
		AppContext.loadFonts(mFont);
		
		Text newGameLabel= new Text(330, 67, mFont, AppContext.getString(R.string.new_game));
		attachChild(newGameLabel);
		
	}
	private void initBtns() {
		
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		Font mFont = new Font(fontTexture, AppContext.getTypeFace(2, true), 28, true, Color.rgb(255, 255, 255));
		AppContext.loadTextures(fontTexture);
		AppContext.loadFonts(mFont);
		
		sBtnDownload = new ComposedAnimatedSprite(
				400 - rBtn.getTileWidth() / 2 - 110, 315, rBtn);
		attachChild(sBtnDownload);
		
		// The label offset from the button centre is a fixed -28, -14 and is not measured from the
		// text width.
		Text downloadLabel = new Text(sBtnDownload.getX()+sBtnDownload.getWidth()/2-28, sBtnDownload.getY()+sBtnDownload.getHeight()/2-14, mFont,AppContext.getString(R.string.free_download));
		attachChild(downloadLabel);
		
		sBtnLater = new ComposedAnimatedSprite(
				400 - rBtn.getTileWidth() / 2 + 110, 315, rBtn.deepCopy());
		attachChild(sBtnLater);
		
		Text laterLabel = new Text(sBtnLater.getX()+sBtnDownload.getWidth()/2-28, sBtnLater.getY()+sBtnDownload.getHeight()/2-14, mFont,AppContext.getString(R.string.later));
		attachChild(laterLabel);
	}

	private void initGameIcon(){
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// Re-encodes the icon bitmap as PNG bytes so DiscountManager's atlas source can build the
		// texture from a byte array.
		GameActivity.sGameIcon.getBitmapFromFile().compress(Bitmap.CompressFormat.PNG, 100, bao);
		byte[] ba = bao.toByteArray();
		DiscountManager.BitmapTextureAtlasSource bitmapSource = new DiscountManager.BitmapTextureAtlasSource(ba);
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Clears the atlas sources so this atlas holds only the icon at 0,0.
		bitmapTextureAtlas.clearTextureAtlasSources();
		bitmapTextureAtlas.addTextureAtlasSource(bitmapSource, 0, 0);
		AppContext.loadTextures(bitmapTextureAtlas);
		TextureRegion textureRegion = new TextureRegion(bitmapTextureAtlas, 0, 0, 512, 308);
		// The region starts at 512x308 and is then resized to the bitmap's own size, so only the
		// image area is sampled.
		textureRegion.setWidth(bitmapSource.getWidth());
		textureRegion.setHeight(bitmapSource.getHeight());
		// Centres the icon on (230, 200); for example, a 200x120 image goes at (130, 140).
		Sprite icon = new Sprite(230 - bitmapSource.getWidth() / 2, 200 - bitmapSource.getHeight() / 2, textureRegion);
		
		attachChild(icon);
	}
	/**
	 * Left empty because initSprite already attaches every element.
	 */
	@Override
	protected void attachEverything() {

	}

	protected synchronized void setupLevelCompleteMenu() {

		setVisible(true);

	}

	/**
	 * Detaches the dialog, restores StatusScene's handlers and touch areas, and nulls the scene's
	 * reference to this dialog.
	 */
	public void clear() {
		this.detachSelf();
		mStatusScene.registerHandlers();
		mStatusScene.registerTouchAreas();
		mStatusScene.mOfferWallAdDlg = null;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();

		// On action down, selects the button under the finger and shows its pressed tile, except
		// for ComposedAnimatedButton instances, which are not changed here.
		if (pSceneTouchEvent.isActionDown()) {
			this.btnChosen = getChosenBtn(x, y);
			if (this.btnChosen != null) {
				if(this.btnChosen instanceof ComposedAnimatedButton){
				
				}else{
					this.btnChosen.setCurrentTileIndex(1);
				}
			}
		} else {
			// On move or up, the event goes to the pressed button: inside its bounds, up clicks
			// and move keeps it pressed; outside, it shows released.
			if (this.btnChosen != null) {

				this.btnChosen.onAreaTouched(pSceneTouchEvent,
						pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				if(this.btnChosen instanceof ComposedAnimatedButton){
					
				}else{
					if (this.btnChosen.contains(x, y)) {
						if (pSceneTouchEvent.isActionUp()) {
							onClick(this.btnChosen);
						} else {
							this.btnChosen.setCurrentTileIndex(1);
						}
					} else {
						this.btnChosen.setCurrentTileIndex(0);
					}
					// Every action up resets the tile and clears btnChosen so the next gesture
					// starts fresh.
					if (pSceneTouchEvent.isActionUp()) {
						this.btnChosen.setCurrentTileIndex(0);
						this.btnChosen = null;
					}
				}

			}

		}
		// While a press is still in progress the event is also passed to that button here; a plain
		// sprite released on action up was cleared above and gets no call.
		if (this.btnChosen != null)
			this.btnChosen.onAreaTouched(pSceneTouchEvent,
					pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		// Always returns true, so the dialog consumes every scene touch while it is attached.
		return true;
	}

	private void onClick(ComposedAnimatedSprite btnChosen) {
		if (btnChosen == sBtnDownload) {
			// The dialog closes before the acceptAd call is posted to the UI thread.
			clear();
			GameActivity.sInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OfferWall.getInstance(GameActivity.sInstance).acceptAd(CCPrefs.getUserId(GameActivity.sInstance), GameActivity.sInstance, GameActivity.sAdData);
				}
			});
		} else if (btnChosen == sBtnLater) {
			clear();
		}
	}

	private ComposedAnimatedSprite getChosenBtn(float x, float y) {
		// A hidden dialog selects no button, and download is tested first, so it wins wherever the
		// two areas overlap.
		if (this.isVisible()) {
			if (sBtnDownload.contains(x, y)) {
				return sBtnDownload;
			}

			if (sBtnLater.contains(x, y)) {
				return sBtnLater;
			}
		}
		return null;
	}
}
