// Stand-in for AndEngine GLES1 (org.anddev.andengine): a texture with a size and a loaded-to-hardware flag.
package org.anddev.andengine.opengl.texture;

public interface ITexture {
	public int getWidth();

	public int getHeight();

	public boolean isLoadedToHardware();

	public void setLoadedToHardware(final boolean pLoadedToHardware);
}
