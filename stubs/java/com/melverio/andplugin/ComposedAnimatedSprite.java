// Replacement for the add-on library com.melverio.andplugin: an AnimatedSprite whose size follows the size of its current frame.
package com.melverio.andplugin;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * An AnimatedSprite over a region whose frames may differ in size (a PlistComposedTextureRegion).
 * When a tile change brings a frame of another size, the sprite takes that size; a size set by
 * hand stays while the frames keep the same size.
 */
public class ComposedAnimatedSprite extends AnimatedSprite {

	private int mFrameCount;
	/** Size of the frame last applied to this sprite. */
	private int mFrameWidth;
	private int mFrameHeight;

	public ComposedAnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
		this.mFrameCount = pTiledTextureRegion.getTileCount();
		this.mFrameWidth = pTiledTextureRegion.getTileWidth();
		this.mFrameHeight = pTiledTextureRegion.getTileHeight();
	}

	/** The number of frames; more than 1 means the sprite can animate. */
	public int getFrameCount() {
		return this.mFrameCount;
	}

	public void setFrameCount(final int pFrameCount) {
		this.mFrameCount = pFrameCount;
	}

	@Override
	public void setCurrentTileIndex(final int pTileIndex) {
		super.setCurrentTileIndex(pTileIndex);
		final TiledTextureRegion region = getTextureRegion();
		final int width = region.getTileWidth();
		final int height = region.getTileHeight();
		if (width != this.mFrameWidth || height != this.mFrameHeight) {
			this.mFrameWidth = width;
			this.mFrameHeight = height;
			setSize(width, height);
		}
	}
}
