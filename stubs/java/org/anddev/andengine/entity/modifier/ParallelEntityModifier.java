// Stand-in for AndEngine GLES1 (org.anddev.andengine): runs entity modifiers side by side.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ParallelModifier;

public class ParallelEntityModifier extends ParallelModifier<IEntity> implements IEntityModifier {

	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
		super(null, pEntityModifiers);
	}

	/** Copies the modifiers too; the listeners are left out. */
	@Override
	public ParallelEntityModifier deepCopy() {
		return new ParallelEntityModifier((IEntityModifier[]) deepCopySubModifiers());
	}
}
