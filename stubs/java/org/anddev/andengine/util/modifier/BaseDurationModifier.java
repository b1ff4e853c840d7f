// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier that runs for a fixed time.
package org.anddev.andengine.util.modifier;

/**
 * The first update initialises and fires onModifierStarted. The last step is cut to the time
 * left, so the final value is exactly the target; then the modifier finishes and fires
 * onModifierFinished. A duration of 0 (or less) finishes on the first update.
 */
public abstract class BaseDurationModifier<T> extends BaseModifier<T> {

	protected float mDuration;
	private float mSecondsElapsed;
	private boolean mStarted;

	public BaseDurationModifier(final float pDuration) {
		mDuration = pDuration;
	}

	public BaseDurationModifier(final float pDuration, final IModifierListener<T> pModifierListener) {
		super(pModifierListener);
		mDuration = pDuration;
	}

	@Override
	public float getSecondsElapsed() {
		return mSecondsElapsed;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}

	@Override
	public void reset() {
		mFinished = false;
		mStarted = false;
		mSecondsElapsed = 0;
	}

	/** Returns the seconds consumed, which is less than pSecondsElapsed on the last step. */
	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			onManagedInitialize(pItem);
			onModifierStarted(pItem);
		}
		final float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += used;
		onManagedUpdate(used, pItem);
		if (mSecondsElapsed >= mDuration) {
			mSecondsElapsed = mDuration;
			mFinished = true;
			onModifierFinished(pItem);
		}
		return used;
	}

	protected void onManagedInitialize(final T pItem) {
	}

	protected abstract void onManagedUpdate(float pSecondsElapsed, T pItem);

	/** The value between pFrom and pTo at the time elapsed; exactly pTo at the end. */
	protected float getValue(final float pFrom, final float pTo) {
		if (mDuration <= 0 || mSecondsElapsed >= mDuration) {
			return pTo;
		}
		return pFrom + (pTo - pFrom) * (mSecondsElapsed / mDuration);
	}

	/** The share of a change that falls on a step of pSecondsElapsed; all of it at duration 0. */
	protected float getStepShare(final float pSecondsElapsed) {
		return mDuration <= 0 ? 1 : pSecondsElapsed / mDuration;
	}
}
