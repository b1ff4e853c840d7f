// Stand-in for AndEngine GLES1 (org.anddev.andengine): base of every modifier, with its finished flag and listeners.
package org.anddev.andengine.util.modifier;

import java.util.ArrayList;

/**
 * Holds the finished flag and the listeners. Listeners fire in reverse registration order.
 */
public abstract class BaseModifier<T> implements IModifier<T> {

	protected boolean mFinished;
	private final ArrayList<IModifierListener<T>> mModifierListeners = new ArrayList<IModifierListener<T>>(2);

	public BaseModifier() {
	}

	public BaseModifier(final IModifierListener<T> pModifierListener) {
		addModifierListener(pModifierListener);
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	/** A null listener is ignored, so copies can pass null. */
	@Override
	public void addModifierListener(final IModifierListener<T> pModifierListener) {
		if (pModifierListener != null) {
			mModifierListeners.add(pModifierListener);
		}
	}

	@Override
	public boolean removeModifierListener(final IModifierListener<T> pModifierListener) {
		return mModifierListeners.remove(pModifierListener);
	}

	protected void onModifierStarted(final T pItem) {
		for (int i = mModifierListeners.size() - 1; i >= 0; i--) {
			mModifierListeners.get(i).onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final T pItem) {
		for (int i = mModifierListeners.size() - 1; i >= 0; i--) {
			mModifierListeners.get(i).onModifierFinished(this, pItem);
		}
	}

	/** Copies of pModifiers, in an array of the same runtime type. */
	protected static <T> IModifier<T>[] deepCopyAll(final IModifier<T>[] pModifiers) {
		final IModifier<T>[] copies = pModifiers.clone();
		for (int i = 0; i < copies.length; i++) {
			copies[i] = copies[i].deepCopy();
		}
		return copies;
	}
}
