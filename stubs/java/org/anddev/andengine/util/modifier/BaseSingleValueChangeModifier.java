// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier changing one value by a total amount.
package org.anddev.andengine.util.modifier;

/**
 * Each step applies value / duration * seconds of the step.
 */
public abstract class BaseSingleValueChangeModifier<T> extends BaseDurationModifier<T> {

	protected final float mValueA;

	public BaseSingleValueChangeModifier(final float pDuration, final float pValueA,
			final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		mValueA = pValueA;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		onChangeValue(pSecondsElapsed, pItem, mValueA * getStepShare(pSecondsElapsed));
	}

	protected abstract void onChangeValue(float pSecondsElapsed, T pItem, float pValueA);
}
