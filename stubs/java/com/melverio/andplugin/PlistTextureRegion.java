// Replacement for the add-on library com.melverio.andplugin: the region of one named plist frame.
package com.melverio.andplugin;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A TextureRegion at a frame's rectangle in atlas pixels.
 */
public class PlistTextureRegion extends TextureRegion {

	public PlistTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth,
			final int pHeight) {
		super(pTexture, pX, pY, pWidth, pHeight);
	}

	@Override
	public PlistTextureRegion deepCopy() {
		return new PlistTextureRegion(getTexture(), getTexturePositionX(), getTexturePositionY(),
				getWidth(), getHeight());
	}
}
