// Replacement for the add-on library com.melverio.andplugin: named plist frames of any sizes used as the tiles of one region.
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * A TiledTextureRegion whose tile i is frame i. Frames may differ in size. The region's texture
 * position, width and height, tile size and texture coordinates all follow the current frame.
 */
public class PlistComposedTextureRegion extends TiledTextureRegion {

	/** Per frame {x, y, width, height} in atlas pixels. Shared by copies; never changed. */
	private final int[][] mFrames;
	private int mCurrentFrame;

	public PlistComposedTextureRegion(final ITexture pTexture, final int[][] pFrames) {
		super(pTexture, pFrames[0][0], pFrames[0][1], pFrames[0][2], pFrames[0][3], pFrames.length, 1);
		this.mFrames = pFrames;
	}

	@Override
	public int getTileCount() {
		return this.mFrames.length;
	}

	@Override
	public int getCurrentTileIndex() {
		return this.mCurrentFrame;
	}

	@Override
	public void setCurrentTileIndex(final int pTileIndex) {
		final int[] frame = this.mFrames[pTileIndex];
		this.mCurrentFrame = pTileIndex;
		super.setCurrentTileIndex(pTileIndex);
		setTexturePosition(frame[0], frame[1]);
		setWidth(frame[2]);
		setHeight(frame[3]);
	}

	@Override
	public void nextTile() {
		setCurrentTileIndex((this.mCurrentFrame + 1) % this.mFrames.length);
	}

	@Override
	public int getTileWidth() {
		return this.mFrames[this.mCurrentFrame][2];
	}

	@Override
	public int getTileHeight() {
		return this.mFrames[this.mCurrentFrame][3];
	}

	@Override
	public int getTexturePositionOfCurrentTileX() {
		return this.mFrames[this.mCurrentFrame][0];
	}

	@Override
	public int getTexturePositionOfCurrentTileY() {
		return this.mFrames[this.mCurrentFrame][1];
	}

	@Override
	public float getTextureCoordinateX1() {
		return (float) this.mFrames[this.mCurrentFrame][0] / getTexture().getWidth();
	}

	@Override
	public float getTextureCoordinateY1() {
		return (float) this.mFrames[this.mCurrentFrame][1] / getTexture().getHeight();
	}

	@Override
	public float getTextureCoordinateX2() {
		final int[] frame = this.mFrames[this.mCurrentFrame];
		return (float) (frame[0] + frame[2]) / getTexture().getWidth();
	}

	@Override
	public float getTextureCoordinateY2() {
		final int[] frame = this.mFrames[this.mCurrentFrame];
		return (float) (frame[1] + frame[3]) / getTexture().getHeight();
	}

	/** An independent copy that starts on the same tile. */
	@Override
	public PlistComposedTextureRegion deepCopy() {
		final PlistComposedTextureRegion copy = new PlistComposedTextureRegion(getTexture(), this.mFrames);
		copy.setCurrentTileIndex(this.mCurrentFrame);
		return copy;
	}
}
