// Stand-in for AndEngine GLES1 (org.anddev.andengine): a typeface at a size, measured with Android's Paint.
package org.anddev.andengine.opengl.font;

import org.anddev.andengine.opengl.texture.ITexture;

import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;

public class Font {
	private final ITexture mTexture;
	private final Paint mPaint;
	private final float mSize;
	private final int mLineHeight;

	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mSize = pSize;
		this.mPaint = new Paint();
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);
		final FontMetrics metrics = this.mPaint.getFontMetrics();
		final float height = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		// Without font metrics (as under a test runtime) the line takes the font size.
		this.mLineHeight = (int) Math.ceil(height > 0 ? height : pSize) + 2;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public int getLineHeight() {
		return this.mLineHeight;
	}

	public int getLineGap() {
		return 0;
	}

	/**
	 * The width of one line of text in pixels. Where Paint has no glyph widths (a test runtime gives
	 * 0 or 1 pixel per character) each character counts 0.6 of the font size.
	 */
	public int getStringWidth(final String pText) {
		final float width = this.mPaint.measureText(pText);
		return (int) Math.ceil(width > pText.length() ? width : pText.length() * this.mSize * 0.6f);
	}
}
