// Stand-in for AndEngine GLES1 (org.anddev.andengine): runs modifiers one after another.
package org.anddev.andengine.util.modifier;

/**
 * Runs its modifiers in order, handing time left over by a finishing one to the next. It starts
 * with the first and finishes with the last; its duration is the sum of theirs.
 */
public abstract class SequenceModifier<T> extends BaseModifier<T> {

	private final IModifier<T>[] mSubSequenceModifiers;
	private int mCurrentIndex;
	private float mSecondsElapsed;
	private boolean mStarted;

	public SequenceModifier(final IModifierListener<T> pModifierListener, final IModifier<T>[] pModifiers) {
		super(pModifierListener);
		// An empty array is accepted here and fails at the first onUpdate, whereas GLES1 rejects
		// it in the constructor with an IllegalArgumentException.
		mSubSequenceModifiers = pModifiers;
	}

	@Override
	public float getSecondsElapsed() {
		return mSecondsElapsed;
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (IModifier<T> modifier : mSubSequenceModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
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
		float remaining = pSecondsElapsed;
		do {
			final IModifier<T> modifier = mSubSequenceModifiers[mCurrentIndex];
			remaining -= modifier.onUpdate(remaining, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			if (++mCurrentIndex == mSubSequenceModifiers.length) {
				mFinished = true;
				break;
			}
		} while (remaining > 0);
		final float used = pSecondsElapsed - remaining;
		mSecondsElapsed += used;
		if (mFinished) {
			onModifierFinished(pItem);
		}
		return used;
	}

	@Override
	public void reset() {
		mFinished = false;
		mStarted = false;
		mCurrentIndex = 0;
		mSecondsElapsed = 0;
		for (IModifier<T> modifier : mSubSequenceModifiers) {
			modifier.reset();
		}
	}

	/** Copies of the modifiers, in an array of the same runtime type. */
	protected IModifier<T>[] deepCopySubModifiers() {
		return deepCopyAll(mSubSequenceModifiers);
	}
}
