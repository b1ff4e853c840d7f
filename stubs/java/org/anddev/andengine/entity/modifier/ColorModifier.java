// Stand-in for AndEngine GLES1 (org.anddev.andengine): tints an entity through setColor(r, g, b).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseTripleValueSpanModifier;

public class ColorModifier extends BaseTripleValueSpanModifier<IEntity> implements IEntityModifier {

	public ColorModifier(final float pDuration, final float pFromRed, final float pToRed,
			final float pFromGreen, final float pToGreen, final float pFromBlue, final float pToBlue) {
		super(pDuration, pFromRed, pToRed, pFromGreen, pToGreen, pFromBlue, pToBlue, null);
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pRed, final float pGreen, final float pBlue) {
		pEntity.setColor(pRed, pGreen, pBlue);
	}

	@Override
	public ColorModifier deepCopy() {
		return new ColorModifier(mDuration, mFromA, mToA, mFromB, mToB, mFromC, mToC);
	}
}
