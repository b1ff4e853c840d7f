// Stand-in for AndEngine GLES1 (org.anddev.andengine): repeats an entity modifier a number of times or forever.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.LoopModifier;

public class LoopEntityModifier extends LoopModifier<IEntity> implements IEntityModifier {

	/** Loops forever. */
	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		this(pEntityModifier, LOOP_CONTINUOUS);
	}

	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount) {
		super(null, pEntityModifier, pLoopCount);
	}

	/** Copies the looped modifier too; the listeners are left out. */
	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(((IEntityModifier) mModifier).deepCopy(), mLoopCount);
	}
}
