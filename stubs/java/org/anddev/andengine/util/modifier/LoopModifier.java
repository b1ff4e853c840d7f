// Stand-in for AndEngine GLES1 (org.anddev.andengine): repeats a modifier a number of times or forever.
package org.anddev.andengine.util.modifier;

/**
 * Runs its modifier pLoopCount times, resetting it between runs and handing leftover time on.
 * LOOP_CONTINUOUS never finishes. As in GLES1, reset() restarts the loops but leaves mFinished
 * as it is; subclasses clear it where they need to.
 */
public abstract class LoopModifier<T> extends BaseModifier<T> {

	public static final int LOOP_CONTINUOUS = -1;

	protected final IModifier<T> mModifier;
	protected final int mLoopCount;
	private int mLoop;
	private float mSecondsElapsed;
	private boolean mStarted;

	/**
	 * This stub has no per-loop listener, unlike GLES1's LoopModifier, which can also report the
	 * start and end of each loop.
	 */
	public LoopModifier(final IModifierListener<T> pModifierListener, final IModifier<T> pModifier,
			final int pLoopCount) {
		super(pModifierListener);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	@Override
	public float getSecondsElapsed() {
		return mSecondsElapsed;
	}

	@Override
	public float getDuration() {
		return mLoopCount == LOOP_CONTINUOUS ? -1 : mModifier.getDuration() * mLoopCount;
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
			final float used = mModifier.onUpdate(remaining, pItem);
			remaining -= used;
			if (!mModifier.isFinished()) {
				break;
			}
			if (mLoopCount != LOOP_CONTINUOUS && ++mLoop >= mLoopCount) {
				mFinished = true;
				break;
			}
			mModifier.reset();
			if (used <= 0) {
				// A run that takes no time repeats once per update, not endlessly.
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
		mStarted = false;
		mLoop = 0;
		mSecondsElapsed = 0;
		mModifier.reset();
	}
}
