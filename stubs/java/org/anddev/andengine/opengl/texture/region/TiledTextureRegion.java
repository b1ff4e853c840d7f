// Stand-in for AndEngine GLES1 (org.anddev.andengine): a region cut into a grid of tiles; it holds the current tile.
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.ITexture;

public class TiledTextureRegion extends BaseTextureRegion {
	protected final int mTileColumns;
	protected final int mTileRows;
	protected int mCurrentTileColumn;
	protected int mCurrentTileRow;

	public TiledTextureRegion(final ITexture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight, final int pTileColumns, final int pTileRows) {
		super(pTexture, pTexturePositionX, pTexturePositionY, pWidth, pHeight);
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	/** An independent copy that starts on the same tile. */
	@Override
	public TiledTextureRegion deepCopy() {
		final TiledTextureRegion copy = new TiledTextureRegion(this.mTexture, this.getTexturePositionX(), this.getTexturePositionY(), this.getWidth(), this.getHeight(), this.mTileColumns, this.mTileRows);
		copy.setCurrentTileIndex(this.getCurrentTileIndex());
		return copy;
	}

	public int getTileCount() {
		return this.mTileColumns * this.mTileRows;
	}

	public int getTileWidth() {
		return this.getWidth() / this.mTileColumns;
	}

	public int getTileHeight() {
		return this.getHeight() / this.mTileRows;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileRow * this.mTileColumns + this.mCurrentTileColumn;
	}

	/**
	 * An index of getTileCount() or more is applied here, unlike GLES1, which ignores it and keeps
	 * the current tile; for example, 7 on a 2 by 2 grid gives column 1, row 3.
	 */
	public void setCurrentTileIndex(final int pTileIndex) {
		this.mCurrentTileColumn = pTileIndex % this.mTileColumns;
		this.mCurrentTileRow = pTileIndex / this.mTileColumns;
	}

	/** Steps to the next tile, wrapping to the first after the last. */
	public void nextTile() {
		this.setCurrentTileIndex((this.getCurrentTileIndex() + 1) % this.getTileCount());
	}

	public int getTexturePositionOfCurrentTileX() {
		return this.getTexturePositionX() + this.mCurrentTileColumn * this.getTileWidth();
	}

	public int getTexturePositionOfCurrentTileY() {
		return this.getTexturePositionY() + this.mCurrentTileRow * this.getTileHeight();
	}
}
