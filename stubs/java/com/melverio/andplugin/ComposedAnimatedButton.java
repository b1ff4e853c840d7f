// Replacement for the add-on library com.melverio.andplugin: a ComposedAnimatedSprite that works as a push button.
package com.melverio.andplugin;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * A button over a region with tile 0 = up and tile 1 = down. While pressed and inside it shows
 * tile 1 (when animation is enabled); on a release inside after a press it runs its click task
 * once (when the task is enabled).
 */
public class ComposedAnimatedButton extends ComposedAnimatedSprite {

	private Runnable mClickTask;
	private boolean mEnableAnimated = true;
	private boolean mEnableTask = true;
	/** Pixels the hit box grows on every side. */
	private int mAreaExtend;
	private boolean mPressed;

	public ComposedAnimatedButton(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		this(pX, pY, pTiledTextureRegion, null);
	}

	public ComposedAnimatedButton(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion,
			final Runnable pClickTask) {
		super(pX, pY, pTiledTextureRegion);
		this.mClickTask = pClickTask;
	}

	public void setClickTask(final Runnable pClickTask) {
		this.mClickTask = pClickTask;
	}

	/** When false, pressing no longer changes the tile. */
	public void setEnableAnimated(final boolean pEnableAnimated) {
		this.mEnableAnimated = pEnableAnimated;
	}

	/** When false, a click no longer runs the task. */
	public void setEnableTask(final boolean pEnableTask) {
		this.mEnableTask = pEnableTask;
	}

	public void setAreaExtend(final int pAreaExtend) {
		this.mAreaExtend = pAreaExtend;
	}

	/** Shows the pressed tile. */
	public void onPressDown() {
		if (this.mEnableAnimated) {
			setCurrentTileIndex(1);
		}
	}

	/** Shows the normal tile. */
	public void onPressUp() {
		if (this.mEnableAnimated) {
			setCurrentTileIndex(0);
		}
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		if (this.mAreaExtend == 0) {
			return super.contains(pX, pY);
		}
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		final int extend = this.mAreaExtend;
		return local[0] >= -extend && local[0] <= getWidth() + extend
				&& local[1] >= -extend && local[1] <= getHeight() + extend;
	}

	/**
	 * Reads the event's own coordinates. A second call for the same release does nothing, as the
	 * press has ended.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		final boolean inside = contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		if (pSceneTouchEvent.isActionDown()) {
			this.mPressed = inside;
			if (inside) {
				onPressDown();
			}
		} else if (this.mPressed) {
			if (pSceneTouchEvent.isActionMove()) {
				if (inside) {
					onPressDown();
				} else {
					onPressUp();
				}
			} else {
				// Up or cancel ends the press; only an up inside clicks.
				this.mPressed = false;
				onPressUp();
				if (pSceneTouchEvent.isActionUp() && inside && this.mEnableTask && this.mClickTask != null) {
					this.mClickTask.run();
				}
			}
		}
		return true;
	}
}
