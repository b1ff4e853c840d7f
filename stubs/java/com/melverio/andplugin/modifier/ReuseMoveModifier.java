// Replacement for the add-on library com.melverio.andplugin: a move at constant speed that is retargeted and registered again.
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

/**
 * Moves the entity from where it is when it starts to the target at pSpeed px/s, so the time
 * follows the distance. reset(x, y) is called and the instance registered again on every update
 * while a DragLayer rests: it first takes the instance off its entity, so it is never registered
 * twice nor run twice per update, and it restarts only for a new target or when the entity has
 * left the target it reached.
 */
public class ReuseMoveModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

	private final float mSpeed;
	private float mToX;
	private float mToY;
	private float mFromX;
	private float mFromY;
	private IEntity mEntity;

	public ReuseMoveModifier(final float pToX, final float pToY, final float pSpeed) {
		super(0);
		mToX = pToX;
		mToY = pToY;
		mSpeed = pSpeed;
	}

	public void reset(final float pToX, final float pToY) {
		if (mEntity != null) {
			mEntity.unregisterEntityModifier(this);
		}
		if (pToX != mToX || pToY != mToY
				|| mFinished && (mEntity == null || mEntity.getX() != pToX || mEntity.getY() != pToY)) {
			mToX = pToX;
			mToY = pToY;
			reset();
		}
	}

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
		mEntity = pEntity;
		mFromX = pEntity.getX();
		mFromY = pEntity.getY();
		mDuration = (float) Math.hypot(mToX - mFromX, mToY - mFromY) / mSpeed;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		pEntity.setPosition(getValue(mFromX, mToX), getValue(mFromY, mToY));
	}

	@Override
	public ReuseMoveModifier deepCopy() {
		return new ReuseMoveModifier(mToX, mToY, mSpeed);
	}
}
