// Stand-in for AndEngine GLES1 (org.anddev.andengine): a camera whose centre moves toward its target at a bounded speed.
package org.anddev.andengine.engine.camera;

public class SmoothCamera extends Camera {
	private float mMaxVelocityX;
	private float mMaxVelocityY;

	private float mTargetCenterX;
	private float mTargetCenterY;

	/** The zoom factor stays 1 here, so the zoom speed is not used. */
	public SmoothCamera(final float pX, final float pY, final float pWidth, final float pHeight, final float pMaxVelocityX, final float pMaxVelocityY, final float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
		this.mTargetCenterX = this.getCenterX();
		this.mTargetCenterY = this.getCenterY();
	}

	public void setMaxVelocity(final float pMaxVelocityX, final float pMaxVelocityY) {
		this.mMaxVelocityX = pMaxVelocityX;
		this.mMaxVelocityY = pMaxVelocityY;
	}

	/** Sets only the target; the centre follows it in onUpdate. */
	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	/** Jumps to the centre at once. */
	public void setCenterDirect(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.mTargetCenterX = pCenterX;
		this.mTargetCenterY = pCenterY;
	}

	/** Updates the HUD, then moves the centre toward the target by at most the maximum velocity. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		final float centerX = this.getCenterX();
		final float centerY = this.getCenterY();
		if(centerX != this.mTargetCenterX || centerY != this.mTargetCenterY) {
			final float stepX = this.mMaxVelocityX * pSecondsElapsed;
			final float stepY = this.mMaxVelocityY * pSecondsElapsed;
			final float newX = centerX + Math.max(-stepX, Math.min(stepX, this.mTargetCenterX - centerX));
			final float newY = centerY + Math.max(-stepY, Math.min(stepY, this.mTargetCenterY - centerY));
			super.setCenter(newX, newY);
		}
	}
}
