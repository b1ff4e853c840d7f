// Stand-in for AndEngine GLES1 (org.anddev.andengine): a text that can be changed, up to a maximum length.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class ChangeableText extends Text {
	private final int mCharactersMaximum;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, pText.length());
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT, pCharactersMaximum);
	}

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign, final int pCharactersMaximum) {
		super(pX, pY, pFont, ChangeableText.truncate(pText, pCharactersMaximum), pHorizontalAlign);
		this.mCharactersMaximum = pCharactersMaximum;
	}

	/** Shows pText, cut to the maximum length given at construction. */
	public void setText(final String pText) {
		this.updateText(ChangeableText.truncate(pText, this.mCharactersMaximum));
	}

	private static String truncate(final String pText, final int pCharactersMaximum) {
		return pText.length() > pCharactersMaximum ? pText.substring(0, pCharactersMaximum) : pText;
	}
}
