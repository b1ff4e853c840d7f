// Stand-in for AndEngine GLES1 (org.anddev.andengine): turns an entity between two angles.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseSingleValueSpanModifier;

public class RotationModifier extends BaseSingleValueSpanModifier<IEntity> implements IEntityModifier {

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, pFromRotation, pToRotation, null);
	}

	@Override
	protected void onSetValue(final IEntity pEntity, final float pRotation) {
		pEntity.setRotation(pRotation);
	}

	@Override
	public RotationModifier deepCopy() {
		return new RotationModifier(mDuration, mFromA, mToA);
	}
}
