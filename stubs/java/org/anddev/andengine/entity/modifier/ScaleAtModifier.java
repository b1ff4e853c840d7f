// Stand-in for AndEngine GLES1 (org.anddev.andengine): scales an entity about a given centre.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

/**
 * Sets the scale centre when it starts, then scales as ScaleModifier.
 */
public class ScaleAtModifier extends ScaleModifier {

	private final float mScaleCenterX;
	private final float mScaleCenterY;

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale,
			final float pScaleCenterX, final float pScaleCenterY) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
	}

	public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale,
			final float pScaleCenterX, final float pScaleCenterY,
			final IEntityModifierListener pEntityModifierListener) {
		this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pScaleCenterX, pScaleCenterY,
				pEntityModifierListener);
	}

	public ScaleAtModifier(final float pDuration, final float pFromScaleX, final float pToScaleX,
			final float pFromScaleY, final float pToScaleY, final float pScaleCenterX, final float pScaleCenterY,
			final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, pEntityModifierListener);
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	protected void onManagedInitialize(final IEntity pEntity) {
		pEntity.setScaleCenter(mScaleCenterX, mScaleCenterY);
	}

	@Override
	public ScaleAtModifier deepCopy() {
		return new ScaleAtModifier(mDuration, mFromA, mToA, mFromB, mToB, mScaleCenterX, mScaleCenterY, null);
	}
}
