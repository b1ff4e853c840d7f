// Stand-in for AndEngine GLES1 (org.anddev.andengine): the visible window onto the scene, carrying the HUD.
package org.anddev.andengine.engine.camera;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;

public class Camera implements IUpdateHandler {
	private float mCenterX;
	private float mCenterY;
	private final float mWidth;
	private final float mHeight;

	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mCenterX = pX + pWidth * 0.5f;
		this.mCenterY = pY + pHeight * 0.5f;
	}

	public float getMinX() {
		return this.mCenterX - this.mWidth * 0.5f;
	}

	public float getMinY() {
		return this.mCenterY - this.mHeight * 0.5f;
	}

	public float getCenterX() {
		return this.mCenterX;
	}

	public float getCenterY() {
		return this.mCenterY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
	}

	public HUD getHUD() {
		return this.mHUD;
	}

	public void setHUD(final HUD pHUD) {
		this.mHUD = pHUD;
		if(pHUD != null) {
			pHUD.setCamera(this);
		}
	}

	/** Updates the HUD's entity tree. */
	public void onUpdate(final float pSecondsElapsed) {
		// Only the HUD is updated here; AndEngine's Camera also recentres on its chase entity each
		// update, which this stub has no way to set.
		if(this.mHUD != null) {
			this.mHUD.onUpdate(pSecondsElapsed);
		}
	}

	public void reset() {
	}
}
