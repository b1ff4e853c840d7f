// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier that only waits.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.BaseDurationModifier;

public class DelayModifier extends BaseDurationModifier<IEntity> implements IEntityModifier {

	public DelayModifier(final float pDuration) {
		super(pDuration);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, pEntityModifierListener);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pEntity) {
	}

	/** Copies leave the listeners out, as every copy here does. */
	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(mDuration);
	}
}
