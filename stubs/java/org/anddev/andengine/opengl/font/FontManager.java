// Stand-in for AndEngine GLES1 (org.anddev.andengine): keeps the fonts in use (nothing to upload here).
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

	public synchronized void loadFont(final Font pFont) {
		if(!this.mFontsManaged.contains(pFont)) {
			this.mFontsManaged.add(pFont);
		}
	}

	public void loadFonts(final Font ... pFonts) {
		for(final Font font : pFonts) {
			this.loadFont(font);
		}
	}
}
