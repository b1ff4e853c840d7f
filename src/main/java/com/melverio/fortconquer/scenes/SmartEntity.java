/*
 * Gives entities the scene's touch-area interface with inert defaults, so any of them can be
 * registered as a touch area and only overriding subclasses react.
 */
package com.melverio.fortconquer.scenes;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * An entity that can also be registered as a touch area. By default it contains no point and
 * takes no touch; subclasses override contains() and onAreaTouched(). Attaching an entity that
 * still has a parent moves it here (the engine's attachChild detaches it first).
 */
public class SmartEntity extends Entity implements Scene.ITouchArea {

	public SmartEntity() {
		super();
	}

	public SmartEntity(float x, float y) {
		super(x, y);
	}

	@Override
	public boolean contains(float pX, float pY) {
		// With false here the scene's hit test never matches this entity, so onAreaTouched below
		// is not reached for it.
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
