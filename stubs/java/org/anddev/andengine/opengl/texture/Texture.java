// Stand-in for AndEngine GLES1 (org.anddev.andengine): the base of all textures (no GL upload here).
package org.anddev.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	protected final int mWidth;
	protected final int mHeight;
	protected final TextureOptions mTextureOptions;
	protected boolean mLoadedToHardware;

	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public boolean isLoadedToHardware() {
		return this.mLoadedToHardware;
	}

	public void setLoadedToHardware(final boolean pLoadedToHardware) {
		this.mLoadedToHardware = pLoadedToHardware;
	}
}
