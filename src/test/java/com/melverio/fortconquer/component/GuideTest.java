/*
 * Checks the tutorial Guide's step rules: after jumping to step 5 only step 6 may show, showing it
 * makes it current and visible, saveProgress stores the step in preferences, and reloadStep
 * returns to the saved step with the guide hidden.
 */
package com.melverio.fortconquer.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void onlyTheNextStepShowsAndReloadReturnsToTheCheckpoint() {
		mDriver = GameDriver.startToMenu();
		Guide.jump(5);
		// Step 7 skips ahead and step 5 repeats the current one; both are refused and the guide
		// stays hidden.
		assertFalse(Guide.showGuide(7));
		assertFalse(Guide.showGuide(5));
		assertEquals(5, Guide.getCurrentStep());
		assertTrue(Guide.isHide());

		assertTrue(Guide.showGuide(6));
		assertEquals(6, Guide.getCurrentStep());
		assertFalse(Guide.isHide());

		Guide.saveProgress();
		assertEquals(6, CCPrefs.getInt(mDriver.activity, "guide_step", 0));
		assertTrue(Guide.showGuide(7));
		Guide.reloadStep();
		assertEquals(6, Guide.getCurrentStep());
		assertTrue(Guide.isHide());
	}
}
