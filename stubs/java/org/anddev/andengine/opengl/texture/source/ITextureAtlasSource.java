// Stand-in for AndEngine GLES1 (org.anddev.andengine): a picture placed at a position inside a texture atlas.
package org.anddev.andengine.opengl.texture.source;

public interface ITextureAtlasSource {
	public int getTexturePositionX();

	public int getTexturePositionY();

	public void setTexturePositionX(final int pTexturePositionX);

	public void setTexturePositionY(final int pTexturePositionY);

	public int getWidth();

	public int getHeight();

	public ITextureAtlasSource deepCopy();
}
