/*
 * Drives the confirm dialog on the start menu through its callback. Each tap on a button reports
 * its index, and the callback's return value decides whether the dialog stays. Presence is checked
 * by scanning the current scene's children for a ComfirmDlg.
 */
package com.melverio.fortconquer.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComfirmDlgTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	@Test
	public void okIsZeroAndTheAnswerDecidesWhetherItCloses() {
		mDriver = GameDriver.startToMenu();
		// Clearing any dialog left open first keeps shown() from finding a stale one.
		ComfirmDlg.close();
		final List<Integer> buttons = new ArrayList<Integer>();
		ComfirmDlg.showDialog(GameActivity.mStartMenuScene, 2, null, new ComfirmDlg.CallBack() {
			@Override
			public boolean onCall(int button) {
				buttons.add(button);
				// OK keeps the dialog, Cancel closes it.
				return button != 0;
			}
		});
		// One frame lets the dialog attach before it is looked for.
		mDriver.step();
		assertTrue(shown());

		mDriver.tap(310, 326);
		assertEquals(Arrays.asList(0), buttons);
		// The callback returned false for button 0, and the dialog stayed.
		assertTrue(shown());
		mDriver.tap(490, 326);
		assertEquals(Arrays.asList(0, 1), buttons);
		// Button 1 made the callback return true, and the dialog left the scene.
		assertFalse(shown());

		ComfirmDlg.close();
		// A second close with nothing shown leaves the scene unchanged.
		assertFalse(shown());
	}

	private boolean shown() {
		for (int i = 0; i < mDriver.scene().getChildCount(); i++) {
			IEntity child = mDriver.scene().getChild(i);
			if (child instanceof ComfirmDlg) {
				return true;
			}
		}
		return false;
	}
}
