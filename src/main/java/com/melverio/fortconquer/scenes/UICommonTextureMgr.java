/*
 * Builds, once, the atlases, regions, font and pooled cover rectangles that several scenes read
 * through static fields. init() picks the ui_common atlas for the current locale, creates the
 * guide atlas, draws the menu background into its own atlas, and builds the coin font, whose atlas
 * it hands to AppContext at once. initRegions() then cuts every region from tUICommon, so it must
 * run after that atlas exists. Every field stays null until init() has run, and the gift package
 * dialog is set up last.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.andplugin.PlistTiledTextureRegion;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.kits.GreedPool;
import com.melverio.fortconquer.kits.ObjectGenerator;
import com.melverio.fortconquer.layer.GiftPackageDlg;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Textures, regions and fonts shared by the menu scenes, the dialogs and the game scene. init()
 * builds them on the init thread; the scenes list tUICommon, tBackground and the guide texture in
 * their mTexturesAL, so loading follows the scene switches.
 */
public class UICommonTextureMgr {

	/**
	 * Chosen by locale in init(); every region field below is cut from it, so replacing it means
	 * running initRegions() again.
	 */
	public static PlistTexture tUICommon;
	/**
	 * Raw 400x240 menu background, drawn at 2x through sBackground. ShopScene cuts its edge strips
	 * from it.
	 */
	public static BitmapTextureAtlas tBackground;
	/**
	 * Holds one sprite that stretches tBackground's region to 800x480; because the field is
	 * static, every scene that sets it as background shares that sprite.
	 */
	public static SpriteBackground sBackground;
	/**
	 * Reached only through getGuideTexture(); scenes add it to their texture list or remove it,
	 * depending on the guide state.
	 */
	private static PlistTexture tGuide;

	/**
	 * Atlas behind fTotalCoin; init() loads it directly instead of through a scene's texture list.
	 */
	private static BitmapTextureAtlas tTotalCoinFont;
	/**
	 * 22 px, anti-aliased (the true argument), in the colour rgb(255, 217, 1); UnitEvolveScene
	 * draws its cost and "+" text with it.
	 */
	public static Font fTotalCoin;

	/**
	 * Full-screen black rectangles at half alpha; users size and place them.
	 */
	public static GreedPool<Rectangle> spGrayCoverPool;

	public static PlistTextureRegion rIconCoin;
	public static PlistTextureRegion rIconCrystal;
	public static PlistTextureRegion rIconCrystalBig;
	public static PlistTextureRegion rLStage;
	public static PlistTextureRegion rLNew;
	public static PlistTextureRegion rCardCover;
	public static PlistTextureRegion rHPBar;
	public static PlistTextureRegion rHPBarBg;

	public static PlistTiledTextureRegion rNumbers;
	public static PlistTiledTextureRegion rNumbersSmall;
	public static PlistTiledTextureRegion rNStage;
	/**
	 * Tiles 0, 1 and 2 are the card qualities.
	 */
	public static PlistTiledTextureRegion rCardFrame;
	public static PlistTiledTextureRegion rCardSmall;

	/**
	 * Tile = camp.
	 */
	public static PlistComposedTextureRegion rCampIcon;
	/**
	 * Tile 0 BlankCard.SHORT, tile 1 BlankCard.LONG.
	 */
	public static PlistComposedTextureRegion rCardBlank;
	/**
	 * Tile 0 coin, tile 1 crystal.
	 */
	public static PlistComposedTextureRegion rIconCoinCrystal;
	/**
	 * Tile 0 normal, tile 1 selected.
	 */
	public static PlistComposedTextureRegion rTab;
	/**
	 * Each of these four joins an _up frame as tile 0 and a _down frame as tile 1, in the order
	 * initRegions() passes them.
	 */
	public static PlistComposedTextureRegion rFreeCrystals;
	public static PlistComposedTextureRegion rBtnUpgrade;
	public static PlistComposedTextureRegion rBtnEvolve;
	public static PlistComposedTextureRegion rBtnMarket;
	/**
	 * Tile 0 open slot, tile 1 locked.
	 */
	public static PlistComposedTextureRegion mrCardSlot;

	/**
	 * Calling it again replaces every field with new objects, including a fresh cover pool;
	 * references taken earlier keep the old objects.
	 */
	public static void init() {
		// getLocale() indexes the three asset pairs, so it must return 0, 1 or 2.
		String[] png = { "ui_common.png", "ui_common_kr.png", "ui_common_yn.png" };
		String[] plist = { "ui_common.plist", "ui_common_kr.plist", "ui_common_yn.plist" };
		// Both arrays are indexed with the same value, so the png and its plist always come from
		// the same locale.
		tUICommon = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(),
				"gfx/ui_common/", png[AppContext.getLocale()], plist[AppContext.getLocale()],
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		tGuide = PlistTexture.getPlistTexture(AppContext.getActivity().getAssets(), "gfx/guide/",
				"guide.png", "guide.plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// 512x256 is the smallest power-of-two size that holds the 400x240 image placed at (0, 0);
		// the rest of the atlas stays empty.
		tBackground = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegion background = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				tBackground, AppContext.getActivity(), "gfx/bg/menu_bg.png", 0, 0);
		// Stretches the 400x240 region over the full 800x480 scene, the same area the gray covers
		// span.
		sBackground = new SpriteBackground(new Sprite(0, 0, 800, 480, background));

		tTotalCoinFont = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		fTotalCoin = new Font(tTotalCoinFont, AppContext.getTypeFace(2, true), 22, true,
				Color.rgb(255, 217, 1));
		AppContext.loadTextures(tTotalCoinFont);
		AppContext.loadFonts(fTotalCoin);

		spGrayCoverPool = new GreedPool<Rectangle>(new ObjectGenerator<Rectangle>() {
			@Override
			public Rectangle newObject() {
				Rectangle cover = new Rectangle(0, 0, 800, 480);
				// Alpha 0.5 makes the cover dim what lies under it instead of hiding it.
				cover.setColor(0, 0, 0, 0.5f);
				return cover;
			}
		}, 0);

		// Needs tUICommon from above; called earlier, every region factory call would receive a
		// null atlas.
		initRegions();

		// Nothing else builds the gift package dialog. UnitSelectScene lists its texture and shows it.
		GiftPackageDlg.initTexture();
		GiftPackageDlg.reinit();
	}

	/**
	 * The same frame names are used for every locale, so each of the three ui_common plists needs
	 * all of these frames.
	 */
	private static void initRegions() {
		rIconCoin = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_coin.png");
		rIconCrystal = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_crystal.png");
		rIconCrystalBig = PlistTextureRegionFactory.createFromAsset(tUICommon, "icon_crystal_big.png");
		rLStage = PlistTextureRegionFactory.createFromAsset(tUICommon, "l_stage.png");
		rLNew = PlistTextureRegionFactory.createFromAsset(tUICommon, "l_new.png");
		rCardCover = PlistTextureRegionFactory.createFromAsset(tUICommon, "card_cover.png");
		rHPBar = PlistTextureRegionFactory.createFromAsset(tUICommon, "hp_bar.png");
		rHPBarBg = PlistTextureRegionFactory.createFromAsset(tUICommon, "hp_bar_bg.png");

		// Tiled regions split one frame into equal columns: 10x1 for the three number strips, and
		// 3x1 for the two card images, which matches rCardFrame's three qualities.
		rNumbers = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "numbers.png", 10, 1);
		rNumbersSmall = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "numbers_small.png", 10, 1);
		rNStage = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "stage_number.png", 10, 1);
		rCardFrame = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "card_frame.png", 3, 1);
		rCardSmall = PlistTextureRegionFactory.createTiledFromAsset(tUICommon, "card_small.png", 3, 1);

		// Composed regions join separate frames as tiles in argument order, so tile 0 is always
		// the first name given.
		rCampIcon = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, "camp_icon_0.png",
				"camp_icon_1.png", "camp_icon_2.png");
		rCardBlank = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"card_blank_short.png", "card_blank_long.png");
		// Uses the same icon_coin and icon_crystal frames as rIconCoin and rIconCrystal, joined so
		// that one sprite can switch between them by tile.
		rIconCoinCrystal = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"icon_coin.png", "icon_crystal.png");
		rTab = PlistTextureRegionFactory.createComposedFromAsset(tUICommon, "tab.png", "tab_selected.png");
		rFreeCrystals = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"btn_free_crystals_up.png", "btn_free_crystals_down.png");
		rBtnUpgrade = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"btn_upgrade_up.png", "btn_upgrade_down.png");
		rBtnEvolve = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"btn_evolve_up.png", "btn_evolve_down.png");
		rBtnMarket = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"btn_market_up.png", "btn_market_down.png");
		mrCardSlot = PlistTextureRegionFactory.createComposedFromAsset(tUICommon,
				"card_slot_open.png", "card_slot_locked.png");
	}

	/**
	 * The guide atlas: frame.png (nine-slice, 17 px border), hand.png and arrow_v.png.
	 */
	public static PlistTexture getGuideTexture() {
		// Null until init() has run; UnitEvolveScene.onSwitchIn checks for null before removing it
		// from its list.
		return tGuide;
	}
}
