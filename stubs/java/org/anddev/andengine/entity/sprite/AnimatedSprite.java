// Stand-in for AndEngine GLES1 (org.anddev.andengine): a sprite over a tiled region that steps through its tiles.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends BaseSprite {
	public static final int LOOP_CONTINUOUS = -1;

	private static final long NANOSECONDS_PER_MILLISECOND = 1000000L;

	private boolean mAnimationRunning;
	private long mFrameDuration;
	private int mFrameCount;
	private long mAnimationProgress;
	private int mLoopCount;
	private int mRemainingLoopCount;
	private IAnimationListener mAnimationListener;

	/** The size is the tile size. */
	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion.getTileWidth(), pTiledTextureRegion.getTileHeight(), pTiledTextureRegion);
	}

	@Override
	public TiledTextureRegion getTextureRegion() {
		return (TiledTextureRegion) this.mTextureRegion;
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	public int getCurrentTileIndex() {
		return this.getTextureRegion().getCurrentTileIndex();
	}

	/** The only way the sprite changes its tile; the tile lives in the (possibly shared) region. */
	public void setCurrentTileIndex(final int pTileIndex) {
		this.getTextureRegion().setCurrentTileIndex(pTileIndex);
	}

	/** Loops over all tiles forever, pFrameDurationEach ms per tile. */
	public AnimatedSprite animate(final long pFrameDurationEach) {
		return this.animate(pFrameDurationEach, true);
	}

	public AnimatedSprite animate(final long pFrameDurationEach, final boolean pLoop) {
		return this.animate(pFrameDurationEach, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	/** Plays pLoopCount + 1 times. */
	public AnimatedSprite animate(final long pFrameDurationEach, final int pLoopCount) {
		return this.animate(pFrameDurationEach, pLoopCount, null);
	}

	public AnimatedSprite animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		return this.animate(pFrameDurationEach, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	/**
	 * Plays all tiles pLoopCount + 1 times (forever with LOOP_CONTINUOUS); pAnimationListener hears the end.
	 * A region with fewer than two tiles does not animate.
	 */
	public AnimatedSprite animate(final long pFrameDurationEach, final int pLoopCount, final IAnimationListener pAnimationListener) {
		final int frameCount = this.getTextureRegion().getTileCount();
		if(frameCount < 2) {
			return this;
		}
		this.mFrameCount = frameCount;
		this.mFrameDuration = Math.max(1, pFrameDurationEach) * NANOSECONDS_PER_MILLISECOND;
		this.mLoopCount = pLoopCount;
		this.mRemainingLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mAnimationProgress = 0;
		this.mAnimationRunning = true;
		return this;
	}

	public void stopAnimation() {
		this.mAnimationRunning = false;
	}

	public void stopAnimation(final int pTileIndex) {
		this.mAnimationRunning = false;
		this.setCurrentTileIndex(pTileIndex);
	}

	/** After the entity update, advances the animation; the listener hears the end on the tick after the last loop. */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if(!this.mAnimationRunning) {
			return;
		}
		final long loopDuration = this.mFrameDuration * this.mFrameCount;
		this.mAnimationProgress += (long) (pSecondsElapsed * 1000000000L);
		if(this.mAnimationProgress > loopDuration) {
			this.mAnimationProgress %= loopDuration;
			if(this.mLoopCount != LOOP_CONTINUOUS) {
				this.mRemainingLoopCount--;
			}
		}
		if(this.mLoopCount == LOOP_CONTINUOUS || this.mRemainingLoopCount >= 0) {
			this.setCurrentTileIndex((int) Math.min(this.mFrameCount - 1, this.mAnimationProgress / this.mFrameDuration));
		} else {
			this.mAnimationRunning = false;
			if(this.mAnimationListener != null) {
				this.mAnimationListener.onAnimationEnd(this);
			}
		}
	}

	public static interface IAnimationListener {
		public void onAnimationEnd(final AnimatedSprite pAnimatedSprite);
	}
}
