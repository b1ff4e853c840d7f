// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier taking three values from a start to an end.
package org.anddev.andengine.util.modifier;

public abstract class BaseTripleValueSpanModifier<T> extends BaseDurationModifier<T> {

	protected final float mFromA;
	protected final float mToA;
	protected final float mFromB;
	protected final float mToB;
	protected final float mFromC;
	protected final float mToC;

	public BaseTripleValueSpanModifier(final float pDuration, final float pFromA, final float pToA,
			final float pFromB, final float pToB, final float pFromC, final float pToC,
			final IModifierListener<T> pModifierListener) {
		super(pDuration, pModifierListener);
		mFromA = pFromA;
		mToA = pToA;
		mFromB = pFromB;
		mToB = pToB;
		mFromC = pFromC;
		mToC = pToC;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final T pItem) {
		// All three values move linearly with elapsed time, with no ease function as AndEngine's
		// span modifiers allow.
		onSetValues(pItem, getValue(mFromA, mToA), getValue(mFromB, mToB), getValue(mFromC, mToC));
	}

	protected abstract void onSetValues(T pItem, float pValueA, float pValueB, float pValueC);
}
