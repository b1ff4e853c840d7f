// Stand-in for AndEngine GLES1 (org.anddev.andengine): a background that shows one sprite.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground implements IBackground {
	private final BaseSprite mSprite;

	public SpriteBackground(final BaseSprite pSprite) {
		this.mSprite = pSprite;
	}

	public BaseSprite getSprite() {
		return this.mSprite;
	}

	/** Nothing changes over time in a still background. */
	public void onUpdate(final float pSecondsElapsed) {
	}

	public void reset() {
	}
}
