/*
 * Exercises the start menu: the sound and music switches, the two store links and the dialog that
 * BACK opens. Music state is read from the shared static sound player. leaveAndComeBack replays
 * the lifecycle of leaving the app and coming back, so the tests can check the music against the
 * saved switches. Started activities and dialogs are read from Robolectric's shadows.
 */
package com.melverio.fortconquer.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.melverio.fortconquer.CCPrefs;
import com.melverio.fortconquer.GameActivity;
import com.melverio.fortconquer.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {
	private GameDriver mDriver;

	@After
	public void tearDown() {
		if (mDriver != null) {
			mDriver.finish();
		}
	}

	private static boolean titleMusicPlays() {
		return GameActivity.sSoundPlayer.mSoundGameTitle.isPlaying();
	}

	/** The player leaves the game (it loses the focus) and comes back to it. */
	private void leaveAndComeBack() {
		// The calls follow Android's order: pause, focus lost and stop on leaving; restart, resume
		// and focus back on return.
		mDriver.controller.pause().windowFocusChanged(false).stop();
		// The music must be stopped while the app is away, whatever the switches say.
		assertFalse(titleMusicPlays());
		mDriver.controller.restart().resume().windowFocusChanged(true);
	}

	@Test
	public void soundAndMusicSwitchesAreSavedAppliedAndKeptOverARestart() {
		mDriver = GameDriver.startToMenu();
		assertTrue(titleMusicPlays());
		leaveAndComeBack();
		assertTrue(titleMusicPlays());

		mDriver.tap(320, 375);
		// The tap at 480 is the music switch, as its later use shows; with the tap at 320, both
		// switches end off.
		mDriver.tap(480, 375);
		assertFalse(CCPrefs.isSoundEnabled(mDriver.activity));
		assertFalse(CCPrefs.isMusicEnabled(mDriver.activity));
		// The switches are saved and also applied to the live player.
		assertFalse(GameActivity.sSoundPlayer.isSoundEnabled());
		assertFalse(titleMusicPlays());

		// restart returns a new driver, which reads the saved switches back.
		mDriver = mDriver.restart();
		assertFalse(GameActivity.sSoundPlayer.isSoundEnabled());
		assertFalse(GameActivity.sSoundPlayer.isMusicEnabled());
		assertFalse(titleMusicPlays());
		leaveAndComeBack();
		// Coming back must not start music that the saved switch turned off.
		assertFalse(titleMusicPlays());

		mDriver.tap(480, 375);
		assertTrue(CCPrefs.isMusicEnabled(mDriver.activity));
		assertTrue(titleMusicPlays());
	}

	@Test
	public void moreGamesAndRateOpenStorePages() {
		mDriver = GameDriver.startToMenu();

		mDriver.tap(320, 285);
		// getNextStartedActivity takes the intent off Robolectric's queue, so the next call
		// returns the rate link's intent.
		Intent more = shadowOf(mDriver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("search", more.getData().getHost());

		mDriver.tap(480, 285);
		Intent rate = shadowOf(mDriver.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate link names the app's own package in its query.
		assertEquals("id=com.melverio.fortconquer", rate.getData().getQuery());
	}

	/** BACK, then one of the featured dialog's buttons: 1 back to the game, 2 close. */
	private Dialog backAndClick(int pButton) {
		mDriver.back();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The panel is found by position: the content's first child, then that child's first
		// child. A change to the dialog's layout breaks this path.
		ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		panel.getChildAt(pButton).performClick();
		// Idling the main looper runs the work the click posted before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void backShowsTheFeaturedDialogWhoseCloseFinishes() {
		mDriver = GameDriver.startToMenu();

		assertFalse(backAndClick(1).isShowing());
		assertFalse(mDriver.activity.isFinishing());
		// Closing the dialog with button 1 leaves the menu scene in place.
		assertTrue(mDriver.scene() instanceof StartMenuScene);

		assertFalse(backAndClick(2).isShowing());
		// Button 2 finishes the activity.
		assertTrue(mDriver.activity.isFinishing());
	}
}
