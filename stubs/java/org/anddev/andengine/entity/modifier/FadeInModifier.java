// Stand-in for AndEngine GLES1 (org.anddev.andengine): fades an entity's alpha from 0 to 1.
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {

	public FadeInModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 0, 1, pEntityModifierListener);
	}

	@Override
	public FadeInModifier deepCopy() {
		return new FadeInModifier(mDuration, null);
	}
}
