// Stand-in for AndEngine GLES1 (org.anddev.andengine): a texture holding a list of placed atlas sources.
package org.anddev.andengine.opengl.texture.atlas;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.source.ITextureAtlasSource;

public abstract class TextureAtlas<T extends ITextureAtlasSource> extends Texture implements ITextureAtlas<T> {
	protected final ArrayList<T> mTextureAtlasSources = new ArrayList<T>();

	public TextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	/** Places the source at the position. */
	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTexturePositionX, final int pTexturePositionY) {
		// No bounds check: AndEngine throws IllegalArgumentException for a source that does not
		// fit the atlas.
		pTextureAtlasSource.setTexturePositionX(pTexturePositionX);
		pTextureAtlasSource.setTexturePositionY(pTexturePositionY);
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}

	public void clearTextureAtlasSources() {
		this.mTextureAtlasSources.clear();
	}

	public ArrayList<T> getTextureAtlasSources() {
		return this.mTextureAtlasSources;
	}
}
