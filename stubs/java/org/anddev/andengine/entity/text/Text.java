// Stand-in for AndEngine GLES1 (org.anddev.andengine): a text shape sized by its font's measure of its lines.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final Font mFont;
	protected final HorizontalAlign mHorizontalAlign;
	protected String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.mHorizontalAlign = pHorizontalAlign;
		this.updateText(pText);
	}

	public String getText() {
		return this.mText;
	}

	/** Takes the text and re-measures: width = widest line, height = lines * line height plus gaps; re-centres scale and rotation. */
	protected final void updateText(final String pText) {
		this.mText = pText;
		final String[] lines = pText.split("\n", -1);
		int maxWidth = 0;
		for(final String line : lines) {
			maxWidth = Math.max(maxWidth, this.mFont.getStringWidth(line));
		}
		final float width = maxWidth;
		final float height = lines.length * this.mFont.getLineHeight() + (lines.length - 1) * this.mFont.getLineGap();
		this.mBaseWidth = width;
		this.mBaseHeight = height;
		this.mWidth = width;
		this.mHeight = height;
		this.mScaleCenterX = width * 0.5f;
		this.mScaleCenterY = height * 0.5f;
		this.mRotationCenterX = this.mScaleCenterX;
		this.mRotationCenterY = this.mScaleCenterY;
	}
}
