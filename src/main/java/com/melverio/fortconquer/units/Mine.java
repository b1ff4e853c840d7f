/*
 * Places a sprite on the lane grid at column x and row y, converting cells to pixels with Lane's
 * constants: x 3, y 1 gives pixel (130, 158), attached to the scene at once.
 */
package com.melverio.fortconquer.units;

import com.melverio.fortconquer.scenes.GameSceneTextureMgr;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Mine {
	Sprite mSprite;
	protected int mPosX, mPosY;//position
	public Mine(Scene scene, int x, int y) {
		mPosX = x;
		mPosY = y;
		TextureRegion texture = (TextureRegion)GameSceneTextureMgr.getUnitTextureRegion(300, 0, true);
		mSprite = new Sprite(Lane.sCellXStart + mPosX* Lane.sCellWidth,Lane.sCellYStart + mPosY* Lane.sCellHeight,texture);
		scene.attachChild(mSprite);
	}
}
