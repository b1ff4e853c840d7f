// Stand-in for AndEngine GLES1 (org.anddev.andengine): a node of the scene tree.
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {
	public boolean isVisible();
	public void setVisible(final boolean pVisible);
	public boolean isIgnoreUpdate();
	public void setIgnoreUpdate(final boolean pIgnoreUpdate);

	public boolean hasParent();
	public IEntity getParent();
	public void setParent(final IEntity pEntity);

	public float getX();
	public float getY();
	public float getInitialX();
	public float getInitialY();
	public void setPosition(final float pX, final float pY);

	public float getRotation();
	public void setRotation(final float pRotation);
	public float getRotationCenterX();
	public float getRotationCenterY();
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY);

	public float getScaleX();
	public float getScaleY();
	public void setScale(final float pScale);
	public void setScale(final float pScaleX, final float pScaleY);
	public void setScaleX(final float pScaleX);
	public void setScaleY(final float pScaleY);
	public float getScaleCenterX();
	public float getScaleCenterY();
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY);

	public float getRed();
	public float getGreen();
	public float getBlue();
	public float getAlpha();
	public void setAlpha(final float pAlpha);
	public void setColor(final float pRed, final float pGreen, final float pBlue);
	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha);

	public int getChildCount();
	public IEntity getChild(final int pIndex);
	public void attachChild(final IEntity pEntity);
	public boolean attachChild(final IEntity pEntity, final int pIndex);
	public boolean detachChild(final IEntity pEntity);
	public void detachChildren();
	public boolean detachSelf();
	public void setChildIndex(final IEntity pEntity, final int pIndex);

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler);
	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler);
	public void clearUpdateHandlers();

	public void registerEntityModifier(final IEntityModifier pEntityModifier);
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier);
	public void clearEntityModifiers();

	/** Maps a point from this entity's local space to the space of the root (scene or HUD). */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY);
	/** Maps a point from the root's space (scene or HUD) to this entity's local space. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

	/** Called after this entity got attached to a parent. */
	public void onAttached();
	/** Called after this entity got detached from its parent. */
	public void onDetached();
}
