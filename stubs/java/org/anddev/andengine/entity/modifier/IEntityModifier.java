// Stand-in for AndEngine GLES1 (org.anddev.andengine): a modifier that works on an entity.
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.IModifier;

public interface IEntityModifier extends IModifier<IEntity> {
	@Override
	public IEntityModifier deepCopy() throws DeepCopyNotSupportedException;

	public static interface IEntityModifierListener extends IModifier.IModifierListener<IEntity> {
	}
}
