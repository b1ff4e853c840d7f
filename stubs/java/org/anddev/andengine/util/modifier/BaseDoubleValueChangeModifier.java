// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier changing two values by total amounts.
package org.anddev.andengine.util.modifier;

/**
 * Each step applies value / duration * seconds of the step, for both values.
 */
public abstract class BaseDoubleValueChangeModifier<T> extends BaseDurationModifier<T> {

	protected final float mValueA;
	protected final float mValueB;

	public BaseDoubleValueChangeModifier(final float pDuration, final float pValueA, final float pValueB,
			final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		mValueA = pValueA;
		mValueB = pValueB;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		final float share = getStepShare(pSecondsElapsed);
		onChangeValues(pSecondsElapsed, pItem, mValueA * share, mValueB * share);
	}

	protected abstract void onChangeValues(float pSecondsElapsed, T pItem, float pValueA, float pValueB);
}
