// Replacement for the add-on library com.melverio.andplugin: repeats an entity modifier.
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;

/**
 * Repeats its modifier pCount times; -1 repeats it forever.
 */
public class LoopModifier extends LoopEntityModifier {

	public LoopModifier(final IEntityModifier pEntityModifier, final int pCount) {
		super(pEntityModifier, pCount);
	}
}
