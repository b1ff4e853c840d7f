/*
 * Base for scenes that take input only through their registered touch areas: the scene listens to
 * its own touches and ends every touch that no area takes.
 */
package com.melverio.fortconquer.scenes;

import com.melverio.fortconquer.GameActivity;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * A scene whose input is its registered buttons. Touch areas are tried front to back, so a
 * dialog registered over the buttons (ComfirmDlg) gets touches first; touches that hit no area
 * are consumed by the scene.
 */
public abstract class ButtonSupportScene extends SmartScene implements
		Scene.IOnSceneTouchListener {

	public ButtonSupportScene(GameActivity activity) {
		super(activity);
		// Front to back tries the last registered area first, so an area registered later, such as
		// a dialog, wins over the buttons beneath it.
		setOnAreaTouchTraversalFrontToBack();
	}

	@Override
	protected void registerHandlers() {
		setOnSceneTouchListener(this);
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		return true;
	}
}
