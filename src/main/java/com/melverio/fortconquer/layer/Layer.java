/*
 * Redeclares both attach hooks as abstract, so every subclass must write its own instead of
 * inheriting SmartEntity's.
 */
package com.melverio.fortconquer.layer;

import com.melverio.fortconquer.scenes.SmartEntity;

/**
 * Base of the dialogs and composite components. Every layer says what it does when it is
 * attached to or detached from its parent.
 */
public abstract class Layer extends SmartEntity {

	@Override
	public abstract void onAttached();

	@Override
	public abstract void onDetached();
}
