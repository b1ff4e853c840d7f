/*
 * Checks that a fresh game opens on the logo scene and then moves to the start menu by itself,
 * with no input.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void logoGivesWayToStartMenu() {
		// A bare driver is used instead of startToMenu, so the first scene can be checked.
		mDriver = new GameDriver();
		assertTrue(mDriver.scene() instanceof LogoScene);
		mDriver.waitForScene(StartMenuScene.class);
	}
}
