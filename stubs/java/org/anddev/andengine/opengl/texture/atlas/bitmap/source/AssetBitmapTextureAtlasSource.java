// Stand-in for AndEngine GLES1 (org.anddev.andengine): an atlas source that reads a picture from the assets.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final Context mContext;
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;
	private int mTexturePositionX;
	private int mTexturePositionY;

	/** Reads the picture's size (0 x 0 if the asset cannot be read). */
	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		this.mContext = pContext;
		this.mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		this.decode(options);
		this.mWidth = Math.max(0, options.outWidth);
		this.mHeight = Math.max(0, options.outHeight);
	}

	private AssetBitmapTextureAtlasSource(final AssetBitmapTextureAtlasSource pSource) {
		this.mContext = pSource.mContext;
		this.mAssetPath = pSource.mAssetPath;
		this.mWidth = pSource.mWidth;
		this.mHeight = pSource.mHeight;
		this.mTexturePositionX = pSource.mTexturePositionX;
		this.mTexturePositionY = pSource.mTexturePositionY;
	}

	private Bitmap decode(final BitmapFactory.Options pOptions) {
		InputStream in = null;
		try {
			in = this.mContext.getAssets().open(this.mAssetPath);
			return BitmapFactory.decodeStream(in, null, pOptions);
		} catch(final IOException e) {
			return null;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(final IOException e) {
					// Nothing left to read.
				}
			}
		}
	}

	@Override
	public AssetBitmapTextureAtlasSource deepCopy() {
		return new AssetBitmapTextureAtlasSource(this);
	}

	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		return this.decode(options);
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public int getTexturePositionX() {
		return this.mTexturePositionX;
	}

	public int getTexturePositionY() {
		return this.mTexturePositionY;
	}

	public void setTexturePositionX(final int pTexturePositionX) {
		this.mTexturePositionX = pTexturePositionX;
	}

	public void setTexturePositionY(final int pTexturePositionY) {
		this.mTexturePositionY = pTexturePositionY;
	}
}
