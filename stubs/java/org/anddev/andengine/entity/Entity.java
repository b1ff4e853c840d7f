// Stand-in for AndEngine GLES1 (org.anddev.andengine): the scene tree node with transform, colour, modifiers and update handlers.
package org.anddev.andengine.entity;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Nothing is drawn in this stub; AndEngine's Entity also draws itself and then its children each
 * frame through its draw methods.
 */
public class Entity implements IEntity {
	protected boolean mVisible = true;
	protected boolean mIgnoreUpdate;

	protected IEntity mParent;
	protected ArrayList<IEntity> mChildren;
	private ArrayList<IEntityModifier> mEntityModifiers;
	private ArrayList<IUpdateHandler> mUpdateHandlers;

	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;

	protected float mX;
	protected float mY;
	private final float mInitialX;
	private final float mInitialY;

	protected float mRotation;
	protected float mRotationCenterX;
	protected float mRotationCenterY;

	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;

	public Entity() {
		this(0, 0);
	}

	/** Sets the fields directly: no overridable setter runs from here. */
	public Entity(final float pX, final float pY) {
		this.mInitialX = pX;
		this.mInitialY = pY;
		this.mX = pX;
		this.mY = pY;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public boolean isIgnoreUpdate() {
		return this.mIgnoreUpdate;
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		this.mIgnoreUpdate = pIgnoreUpdate;
	}

	public boolean hasParent() {
		return this.mParent != null;
	}

	public IEntity getParent() {
		return this.mParent;
	}

	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public float getInitialX() {
		return this.mInitialX;
	}

	public float getInitialY() {
		return this.mInitialY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getRotation() {
		return this.mRotation;
	}

	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	public float getRotationCenterX() {
		return this.mRotationCenterX;
	}

	public float getRotationCenterY() {
		return this.mRotationCenterY;
	}

	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	public float getScaleX() {
		return this.mScaleX;
	}

	public float getScaleY() {
		return this.mScaleY;
	}

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	/** Assigns the fields directly (subclasses override the scale setters and call each other). */
	public void setScale(final float pScaleX, final float pScaleY) {
		this.mScaleX = pScaleX;
		this.mScaleY = pScaleY;
	}

	public void setScaleX(final float pScaleX) {
		this.mScaleX = pScaleX;
	}

	public void setScaleY(final float pScaleY) {
		this.mScaleY = pScaleY;
	}

	public float getScaleCenterX() {
		return this.mScaleCenterX;
	}

	public float getScaleCenterY() {
		return this.mScaleCenterY;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public float getRed() {
		return this.mRed;
	}

	public float getGreen() {
		return this.mGreen;
	}

	public float getBlue() {
		return this.mBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
		this.mAlpha = pAlpha;
	}

	public int getChildCount() {
		return this.mChildren == null ? 0 : this.mChildren.size();
	}

	public IEntity getChild(final int pIndex) {
		if(this.mChildren == null) {
			throw new IndexOutOfBoundsException("Index: " + pIndex + ", Size: 0");
		}
		return this.mChildren.get(pIndex);
	}

	/** Appends pEntity; an entity that still has a parent is detached from it first (firing onDetached). */
	public void attachChild(final IEntity pEntity) {
		this.attachChild(pEntity, this.getChildCount());
	}

	/** Inserts pEntity at pIndex (clamped to the child count); a parented entity is detached first. */
	public boolean attachChild(final IEntity pEntity, final int pIndex) {
		if(pEntity.hasParent()) {
			pEntity.detachSelf();
		}
		if(this.mChildren == null) {
			this.mChildren = new ArrayList<IEntity>(4);
		}
		this.mChildren.add(Math.max(0, Math.min(pIndex, this.mChildren.size())), pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
		return true;
	}

	/** Detaches pEntity (found by identity) and fires its onDetached. */
	public boolean detachChild(final IEntity pEntity) {
		final int index = this.indexOfChild(pEntity);
		if(index < 0) {
			return false;
		}
		this.mChildren.remove(index);
		pEntity.setParent(null);
		pEntity.onDetached();
		return true;
	}

	public void detachChildren() {
		if(this.mChildren == null || this.mChildren.isEmpty()) {
			return;
		}
		final IEntity[] children = this.mChildren.toArray(new IEntity[this.mChildren.size()]);
		this.mChildren.clear();
		for(final IEntity child : children) {
			child.setParent(null);
			child.onDetached();
		}
	}

	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	/** Moves pEntity (a child of this entity) to pIndex in the draw order. */
	public void setChildIndex(final IEntity pEntity, final int pIndex) {
		final int index = this.indexOfChild(pEntity);
		if(index >= 0) {
			this.mChildren.remove(index);
			this.mChildren.add(Math.max(0, Math.min(pIndex, this.mChildren.size())), pEntity);
		}
	}

	private int indexOfChild(final IEntity pEntity) {
		if(this.mChildren != null) {
			for(int i = this.mChildren.size() - 1; i >= 0; i--) {
				if(this.mChildren.get(i) == pEntity) {
					return i;
				}
			}
		}
		return -1;
	}

	public void onAttached() {
	}

	public void onDetached() {
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		if(this.mUpdateHandlers == null) {
			this.mUpdateHandlers = new ArrayList<IUpdateHandler>(4);
		}
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers != null && this.mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		if(this.mUpdateHandlers != null) {
			this.mUpdateHandlers.clear();
		}
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		if(this.mEntityModifiers == null) {
			this.mEntityModifiers = new ArrayList<IEntityModifier>(4);
		}
		this.mEntityModifiers.add(pEntityModifier);
	}

	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return this.mEntityModifiers != null && this.mEntityModifiers.remove(pEntityModifier);
	}

	public void clearEntityModifiers() {
		if(this.mEntityModifiers != null) {
			this.mEntityModifiers.clear();
		}
	}

	/**
	 * Returns a new array on every call in this stub, unlike AndEngine, whose Entity fills and
	 * returns one shared static array that the next call overwrites.
	 */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		// Scale about the scale centre, rotate about the rotation centre, translate, then the parent's.
		float x = (pX - this.mScaleCenterX) * this.mScaleX + this.mScaleCenterX;
		float y = (pY - this.mScaleCenterY) * this.mScaleY + this.mScaleCenterY;
		if(this.mRotation != 0) {
			final double rad = Math.toRadians(this.mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - this.mRotationCenterX;
			final float dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		x += this.mX;
		y += this.mY;
		return this.mParent == null ? new float[] {x, y} : this.mParent.convertLocalToSceneCoordinates(x, y);
	}

	/**
	 * A fresh array here as well, where AndEngine reuses one shared static array for every call.
	 */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		// The inverse of convertLocalToSceneCoordinates: the parent's first, then own steps backwards.
		final float[] parentLocal = this.mParent == null ? new float[] {pX, pY} : this.mParent.convertSceneToLocalCoordinates(pX, pY);
		float x = parentLocal[0] - this.mX;
		float y = parentLocal[1] - this.mY;
		if(this.mRotation != 0) {
			final double rad = Math.toRadians(-this.mRotation);
			final float cos = (float) Math.cos(rad);
			final float sin = (float) Math.sin(rad);
			final float dx = x - this.mRotationCenterX;
			final float dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		x = (x - this.mScaleCenterX) / this.mScaleX + this.mScaleCenterX;
		y = (y - this.mScaleCenterY) / this.mScaleY + this.mScaleCenterY;
		return new float[] {x, y};
	}

	public void onUpdate(final float pSecondsElapsed) {
		if(!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Runs the entity modifiers (backwards, dropping finished ones), the update handlers, then the children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final ArrayList<IEntityModifier> modifiers = this.mEntityModifiers;
		if(modifiers != null) {
			for(int i = modifiers.size() - 1; i >= 0; i = Math.min(i - 1, modifiers.size() - 1)) {
				final IEntityModifier modifier = modifiers.get(i);
				modifier.onUpdate(pSecondsElapsed, this);
				if(modifier.isFinished()) {
					if(i < modifiers.size() && modifiers.get(i) == modifier) {
						modifiers.remove(i);
					} else {
						modifiers.remove(modifier);
					}
				}
			}
		}
		final ArrayList<IUpdateHandler> handlers = this.mUpdateHandlers;
		if(handlers != null) {
			for(int i = handlers.size() - 1; i >= 0; i = Math.min(i - 1, handlers.size() - 1)) {
				handlers.get(i).onUpdate(pSecondsElapsed);
			}
		}
		final ArrayList<IEntity> children = this.mChildren;
		if(children != null) {
			for(int i = 0; i < children.size(); i++) {
				children.get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	/** Back to the initial position, no rotation, scale 1, white and opaque, visible; resets modifiers and children. */
	public void reset() {
		this.mVisible = true;
		this.mIgnoreUpdate = false;
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.mRotation = 0;
		this.mScaleX = 1;
		this.mScaleY = 1;
		this.mRed = 1;
		this.mGreen = 1;
		this.mBlue = 1;
		this.mAlpha = 1;
		if(this.mEntityModifiers != null) {
			for(int i = this.mEntityModifiers.size() - 1; i >= 0; i--) {
				this.mEntityModifiers.get(i).reset();
			}
		}
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				this.mChildren.get(i).reset();
			}
		}
	}
}
