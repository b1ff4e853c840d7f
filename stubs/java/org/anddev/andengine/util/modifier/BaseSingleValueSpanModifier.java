// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier taking one value from a start to an end.
package org.anddev.andengine.util.modifier;

public abstract class BaseSingleValueSpanModifier<T> extends BaseDurationModifier<T> {

	protected final float mFromA;
	protected final float mToA;

	public BaseSingleValueSpanModifier(final float pDuration, final float pFromA, final float pToA,
			final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		mFromA = pFromA;
		mToA = pToA;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		onSetValue(pItem, getValue(mFromA, mToA));
	}

	protected abstract void onSetValue(T pItem, float pValueA);
}
