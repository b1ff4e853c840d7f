/*
 * Base class for game dialogs, sharing one texture atlas chosen by locale. initTexture must run
 * before init, because initRegion reads tGameDlg. init fixes the build order for subclasses:
 * regions, then sprites, then attaching. The base regions are a half-transparent pooled gray cover
 * and an xp sprite.
 */
package com.melverio.fortconquer.layer;

import com.melverio.andplugin.PlistTexture;
import com.melverio.andplugin.PlistTextureRegion;
import com.melverio.andplugin.PlistTextureRegionFactory;
import com.melverio.fortconquer.AppContext;
import com.melverio.fortconquer.scenes.UICommonTextureMgr;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;

public abstract class GameDlg extends Layer {
	public static PlistTexture tGameDlg;

	protected Rectangle sGrayCover;

	protected Sprite sXP;
	private PlistTextureRegion rXP;

	public static void initTexture() {
		String[] filelist = { "game_dlg.png", "game_dlg_kr.png",
				"game_dlg_yn.png" };

		String[] plistlist = { "game_dlg.plist", "game_dlg_kr.plist",
				"game_dlg_yn.plist" };

		// The locale value indexes the file lists, so it must be 0, 1 or 2.
		tGameDlg = PlistTexture
				.getPlistTexture(AppContext.getActivity().getAssets(),
						"gfx/game_common/", filelist[AppContext.getLocale()],
						plistlist[AppContext.getLocale()],
						TextureOptions.BILINEAR_PREMULTIPLYALPHA);
	}

	public final void init() {
		initRegion();
		initSprite();
		attachEverything();
	}

	protected void initRegion() {

		sGrayCover = UICommonTextureMgr.spGrayCoverPool.get();
		// Spans -20 to 820 by -20 to 500, overlapping an 800 by 480 area by 20 on every side.
		sGrayCover.setPosition(-20, -20);
		sGrayCover.setSize(840, 520);
		sGrayCover.setAlpha(0.5f);

		rXP = PlistTextureRegionFactory.createFromAsset(tGameDlg, "xp_s.png");
		sXP = new Sprite(0, 0, rXP);
	}

	protected abstract void initSprite();

	protected abstract void attachEverything();

	@Override
	public void onAttached() {
	}

	@Override
	public void onDetached() {
	}

}
