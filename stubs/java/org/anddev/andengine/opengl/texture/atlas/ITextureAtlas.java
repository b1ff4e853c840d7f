// Stand-in for AndEngine GLES1 (org.anddev.andengine): a texture assembled from atlas sources.
package org.anddev.andengine.opengl.texture.atlas;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.source.ITextureAtlasSource;

public interface ITextureAtlas<T extends ITextureAtlasSource> extends ITexture {
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTexturePositionX, final int pTexturePositionY);

	public void clearTextureAtlasSources();
}
