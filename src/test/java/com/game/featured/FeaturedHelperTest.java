package com.game.featured;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeaturedHelperTest {

	/** Shows the dialog and returns its panel: children icon, back button, close button. */
	private static ViewGroup showPanel(Activity activity) {
		FeaturedHelper.getInstance().showFeaturedDialogAtUIThread(0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void backReturnsToTheGameAndCloseFinishes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeaturedHelper.getInstance().retrieveFeaturedInfo(activity, R.drawable.self);

		showPanel(activity).getChildAt(1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());

		showPanel(activity).getChildAt(2).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
	}
}
