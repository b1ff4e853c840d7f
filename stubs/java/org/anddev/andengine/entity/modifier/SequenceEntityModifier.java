// Stand-in for AndEngine GLES1 (org.anddev.andengine): runs entity modifiers one after another.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.SequenceModifier;

public class SequenceEntityModifier extends SequenceModifier<IEntity> implements IEntityModifier {

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		super(null, pEntityModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pEntityModifierListener,
			final IEntityModifier... pEntityModifiers) {
		super(pEntityModifierListener, pEntityModifiers);
	}

	/** Copies the modifiers too; the listeners are left out. */
	@Override
	public SequenceEntityModifier deepCopy() {
		return new SequenceEntityModifier((IEntityModifier[]) deepCopySubModifiers());
	}
}
