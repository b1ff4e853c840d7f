// Replacement for the add-on library com.melverio.andplugin: runs a task once after a delay.
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;

/**
 * Waits, runs the task once, then finishes. A reset runs it again after the next wait.
 */
public class DelayCallModifier extends DelayModifier {

	private final Runnable mRunnable;

	public DelayCallModifier(final float pDuration, final Runnable pRunnable) {
		super(pDuration);
		mRunnable = pRunnable;
	}

	@Override
	protected void onModifierFinished(final IEntity pEntity) {
		mRunnable.run();
		super.onModifierFinished(pEntity);
	}

	@Override
	public DelayCallModifier deepCopy() {
		return new DelayCallModifier(mDuration, mRunnable);
	}
}
