/*
 * Runs a chain of timed steps from a single static queue, shared by all callers and guarded by the
 * class lock. Callers open a queue with startQueue, append steps, then call executeQueue. Each
 * Step registers itself as an entity modifier on its host, so its clock advances only through that
 * entity's updates. When a step ends it runs onEnd, then, under the lock, starts the next step if
 * it is still the current one. sCurrent is the one running step, null when the queue is idle or
 * used up.
 */
package com.melverio.fortconquer;

import com.melverio.andplugin.modifier.TriggerCondition;
import com.melverio.fortconquer.scenes.SmartEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * One global queue of timed steps for the stage intro and endings: build it with startQueue and
 * the step methods, then run it with executeQueue. Each step starts when the one before it ends.
 * A step runs as a modifier on the entity given with it, so its time is the game time of that
 * entity, and its work is done on the update thread. Times are in milliseconds.
 */
public final class EffectUtil {

	/**
	 * Shared timer for work on a fixed wall-clock period; its thread does not keep the
	 * application alive.
	 */
	public static final Timer timer = new Timer("EffectUtil", true);

	/**
	 * Steps not yet started, in order; startNext takes them from the front.
	 */
	private static List<Step> sQueue = new ArrayList<Step>();
	private static Step sCurrent;

	private EffectUtil() {
	}

	/**
	 * Begins a new, empty queue. The steps of the previous queue that have not ended are dropped.
	 */
	public static synchronized void startQueue(SmartEntity host) {
		if (sCurrent != null) {
			// The running step is not unregistered here; it is flagged, ends at its next update
			// and starts nothing.
			sCurrent.mCancelled = true;
			sCurrent = null;
		}
		sQueue = new ArrayList<Step>();
	}

	/**
	 * Waits until condition is satisfied, checked on every update of host, or until timeoutMs
	 * have passed, whichever comes first.
	 */
	public static synchronized void blockUntil(SmartEntity host, int timeoutMs,
			final TriggerCondition condition) {
		sQueue.add(new Step(host, timeoutMs) {
			@Override
			protected boolean isDone() {
				// isDone is only asked while time remains. Once timeoutMs has passed the step ends
				// without asking, and the queue moves on in both cases.
				return condition.satisfied();
			}
		});
	}

	/**
	 * Runs task after delayMs.
	 */
	public static synchronized void delayCall(SmartEntity host, final Runnable task, int delayMs) {
		sQueue.add(new Step(host, delayMs) {
			@Override
			protected void onEnd() {
				task.run();
			}
		});
	}

	/**
	 * A pause of ms.
	 */
	public static synchronized void blank(SmartEntity host, int ms) {
		sQueue.add(new Step(host, ms));
	}

	/**
	 * Moves the camera centre from where it is when the step starts to (toX, toY) at an even pace
	 * over durationMs.
	 */
	public static synchronized void moveCamera(SmartEntity host, float toX, float toY,
			float durationMs) {
		sQueue.add(new CameraStep(host, toX, toY, durationMs));
	}

	/**
	 * Puts the camera centre on (fromX, fromY), then moves it to (toX, toY) at an even pace over
	 * durationMs.
	 */
	public static synchronized void moveCamera(SmartEntity host, float fromX, float fromY,
			float toX, float toY, float durationMs) {
		CameraStep step = new CameraStep(host, toX, toY, durationMs);
		step.mFromGiven = true;
		step.mFromX = fromX;
		step.mFromY = fromY;
		sQueue.add(step);
	}

	/**
	 * Starts the queue built since startQueue, unless it is already running.
	 */
	public static synchronized void executeQueue() {
		// Calling this again while a step runs does not start a second chain, and steps added
		// meanwhile are still reached in turn. With an empty queue, sCurrent stays null.
		if (sCurrent == null) {
			startNext();
		}
	}

	private static synchronized void startNext() {
		sCurrent = sQueue.isEmpty() ? null : sQueue.remove(0);
		if (sCurrent != null) {
			sCurrent.start();
		}
	}

	private static SmoothCamera getCamera() {
		return AppContext.getActivity().getCamera();
	}

	/**
	 * A step lasting ms on host, registered there as an entity modifier. When its time is up, or
	 * isDone says so, it calls onEnd and starts the next step. A cancelled step ends at its next
	 * update without doing either.
	 */
	private static class Step implements IEntityModifier {
		protected final SmartEntity mHost;
		protected final float mDuration;
		protected float mSecondsElapsed = 0;
		protected boolean mFinished = false;
		protected boolean mCancelled = false;

		Step(SmartEntity host, float ms) {
			mHost = host;
			// Stored in seconds to match the engine's update times: 1500 ms becomes 1.5.
			mDuration = ms / 1000f;
		}

		void start() {
			mHost.registerEntityModifier(this);
		}

		protected boolean isDone() {
			return false;
		}

		protected void onProgress() {
		}

		protected void onEnd() {
		}

		@Override
		public float onUpdate(float pSecondsElapsed, IEntity pItem) {
			if (mFinished) {
				return 0;
			}
			if (mCancelled) {
				mFinished = true;
				return 0;
			}
			// Time is clamped to what remains. With a 1.0 s duration, 0.9 s elapsed and a 0.25 s
			// update, only 0.1 is used and the step ends on this update.
			float used = Math.min(pSecondsElapsed, mDuration - mSecondsElapsed);
			mSecondsElapsed += used;
			// A zero duration ends on the first update without calling onProgress or isDone.
			if (mSecondsElapsed < mDuration && !isDone()) {
				onProgress();
				return used;
			}
			mFinished = true;
			onEnd();
			// The lock is taken only after onEnd, so it is not held while the callback runs.
			synchronized (EffectUtil.class) {
				// onEnd may have begun another queue, which cancels this one.
				if (!mCancelled && sCurrent == this) {
					startNext();
				}
			}
			return used;
		}

		@Override
		public void reset() {
			// Clears the time and the finished flag but not mCancelled, so a cancelled step stays
			// cancelled.
			mSecondsElapsed = 0;
			mFinished = false;
		}

		@Override
		public boolean isFinished() {
			return mFinished;
		}

		@Override
		public float getSecondsElapsed() {
			return mSecondsElapsed;
		}

		@Override
		public float getDuration() {
			return mDuration;
		}

		/**
		 * Steps take no listeners; they start the next step themselves.
		 */
		@Override
		public void addModifierListener(IModifierListener<IEntity> pModifierListener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean removeModifierListener(IModifierListener<IEntity> pModifierListener) {
			return false;
		}

		@Override
		public IEntityModifier deepCopy() throws DeepCopyNotSupportedException {
			throw new DeepCopyNotSupportedException();
		}
	}

	private static class CameraStep extends Step {
		protected boolean mFromGiven = false;
		protected float mFromX;
		protected float mFromY;
		protected final float mToX;
		protected final float mToY;

		CameraStep(SmartEntity host, float toX, float toY, float durationMs) {
			super(host, durationMs);
			mToX = toX;
			mToY = toY;
		}

		@Override
		void start() {
			if (mFromGiven) {
				// The start point is applied when the step starts, not when it was queued.
				getCamera().setCenterDirect(mFromX, mFromY);
			} else {
				// Read when the step starts, so the end point of a camera step just before becomes
				// this step's start.
				mFromX = getCamera().getCenterX();
				mFromY = getCamera().getCenterY();
			}
			super.start();
		}

		@Override
		protected void onProgress() {
			// Linear: moving x from 400 to 800 over 2000 ms puts it at 500 after 0.5 s (done =
			// 0.25). onProgress only runs while mSecondsElapsed is below mDuration, so there is
			// never a division by zero, and the last update before the end falls short of 1, which
			// is why onEnd snaps to the target.
			float done = mSecondsElapsed / mDuration;
			getCamera().setCenterDirect(mFromX + (mToX - mFromX) * done,
					mFromY + (mToY - mFromY) * done);
		}

		@Override
		protected void onEnd() {
			getCamera().setCenterDirect(mToX, mToY);
		}
	}
}
