// Stand-in for AndEngine GLES1 (org.anddev.andengine): moves an entity by an offset.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDoubleValueChangeModifier;

/**
 * Each step moves the entity from where it is by its share of the offset.
 */
public class MoveByModifier extends BaseDoubleValueChangeModifier<IEntity> implements IEntityModifier {

	public MoveByModifier(final float pDuration, final float pX, final float pY) {
		super(pDuration, pX, pY, null);
	}

	public MoveByModifier(final float pDuration, final float pX, final float pY,
			final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pX, pY, pEntityModifierListener);
	}

	@Override
	protected void onChangeValues(final float pSecondsElapsed, final IEntity pEntity, final float pX,
			final float pY) {
		pEntity.setPosition(pEntity.getX() + pX, pEntity.getY() + pY);
	}

	@Override
	public MoveByModifier deepCopy() {
		return new MoveByModifier(mDuration, mValueA, mValueB);
	}
}
