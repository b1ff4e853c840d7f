/*
 * Builds and shows, from one shared instance, a code-made exit dialog. retrieveFeaturedInfo stores
 * the activity and icon and sets LayoutUtil's scale; until it has run,
 * showFeaturedDialogAtUIThread does nothing. The request moves to the UI thread, where
 * showFeaturedDialog keeps at most one dialog on screen. It lays out a centred panel holding the
 * icon and two buttons through LayoutUtil. One button only dismisses the dialog; the other
 * dismisses it and finishes the activity.
 */
package com.game.featured;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.layout.LayoutUtil;

/**
 * The leave-the-game dialog, shown on BACK: the app icon, a back button that returns to the game
 * and a close button that finishes the activity (the game's only way to quit). Built in code
 * like OfferWallDialog: a 442x416 panel centred in a transparent window.
 */
public class FeaturedHelper {
	/**
	 * Created lazily by getInstance; the synchronized getter stops two threads from making two
	 * instances, so every caller shares mActivity, mIconRes and mDialog.
	 */
	private static FeaturedHelper sInstance;

	private Activity mActivity;
	private int mIconRes;
	/**
	 * The last dialog built, kept only so showFeaturedDialog can tell whether one is still on
	 * screen.
	 */
	private Dialog mDialog;

	public static synchronized FeaturedHelper getInstance() {
		if (sInstance == null) {
			sInstance = new FeaturedHelper();
		}
		return sInstance;
	}

	/** Keeps the activity and its icon for the dialog, and hands the activity to LayoutUtil. */
	public void retrieveFeaturedInfo(Activity activity, int iconRes) {
		mActivity = activity;
		mIconRes = iconRes;
		// LayoutUtil needs this context before any of its builders run, which makes
		// retrieveFeaturedInfo the required first call.
		LayoutUtil.setContext(activity);
	}

	/**
	 * Shows the dialog on the UI thread, unless it is already showing. The argument is the kind
	 * of dialog; the game only asks for 0 and there is one kind.
	 */
	public void showFeaturedDialogAtUIThread(int type) {
		// Before retrieveFeaturedInfo there is no activity to post to, so the request is dropped
		// silently.
		if (mActivity == null) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showFeaturedDialog();
			}
		});
	}

	private void showFeaturedDialog() {
		// A second request while the dialog is up, such as a repeated BACK, returns here instead
		// of stacking another dialog.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		final Activity activity = mActivity;
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With the window's own background transparent, only the panel drawable is visible around
		// the content.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		RelativeLayout root = new RelativeLayout(activity);
		// createRelativeLayout gives the panel RelativeLayout.LayoutParams, which is what lets the
		// cast below add the centring rule.
		RelativeLayout panel = LayoutUtil.createRelativeLayout(442, 416);
		panel.setBackgroundResource(R.drawable.offerwall_bg);
		root.addView(panel);
		((RelativeLayout.LayoutParams) panel.getLayoutParams()).addRule(
				RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		ImageView icon = LayoutUtil.createImageView(128, 128, mIconRes);
		panel.addView(icon);
		// The left margin centres the icon: (442 - 128) / 2 = 157 design pixels.
		LayoutUtil.setLeftTopMargin(icon, 157, 120);

		// Back: close the dialog and go on playing.
		addButton(panel, 168, 56, R.drawable.featured_frame_back_a,
				R.drawable.featured_frame_back_b, 137, 337, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
		// Close: leave the game.
		addButton(panel, 40, 40, R.drawable.featured_frame_close_a,
				R.drawable.featured_frame_close_b, 383, 10, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Dismissed before finish so the dialog's window does not outlive the
						// activity it belongs to.
						activity.finish();
					}
				});

		dialog.addContentView(root, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Stored before show so the isShowing check above sees this dialog on the next request.
		mDialog = dialog;
		dialog.show();
	}

	/**
	 * Places both buttons. For example, the back button at left 137 is centred, since (442 - 168)
	 * / 2 = 137, and 337 + 56 = 393 keeps it inside the 416-high panel. The close button ends at
	 * 383 + 40 = 423, which is 19 design pixels from the panel's right edge.
	 */
	private static void addButton(RelativeLayout panel, int w, int h, int normalRes,
			int pressedRes, int left, int top, View.OnClickListener listener) {
		ImageView button = LayoutUtil.createClickableImageView(w, h, normalRes, pressedRes);
		// Added to the panel before setLeftTopMargin, which reads and re-applies the view's
		// existing layout params.
		panel.addView(button);
		LayoutUtil.setLeftTopMargin(button, left, top);
		button.setOnClickListener(listener);
	}
}
