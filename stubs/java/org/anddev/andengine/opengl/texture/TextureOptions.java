// Stand-in for AndEngine GLES1 (org.anddev.andengine): texture filtering options (kept, not applied: nothing is drawn).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions(true, false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

	public final boolean mBilinear;
	public final boolean mPreMultipyAlpha;

	private TextureOptions(final boolean pBilinear, final boolean pPreMultiplyAlpha) {
		this.mBilinear = pBilinear;
		this.mPreMultipyAlpha = pPreMultiplyAlpha;
	}
}
