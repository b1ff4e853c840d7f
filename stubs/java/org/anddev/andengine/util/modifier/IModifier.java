// Stand-in for AndEngine GLES1 (org.anddev.andengine): a timed change applied to an item, with listeners.
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	public void reset();

	public boolean isFinished();

	public float getSecondsElapsed();

	public float getDuration();

	/**
	 * Advances the modifier on pItem.
	 * @return the seconds consumed.
	 */
	public float onUpdate(final float pSecondsElapsed, final T pItem);

	public void addModifierListener(final IModifierListener<T> pModifierListener);

	public boolean removeModifierListener(final IModifierListener<T> pModifierListener);

	public IModifier<T> deepCopy() throws DeepCopyNotSupportedException;

	public static class DeepCopyNotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	public static interface IModifierListener<T> {
		public void onModifierStarted(final IModifier<T> pModifier, final T pItem);

		public void onModifierFinished(final IModifier<T> pModifier, final T pItem);
	}
}
