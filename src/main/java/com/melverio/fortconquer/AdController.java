/*
 * Keeps a single banner in static fields shared across the game. showAdInLayout stores the
 * activity and, on the UI thread, creates, attaches and loads the AdView. showAD, hideAD,
 * destroyAD and restoreADview then act on whatever banner sAdView holds. All view work goes
 * through the private runOnUiThread, which posts through the stored activity or runs inline when
 * none is stored.
 */
package com.melverio.fortconquer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The AdMob banner over the game view. Every change to the view runs on the UI thread.
 */
public final class AdController {

	private static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";

	private static Activity sActivity;
	private static AdView sAdView;

	private AdController() {
	}

	/**
	 * Creates the banner in layout and loads an ad into it. The layout's gravity places it.
	 */
	public static void showAdInLayout(final Activity activity, final RelativeLayout layout) {
		// Stored before posting, so the runOnUiThread call below routes through this activity.
		sActivity = activity;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdView adView = new AdView(activity);
				adView.setAdUnitId(ADMOB_BANNER_ID);
				adView.setAdSize(AdSize.BANNER);
				layout.addView(adView, new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				adView.loadAd(new AdRequest.Builder().build());
				// Set only inside the posted task, so getADview, showAD and hideAD see the banner
				// only after the UI thread has run it.
				sAdView = adView;
			}
		});
	}

	/**
	 * Null until showAdInLayout has run, and after destroyAD.
	 */
	public static AdView getADview() {
		return sAdView;
	}

	public static void showAD() {
		setVisibility(View.VISIBLE);
	}

	public static void hideAD() {
		setVisibility(View.GONE);
	}

	/**
	 * Removes the banner from its layout and releases it.
	 */
	public static void destroyAD() {
		final AdView adView = sAdView;
		// Cleared at once on the calling thread, so a showAD or hideAD made before the posted
		// removal runs already finds no banner and does nothing.
		sAdView = null;
		if (adView == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView.getParent() instanceof ViewGroup) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				adView.destroy();
			}
		});
		// The removal was posted above while sActivity was still set; later tasks, with no
		// activity stored, run on the calling thread.
		sActivity = null;
	}

	/**
	 * Takes adView back as the banner when the game returns from a pause, and resumes it.
	 */
	public static void restoreADview(final AdView adView) {
		sAdView = adView;
		if (adView == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.resume();
			}
		});
	}

	private static void setVisibility(final int visibility) {
		// Read into a local so the posted task still has a view even if destroyAD clears the field
		// before the task runs.
		final AdView adView = sAdView;
		if (adView == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(visibility);
			}
		});
	}

	/**
	 * Runs task at once when already on the UI thread (Activity.runOnUiThread does that).
	 */
	private static void runOnUiThread(Runnable task) {
		if (sActivity != null) {
			sActivity.runOnUiThread(task);
		} else {
			task.run();
		}
	}
}
