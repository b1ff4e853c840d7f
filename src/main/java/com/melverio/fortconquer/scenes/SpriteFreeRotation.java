/*
 * Overrides only the two coordinate conversions, adding the host's rotation about a second pivot
 * to this sprite's own scale and rotation. Until a host is set both fall back to the plain
 * sprite's conversions. Scene to local undoes the forward steps in reverse order.
 */
package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A sprite bound to a host sprite (a mouth to its head, a weapon to its arm). Besides its own
 * scale and rotation, it turns by the host's current rotation about a second pivot, the joint on
 * the host given in this sprite's local coordinates, so it follows the host as the host turns.
 */
public class SpriteFreeRotation extends Sprite {

	private BaseSprite mHostSprite;
	/**
	 * The second pivot is applied after this sprite's own scale and rotation; it is 0, 0 until
	 * setRotationCenter2 is called.
	 */
	private float mRotationCenter2X;
	private float mRotationCenter2Y;

	public SpriteFreeRotation(float pX, float pY, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
	}

	public void setHostSprite(BaseSprite host) {
		mHostSprite = host;
	}

	public void setRotationCenter2(float pX, float pY) {
		mRotationCenter2X = pX;
		mRotationCenter2Y = pY;
	}

	/**
	 * Scale about the scale centre, own rotation about the rotation centre, the host's rotation
	 * about the second pivot, then the position and the parent's transform.
	 */
	@Override
	public float[] convertLocalToSceneCoordinates(float pX, float pY) {
		if (mHostSprite == null) {
			return super.convertLocalToSceneCoordinates(pX, pY);
		}
		// Scales about the scale centre: with scale centre 10 and scale 2, local x 15 becomes (15
		// - 10) * 2 + 10 = 20.
		float x = (pX - getScaleCenterX()) * getScaleX() + getScaleCenterX();
		float y = (pY - getScaleCenterY()) * getScaleY() + getScaleCenterY();
		float[] p = rotate(x, y, getRotation(), getRotationCenterX(), getRotationCenterY());
		// The host's rotation is read on every call, so the result tracks the host without this
		// sprite being updated when the host turns.
		p = rotate(p[0], p[1], mHostSprite.getRotation(), mRotationCenter2X, mRotationCenter2Y);
		x = p[0] + getX();
		y = p[1] + getY();
		IEntity parent = getParent();
		return parent == null ? new float[] { x, y } : parent
				.convertLocalToSceneCoordinates(x, y);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		if (mHostSprite == null) {
			return super.convertSceneToLocalCoordinates(pX, pY);
		}
		IEntity parent = getParent();
		// The inverse goes parent first, then removes the position, the host's rotation and the
		// own rotation (both negated), and divides out the scale.
		float[] p = parent == null ? new float[] { pX, pY } : parent
				.convertSceneToLocalCoordinates(pX, pY);
		p = rotate(p[0] - getX(), p[1] - getY(), -mHostSprite.getRotation(),
				mRotationCenter2X, mRotationCenter2Y);
		p = rotate(p[0], p[1], -getRotation(), getRotationCenterX(), getRotationCenterY());
		// A scale of 0 divides by zero here and gives an infinite or NaN result.
		float x = (p[0] - getScaleCenterX()) / getScaleX() + getScaleCenterX();
		float y = (p[1] - getScaleCenterY()) / getScaleY() + getScaleCenterY();
		return new float[] { x, y };
	}

	private static float[] rotate(float x, float y, float degrees, float centerX, float centerY) {
		if (degrees == 0) {
			return new float[] { x, y };
		}
		double rad = Math.toRadians(degrees);
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);
		float dx = x - centerX;
		float dy = y - centerY;
		// Rotation about the centre: (10, 0) turned 90 degrees about 0, 0 gives about (0, 10), so
		// positive degrees turn +x towards +y.
		return new float[] { centerX + dx * cos - dy * sin, centerY + dx * sin + dy * cos };
	}
}
