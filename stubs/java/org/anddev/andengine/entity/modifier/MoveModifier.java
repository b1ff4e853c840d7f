// Stand-in for AndEngine GLES1 (org.anddev.andengine): moves an entity between two points.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDoubleValueSpanModifier;

public class MoveModifier extends BaseDoubleValueSpanModifier<IEntity> implements IEntityModifier {

	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY,
			final float pToY) {
		super(pDuration, pFromX, pToX, pFromY, pToY, null);
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pX, final float pY) {
		pEntity.setPosition(pX, pY);
	}

	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(mDuration, mFromA, mToA, mFromB, mToB);
	}
}
