// Stand-in for AndEngine GLES1 (org.anddev.andengine): runs modifiers side by side.
package org.anddev.andengine.util.modifier;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the given array by duration, longest first. Every modifier gets the full time of each
 * update; the whole finishes when the longest one does.
 */
public abstract class ParallelModifier<T> extends BaseModifier<T> {

	private final IModifier<T>[] mModifiers;
	private boolean mStarted;

	public ParallelModifier(final IModifierListener<T> pModifierListener, final IModifier<T>[] pModifiers) {
		super(pModifierListener);
		Arrays.sort(pModifiers, new Comparator<IModifier<T>>() {
			@Override
			public int compare(final IModifier<T> pA, final IModifier<T> pB) {
				return Float.compare(pB.getDuration(), pA.getDuration());
			}
		});
		// An empty array is accepted here and fails later at mModifiers[0], whereas GLES1 rejects
		// it in the constructor with an IllegalArgumentException.
		mModifiers = pModifiers;
	}

	@Override
	public float getSecondsElapsed() {
		return mModifiers[0].getSecondsElapsed();
	}

	@Override
	public float getDuration() {
		return mModifiers[0].getDuration();
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onModifierStarted(pItem);
		}
		float used = 0;
		for (IModifier<T> modifier : mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
		}
		if (mModifiers[0].isFinished()) {
			mFinished = true;
			onModifierFinished(pItem);
		}
		return used;
	}

	@Override
	public void reset() {
		mFinished = false;
		mStarted = false;
		for (IModifier<T> modifier : mModifiers) {
			modifier.reset();
		}
	}

	/** Copies of the modifiers, in an array of the same runtime type. */
	protected IModifier<T>[] deepCopySubModifiers() {
		return deepCopyAll(mModifiers);
	}
}
