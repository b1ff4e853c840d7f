// Stand-in for AndEngine GLES1 (org.anddev.andengine): places asset pictures in a bitmap atlas and returns their regions.
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

import android.content.Context;

public class BitmapTextureAtlasTextureRegionFactory {
	/** Adds the asset picture at (pTexturePositionX, pTexturePositionY) and returns a region of its size there. */
	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		// Opens pAssetPath as given, while AndEngine prefixes the base path set by
		// setAssetBasePath.
		final AssetBitmapTextureAtlasSource source = new AssetBitmapTextureAtlasSource(pContext, pAssetPath);
		pBitmapTextureAtlas.addTextureAtlasSource(source, pTexturePositionX, pTexturePositionY);
		return new TextureRegion(pBitmapTextureAtlas, pTexturePositionX, pTexturePositionY, source.getWidth(), source.getHeight());
	}
}
