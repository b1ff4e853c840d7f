// Replacement for the add-on library com.melverio.andplugin: one plist frame cut into equal tiles (the digit strips).
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * A TiledTextureRegion over a frame's rectangle, e.g. a strip of the digits 0-9 as 10 x 1 tiles.
 */
public class PlistTiledTextureRegion extends TiledTextureRegion {

	public PlistTiledTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth,
			final int pHeight, final int pTileColumns, final int pTileRows) {
		super(pTexture, pX, pY, pWidth, pHeight, pTileColumns, pTileRows);
	}

	/** An independent copy of the whole strip that starts on the same tile. */
	@Override
	public PlistTiledTextureRegion deepCopy() {
		final PlistTiledTextureRegion copy = new PlistTiledTextureRegion(getTexture(), getTexturePositionX(),
				getTexturePositionY(), getWidth(), getHeight(), this.mTileColumns, this.mTileRows);
		copy.setCurrentTileIndex(getCurrentTileIndex());
		return copy;
	}
}
