/*
 * Keeps the battle's textures and regions in static fields. initUnitTextures builds and loads, for
 * each camp, a left atlas and a mirrored enemy atlas, plus the effect atlas.
 * createUnitTextureRegions fills a [race][part] table of frame names, and getUnitTextureRegion
 * turns a race, a part and a side into a new region from the right atlas. initTextures and
 * initTextureRegions create the game scene atlases, the two-part backgrounds of the four worlds,
 * the fort, smog and UI regions, and a loaded font. mGameActivity must be set before any of these
 * run.
 */
package com.melverio.fortconquer.scenes;

import android.graphics.Color;

import com.melverio.andplugin.PlistComposedTextureRegion;
import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.units.Card;
import com.melverio.fortconquer.units.UnitConstants;

import java.util.ArrayList;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Textures of the battle: the unit part atlases, which stay loaded for the whole run because cards
 * in the menus draw units, and the game scene atlases, which GameScene loads through mTexturesAL.
 * The four init methods run in the order GameActivity calls them, on the init thread.
 */
public class GameSceneTextureMgr {

	/**
	 * Every asset read and every texture or font load here goes through this activity.
	 */
	public static GameActivity mGameActivity;
	/**
	 * A new list after initTextures(). GameScene adopts it, appends its own textures and swaps the
	 * world backgrounds in and out.
	 */
	public static ArrayList<BitmapTextureAtlas> mTexturesAL;

	/**
	 * Body parts per camp as drawn for the left side. The enemy atlases hold the same frames, each
	 * mirrored in place, and share the plist, so a SmartSpriteGroup of either side draws its parts
	 * facing the right way.
	 */
	public static PlistTexture[] mLeftUnitTextures;
	public static PlistTexture[] mEnemyTextures;
	/**
	 * The camp 2 body atlas, which holds the dragon wings (race 12's wings are in the camp 1
	 * atlas). Menus poll it to know the unit atlases are loaded.
	 */
	public static PlistTexture mDragonWingTextures;
	/**
	 * Shadows, attack, hurt and death effects, health bars, fireballs, fort bars and the mine.
	 * Attack effects are never pre-mirrored: the game flips their region on the right side.
	 */
	private static PlistTexture mUnitEffectTexture;
	/**
	 * Frame names per [race][part]; one name gives a plain region, more give a composed one.
	 */
	private static String[][][] mUnitFrameNames;

	/**
	 * Frames of the fireball (part 40) and the explosion (part 41), both on the effect atlas.
	 */
	private static final String[] FIREBALL = { "fireball_1.png", "fireball_2.png", "fireball_3.png" };
	private static final String[] EXPLODE = { "explode_1.png", "explode_2.png", "explode_3.png",
			"explode_4.png" };

	public static PlistTexture mMainUITexture;
	private static PlistTexture mFortTexture;

	/**
	 * World w's backgrounds are mBgNameStrings[w] + each ext: the left part (1020 wide, drawn at
	 * x -5) and the right part (192 wide, drawn at x 1014).
	 */
	public static final String[] mBgNameStrings = { "gfx/bg/world_1", "gfx/bg/world_2",
			"gfx/bg/world_3", "gfx/bg/world_4" };
	public static final String[] mBgNameExtStrings = { "_l.png", "_r.png" };
	/**
	 * Index w * 2 + e holds world w's part e, where 0 is the left part and 1 the right.
	 */
	public static BitmapTextureAtlas[] mBgTexture;
	public static TextureRegion[] mBgTextureRegion;

	public static PlistComposedTextureRegion[] mSmogTextureRegion;
	/**
	 * 0 left back, 1 left front, 2 right back, 3 right front. Tiles: 0 intact, 1 damaged, 2 ruined.
	 */
	public static PlistComposedTextureRegion[] mFortTextureRegion;
	public static PlistComposedTextureRegion mMineRegion;
	public static PlistTextureRegion mStageStartTextureRegion;
	public static PlistTextureRegion mFireballIconTextureRegion;
	public static PlistTextureRegion mFortIconLeftTextureRegion;
	public static PlistTextureRegion mFortIconRightTextureRegion;
	public static PlistTextureRegion mFortHealthBoxLeftTextureRegion;
	public static PlistTextureRegion mFortHealthBoxRightTextureRegion;
	public static PlistTextureRegion mRadarMapTextureRegion;
	public static PlistTextureRegion mRadarViewTextureRegion;
	public static PlistTextureRegion mRadarHLTextureRegion;
	public static PlistTextureRegion mLanesHLTextureRegion;
	public static PlistTextureRegion mMainUIBottomTextureRegion;
	public static PlistTextureRegion mPauseIconTextureRegion;
	public static PlistTextureRegion mFortSlashTextureRegion;
	/** The mineral a dead enemy drops (units.Mineral). */
	public static PlistTextureRegion mMineralTextureRegion;
	/**
	 * One region per selected card slot, all on the same frame.
	 */
	public static TextureRegion[] mCoolDownTextureRegion;

	private static BitmapTextureAtlas mFontRscTexture;
	public static Font mFontRsc;

	/**
	 * Creates and loads the unit atlases. No scene lists them, so they stay loaded.
	 */
	public static void initUnitTextures() {
		// Three camps: races 0–7 are camp 0, races 8–15 camp 1 and races 16–19 camp 2.
		mLeftUnitTextures = new PlistTexture[3];
		mEnemyTextures = new PlistTexture[3];
		for (int camp = 0; camp < 3; camp++) {
			mLeftUnitTextures[camp] = getTexture("gfx/units/", "units_" + camp);
			// The mirrored image is read with the left atlas's plist, so a frame name gives the
			// same rectangle on both atlases.
			mEnemyTextures[camp] = PlistTexture.getPlistTexture(mGameActivity.getAssets(),
					"gfx/units/", "units_" + camp + "_r.png", "units_" + camp + ".plist",
					TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		}
		// Not a separate atlas, only another name for the camp 2 atlas.
		mDragonWingTextures = mLeftUnitTextures[2];
		mUnitEffectTexture = getTexture("gfx/units/", "unit_fx");

		// Loaded at once, not through a scene's list.
		mGameActivity.getEngine().getTextureManager().loadTextures(mLeftUnitTextures[0],
				mLeftUnitTextures[1], mLeftUnitTextures[2], mEnemyTextures[0], mEnemyTextures[1],
				mEnemyTextures[2], mUnitEffectTexture);
	}

	/**
	 * Fixes the frame names behind getUnitTextureRegion. Body part frames are named
	 * race_part.png after UnitConstants, like the motion files.
	 */
	public static void createUnitTextureRegions() {
		// 20 races by 32 parts; any part that no step below fills stays null.
		mUnitFrameNames = new String[20][32][];
		for (int race = 0; race < 20; race++) {
			// Worked example: race 10 is camp 1, so its name is sCampRaceNames[1][10 -
			// CAMP_RACE_START[1]].
			int camp = race <= 7 ? 0 : (race <= 15 ? 1 : 2);
			String raceName = UnitConstants.sCampRaceNames[camp][race - UnitConstants.CAMP_RACE_START[camp]];
			String[] partNames = UnitConstants.sCampPartNames[camp];
			String[][] names = mUnitFrameNames[race];
			for (int part = 0; part < partNames.length; part++) {
				// Each part listed for the camp first gets one frame named race_part.png; the
				// steps below then overwrite parts 3, 14–21, and 24–25 for winged races.
				names[part] = new String[] { raceName + "_" + partNames[part] + ".png" };
			}
			// The tail, part 3, always has two frames and replaces the single name set above.
			names[3] = new String[] { raceName + "_tail.png", raceName + "_tail_2.png" };
			// Parts 24 and 25 share one array of four wing frames, and only race 12 and the camp 2
			// races get it.
			if (race == 12 || camp == 2) {
				names[24] = new String[] { raceName + "_wing_1.png", raceName + "_wing_2.png",
						raceName + "_wing_3.png", raceName + "_wing_4.png" };
				names[25] = names[24];
			}
			// Parts 14–21 are effects: 14–17 are named per camp, 18–21 are the same for every
			// race.
			names[14] = new String[] { "c" + camp + "_shadow.png" };
			for (int part = 15; part <= 17; part++) {
				names[part] = frames("c" + camp + "_" + partNames[part], 3);
			}
			names[18] = frames("blood", 3);
			names[19] = frames("ghost", 2);
			names[20] = frames("die_effect", 3);
			names[21] = frames("die_blood", 2);
		}
	}

	/**
	 * A fresh region on every call, so sprites of the same part animate independently. Right-side
	 * body parts come from the mirrored atlas of their camp.
	 */
	public static BaseTextureRegion getUnitTextureRegion(int race, int part, boolean left) {
		// Races 100 (fort health) and 300 (the mine) are resolved before the part is looked at, so
		// the part does not matter for them.
		if (race == 100) {
			return PlistTextureRegionFactory.createFromAsset(mUnitEffectTexture,
					left ? "fort_hp_l.png" : "fort_hp_r.png");
		} else if (race == 300) {
			return PlistTextureRegionFactory.createFromAsset(mUnitEffectTexture, "mine.png");
		}
		// Parts 34–43 are not in the name table, and only the side, not the race, affects them.
		switch (part) {
		case 34:
			return PlistTextureRegionFactory.createFromAsset(mUnitEffectTexture,
					left ? "hp_l.png" : "hp_r.png");
		case 35:
			return PlistTextureRegionFactory.createFromAsset(mUnitEffectTexture, "hp_bg.png");
		case 36:
			// The radar points join the top UI sprite group, so they are on its texture.
			return PlistTextureRegionFactory.createFromAsset(mMainUITexture,
					left ? "radar_l.png" : "radar_r.png");
		case 40:
			return PlistTextureRegionFactory.createComposedFromAsset(mUnitEffectTexture, FIREBALL);
		case 41:
			return PlistTextureRegionFactory.createComposedFromAsset(mUnitEffectTexture, EXPLODE);
		case 43:
			return PlistTextureRegionFactory.createFromAsset(mUnitEffectTexture, "fireball_target.png");
		default:
			break;
		}

		String[] names = mUnitFrameNames[race][part];
		// Effect parts always come from the effect atlas, whatever the side.
		if (part >= 14 && part <= 21) {
			return PlistTextureRegionFactory.createComposedFromAsset(mUnitEffectTexture, names);
		}
		// Worked example: race 9, part 5 on the right side gives mEnemyTextures[1] and the single
		// frame names[0].
		int camp = race <= 7 ? 0 : (race <= 15 ? 1 : 2);
		PlistTexture texture = left ? mLeftUnitTextures[camp] : mEnemyTextures[camp];
		// The tail and the wings animate, so they get composed regions.
		if (part == 3 || part == 24 || part == 25) {
			return PlistTextureRegionFactory.createComposedFromAsset(texture, names);
		}
		return PlistTextureRegionFactory.createFromAsset(texture, names[0]);
	}

	/**
	 * The game scene atlases, the world backgrounds and a new mTexturesAL.
	 */
	public static void initTextures() {
		mMainUITexture = getTexture("gfx/game_scene/", "main_ui");
		mFortTexture = getTexture("gfx/game_scene/", "forts");

		// Four worlds with two parts each give eight atlases.
		mBgTexture = new BitmapTextureAtlas[mBgNameStrings.length * mBgNameExtStrings.length];
		for (int i = 0; i < mBgTexture.length; i++) {
			// With two extensions, i % 2 < 1 holds for even i, so left parts get 1024 x 512
			// atlases and right parts 256 x 512, the power-of-two widths above 1020 and 192.
			if (i % mBgNameExtStrings.length < mBgNameExtStrings.length / 2) {
				mBgTexture[i] = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			} else {
				mBgTexture[i] = new BitmapTextureAtlas(256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			}
		}

		// A new list on every call; the background atlases are left out of it, and nothing is
		// loaded here.
		mTexturesAL = new ArrayList<BitmapTextureAtlas>();
		mTexturesAL.add(mMainUITexture);
		mTexturesAL.add(mFortTexture);
	}

	public static void initTextureRegions() {
		mBgTextureRegion = new TextureRegion[mBgTexture.length];
		for (int i = 0; i < mBgTexture.length; i++) {
			// Worked example: i = 5 is world 5 / 2 = 2 with extension 5 % 2 = 1, so
			// gfx/bg/world_3_r.png is placed at 0,0 of its own atlas.
			mBgTextureRegion[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBgTexture[i],
					mGameActivity, mBgNameStrings[i / mBgNameExtStrings.length]
							+ mBgNameExtStrings[i % mBgNameExtStrings.length], 0, 0);
		}

		// One region per sprite, since each smog cloud animates on its own.
		mSmogTextureRegion = new PlistComposedTextureRegion[8];
		for (int i = 0; i < mSmogTextureRegion.length; i++) {
			mSmogTextureRegion[i] = PlistTextureRegionFactory.createComposedFromAsset(mFortTexture,
					frames("smog", 3));
		}
		// The order here fixes the field's index meaning: left back, left front, right back, right
		// front.
		String[] forts = { "fort_l_back", "fort_l_front", "fort_r_back", "fort_r_front" };
		mFortTextureRegion = new PlistComposedTextureRegion[forts.length];
		for (int i = 0; i < forts.length; i++) {
			mFortTextureRegion[i] = PlistTextureRegionFactory.createComposedFromAsset(mFortTexture,
					frames(forts[i], 3));
		}

		mMineRegion = PlistTextureRegionFactory.createComposedFromAsset(mMainUITexture, frames("mine_icon", 2));
		mMineralTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "mineral.png");
		mStageStartTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "stage_start.png");
		mFireballIconTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fireball_icon.png");
		mFortIconLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fort_icon_l.png");
		mFortIconRightTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fort_icon_r.png");
		mFortHealthBoxLeftTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture,
				"fort_hp_box_l.png");
		mFortHealthBoxRightTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture,
				"fort_hp_box_r.png");
		mRadarMapTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "radar_map.png");
		mRadarViewTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "radar_view.png");
		mRadarHLTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "radar_hl.png");
		mLanesHLTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "lanes_hl.png");
		mMainUIBottomTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture,
				"main_ui_bottom.png");
		mPauseIconTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "pause_icon.png");
		mFortSlashTextureRegion = PlistTextureRegionFactory.createFromAsset(mMainUITexture, "fort_slash.png");
		// One region per slot in the selected card bar.
		mCoolDownTextureRegion = new TextureRegion[Card.SELECTED_CARD_MAX];
		for (int i = 0; i < mCoolDownTextureRegion.length; i++) {
			mCoolDownTextureRegion[i] = PlistTextureRegionFactory.createFromAsset(mMainUITexture,
					"cool_down.png");
		}

		// A 256 x 256 atlas for an 18 px font; unlike the scene atlases, it is loaded here at
		// once.
		mFontRscTexture = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFontRsc = new Font(mFontRscTexture, AppContext.getTypeFace(2, true), 18, true, Color.WHITE);
		mGameActivity.getEngine().getTextureManager().loadTextures(mFontRscTexture);
		mGameActivity.getEngine().getFontManager().loadFonts(mFontRsc);
	}

	private static PlistTexture getTexture(String dir, String name) {
		return PlistTexture.getPlistTexture(mGameActivity.getAssets(), dir, name + ".png",
				name + ".plist", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	/**
	 * prefix_1.png to prefix_count.png.
	 */
	private static String[] frames(String prefix, int count) {
		// Worked example: frames("smog", 3) gives smog_1.png, smog_2.png and smog_3.png.
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = prefix + "_" + (i + 1) + ".png";
		}
		return names;
	}
}
