// Replacement for the add-on library com.melverio.andplugin: moves an entity to a point, speeding up on the way.
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

/**
 * Moves from where the entity is when it starts (or after a reset) to (toX, toY) in the given
 * time, with a constant acceleration in px/s². The start speed is chosen so the entity arrives on
 * time; when the acceleration is too large for that it starts from rest and accelerates just
 * enough. A duration of 0 or less jumps to the target on the first update.
 */
public class AcceleratedMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

	private final float mToX;
	private final float mToY;
	private final float mAcceleration;
	private float mFromX;
	private float mFromY;

	public AcceleratedMoveModifier(final float pToX, final float pToY, final float pDuration,
			final float pAcceleration) {
		super(Math.max(0, pDuration));
		mToX = pToX;
		mToY = pToY;
		mAcceleration = pAcceleration;
	}

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
		mFromX = pEntity.getX();
		mFromY = pEntity.getY();
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		final float t = getSecondsElapsed();
		if (t >= mDuration) {
			pEntity.setPosition(mToX, mToY);
			return;
		}
		// Share of the way done: (1 - k) u + k u², u = t / duration, where k is the part of the
		// distance owed to the acceleration (0 = even speed, 1 = from rest).
		final float distance = (float) Math.hypot(mToX - mFromX, mToY - mFromY);
		final float k = distance > 0 ? Math.min(1, mAcceleration * mDuration * mDuration / (2 * distance)) : 1;
		final float u = t / mDuration;
		final float share = (1 - k) * u + k * u * u;
		pEntity.setPosition(mFromX + (mToX - mFromX) * share, mFromY + (mToY - mFromY) * share);
	}

	@Override
	public AcceleratedMoveModifier deepCopy() {
		return new AcceleratedMoveModifier(mToX, mToY, mDuration, mAcceleration);
	}
}
