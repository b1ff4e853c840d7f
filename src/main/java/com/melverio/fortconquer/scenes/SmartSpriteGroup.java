/*
 * Groups sprites as plain children of a SmartEntity; the constructor drops both arguments, so a
 * group is an empty entity at the origin that takes no touches.
 */
package com.melverio.fortconquer.scenes;

import org.anddev.andengine.opengl.texture.ITexture;

/**
 * The container of a unit's part sprites and of the battle's top UI. Its children are drawn as
 * any entity's children, each with its own transform, so sprites of other textures may join.
 * The texture and the capacity (an expected child count) are hints only.
 */
public class SmartSpriteGroup extends SmartEntity {

	public SmartSpriteGroup(ITexture texture, int capacity) {
		super();
	}
}
