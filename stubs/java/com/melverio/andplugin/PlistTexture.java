// Replacement for the add-on library com.melverio.andplugin: a texture atlas made of one PNG and the frame map of its plist.
package com.melverio.andplugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

/**
 * A BitmapTextureAtlas the size of its PNG, holding the PNG at 0,0. The plist is read when the
 * texture is made, so regions can be cut before the texture is loaded. The plist maps each frame
 * name to its rectangle in atlas pixels:
 * <pre>
 * &lt;plist&gt;&lt;dict&gt;&lt;key&gt;frames&lt;/key&gt;&lt;dict&gt;
 * 	&lt;key&gt;btn_up.png&lt;/key&gt;&lt;string&gt;{{x,y},{w,h}}&lt;/string&gt; ...
 * &lt;/dict&gt;&lt;/dict&gt;&lt;/plist&gt;
 * </pre>
 */
public class PlistTexture extends BitmapTextureAtlas {

	private final String mPlistPath;
	/** Frame name to {x, y, width, height}. */
	private final HashMap<String, int[]> mFrames;

	private PlistTexture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions,
			final String pPlistPath, final HashMap<String, int[]> pFrames) {
		super(pWidth, pHeight, pTextureOptions);
		this.mPlistPath = pPlistPath;
		this.mFrames = pFrames;
	}

	/**
	 * Reads pDir+pPlist and makes an atlas of pDir+pPng. The texture is not loaded here.
	 */
	public static PlistTexture getPlistTexture(final AssetManager pAssetManager, final String pDir,
			final String pPng, final String pPlist, final TextureOptions pTextureOptions) {
		final HashMap<String, int[]> frames = readFrames(pAssetManager, pDir + pPlist);
		final AssetBitmapSource source = new AssetBitmapSource(pAssetManager, pDir + pPng);
		final PlistTexture texture = new PlistTexture(source.getWidth(), source.getHeight(),
				pTextureOptions, pDir + pPlist, frames);
		texture.addTextureAtlasSource(source, 0, 0);
		return texture;
	}

	/** The rectangle {x, y, width, height} of a frame; fails when the plist has no such frame. */
	int[] getFrame(final String pFrameName) {
		final int[] frame = this.mFrames.get(pFrameName);
		if (frame == null) {
			throw new IllegalArgumentException("No frame '" + pFrameName + "' in " + this.mPlistPath);
		}
		return frame;
	}

	/** Reads the "frames" dict: each key is a frame name, the string after it "{{x,y},{w,h}}". */
	private static HashMap<String, int[]> readFrames(final AssetManager pAssetManager, final String pPath) {
		final HashMap<String, int[]> frames = new HashMap<String, int[]>();
		InputStream in = null;
		try {
			in = pAssetManager.open(pPath);
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			boolean framesKey = false;
			int framesDepth = -1;
			String name = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.END_TAG && parser.getDepth() == framesDepth) {
					break;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				final String tag = parser.getName();
				if (framesDepth < 0) {
					if ("key".equals(tag)) {
						framesKey = "frames".equals(parser.nextText().trim());
					} else if ("dict".equals(tag) && framesKey) {
						framesDepth = parser.getDepth();
					}
				} else if (parser.getDepth() == framesDepth + 1) {
					if ("key".equals(tag)) {
						name = parser.nextText().trim();
					} else if ("string".equals(tag) && name != null) {
						frames.put(name, parseRect(parser.nextText(), name, pPath));
						name = null;
					}
				}
			}
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot read " + pPath, e);
		} catch (final XmlPullParserException e) {
			throw new IllegalStateException("Bad plist " + pPath, e);
		} finally {
			closeQuietly(in);
		}
		return frames;
	}

	/** "{{x,y},{w,h}}" to {x, y, w, h}. */
	private static int[] parseRect(final String pText, final String pName, final String pPath) {
		final String[] parts = pText.replace("{", "").replace("}", "").split(",");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Bad rectangle '" + pText + "' for frame '" + pName + "' in " + pPath);
		}
		final int[] rect = new int[4];
		for (int i = 0; i < 4; i++) {
			rect[i] = Integer.parseInt(parts[i].trim());
		}
		return rect;
	}

	static void closeQuietly(final InputStream pIn) {
		if (pIn != null) {
			try {
				pIn.close();
			} catch (final IOException e) {
				// Nothing to do.
			}
		}
	}

	/** A bitmap source that reads an image from the AssetManager; its size is read at once. */
	private static class AssetBitmapSource implements IBitmapTextureAtlasSource {
		private final AssetManager mAssetManager;
		private final String mPath;
		private final int mWidth;
		private final int mHeight;
		private int mTexturePositionX;
		private int mTexturePositionY;

		AssetBitmapSource(final AssetManager pAssetManager, final String pPath) {
			this.mAssetManager = pAssetManager;
			this.mPath = pPath;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = null;
			try {
				in = pAssetManager.open(pPath);
				BitmapFactory.decodeStream(in, null, options);
			} catch (final IOException e) {
				throw new IllegalStateException("Cannot read " + pPath, e);
			} finally {
				closeQuietly(in);
			}
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				throw new IllegalStateException("Not an image: " + pPath);
			}
			this.mWidth = options.outWidth;
			this.mHeight = options.outHeight;
		}

		private AssetBitmapSource(final AssetBitmapSource pSource) {
			this.mAssetManager = pSource.mAssetManager;
			this.mPath = pSource.mPath;
			this.mWidth = pSource.mWidth;
			this.mHeight = pSource.mHeight;
			this.mTexturePositionX = pSource.mTexturePositionX;
			this.mTexturePositionY = pSource.mTexturePositionY;
		}

		@Override
		public int getTexturePositionX() {
			return this.mTexturePositionX;
		}

		@Override
		public int getTexturePositionY() {
			return this.mTexturePositionY;
		}

		@Override
		public void setTexturePositionX(final int pX) {
			this.mTexturePositionX = pX;
		}

		@Override
		public void setTexturePositionY(final int pY) {
			this.mTexturePositionY = pY;
		}

		@Override
		public int getWidth() {
			return this.mWidth;
		}

		@Override
		public int getHeight() {
			return this.mHeight;
		}

		@Override
		public Bitmap onLoadBitmap(final Bitmap.Config pConfig) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = pConfig;
			InputStream in = null;
			try {
				in = this.mAssetManager.open(this.mPath);
				return BitmapFactory.decodeStream(in, null, options);
			} catch (final IOException e) {
				Log.e("PlistTexture", "Cannot read " + this.mPath, e);
				return null;
			} finally {
				closeQuietly(in);
			}
		}

		@Override
		public AssetBitmapSource deepCopy() {
			return new AssetBitmapSource(this);
		}
	}
}
