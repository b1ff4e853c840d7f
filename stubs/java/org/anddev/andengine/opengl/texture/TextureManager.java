// Stand-in for AndEngine GLES1 (org.anddev.andengine): keeps the textures in use; a requested load completes on the next engine tick.
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.HashSet;

public class TextureManager {
	private final HashSet<ITexture> mTexturesManaged = new HashSet<ITexture>();
	private final ArrayList<ITexture> mTexturesToBeLoaded = new ArrayList<ITexture>();

	/** @return false if the texture was already managed. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		if(this.mTexturesManaged.contains(pTexture)) {
			this.mTexturesToBeLoaded.remove(pTexture);
			this.mTexturesToBeLoaded.add(pTexture);
			return false;
		}
		this.mTexturesManaged.add(pTexture);
		this.mTexturesToBeLoaded.add(pTexture);
		return true;
	}

	public void loadTextures(final ITexture ... pTextures) {
		for(final ITexture texture : pTextures) {
			this.loadTexture(texture);
		}
	}

	/** Marks the texture unloaded at once. @return false if it was not managed. */
	public synchronized boolean unloadTexture(final ITexture pTexture) {
		this.mTexturesToBeLoaded.remove(pTexture);
		pTexture.setLoadedToHardware(false);
		return this.mTexturesManaged.remove(pTexture);
	}

	/** Called by the engine on every tick: the pending textures become loaded. */
	public synchronized void updateTextures() {
		for(final ITexture texture : this.mTexturesToBeLoaded) {
			texture.setLoadedToHardware(true);
		}
		this.mTexturesToBeLoaded.clear();
	}
}
