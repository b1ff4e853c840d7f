// Stand-in for AndEngine GLES1 (org.anddev.andengine): turns an entity by an angle.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseSingleValueChangeModifier;

public class RotationByModifier extends BaseSingleValueChangeModifier<IEntity> implements IEntityModifier {

	public RotationByModifier(final float pDuration, final float pRotation) {
		super(pDuration, pRotation, null);
	}

	@Override
	protected void onChangeValue(final float pSecondsElapsed, final IEntity pEntity, final float pRotation) {
		pEntity.setRotation(pEntity.getRotation() + pRotation);
	}

	@Override
	public RotationByModifier deepCopy() {
		return new RotationByModifier(mDuration, mValueA);
	}
}
