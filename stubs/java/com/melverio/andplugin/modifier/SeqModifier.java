// Replacement for the add-on library com.melverio.andplugin: runs entity modifiers one after another.
package com.melverio.andplugin.modifier;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;

/**
 * A sequence as SequenceEntityModifier: children in order, and reset() resets all of them.
 */
public class SeqModifier extends SequenceEntityModifier {

	public SeqModifier(final IEntityModifier... pEntityModifiers) {
		super(pEntityModifiers);
	}
}
