// Stand-in for AndEngine GLES1 (org.anddev.andengine): fades an entity's alpha from 1 to 0.
package org.anddev.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {

	public FadeOutModifier(final float pDuration, final IEntityModifierListener pEntityModifierListener) {
		super(pDuration, 1, 0, pEntityModifierListener);
	}

	@Override
	public FadeOutModifier deepCopy() {
		return new FadeOutModifier(mDuration, null);
	}
}
