// Stand-in for the Tapjoy SDK, old API (com.tapjoy.TapjoyConnect): connecting always succeeds;
// the point total lives in the app's preferences (as the real one lives on Tapjoy's server) and
// only awardTapPoints, which tests call, raises it; showOffers opens the offer wall page with an
// ACTION_VIEW intent.
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Hashtable;

public class TapjoyConnect {
	private static final String PREFS = "tapjoy_stand_in";
	private static final String KEY_POINTS = "points";
	private static final String CURRENCY = "Points";
	private static final String OFFER_WALL_URL = "https://offerwall.example/tapjoy?app_id=";
	/** The view type reported for the offer wall. */
	private static final int VIEW_OFFER_WALL = 0;

	private static final TapjoyConnect sInstance = new TapjoyConnect();

	private Context mContext;
	private String mAppId;
	private TapjoyEarnedPointsNotifier mEarnedPointsNotifier;
	private TapjoyViewNotifier mViewNotifier;

	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
		synchronized (sInstance) {
			sInstance.mContext = context.getApplicationContext();
			sInstance.mAppId = appId;
		}
		// This stub always reports connectSuccess at once, on the calling thread, and never calls
		// connectFail, whereas the Tapjoy SDK reports the outcome of its server connection later.
		notifier.connectSuccess();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void appPause() {
	}

	public void appResume() {
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		mEarnedPointsNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		mViewNotifier = notifier;
	}

	/** Reports the point total, or a failure before requestTapjoyConnect. */
	public void getTapPoints(TapjoyNotifier notifier) {
		Context context = mContext;
		if (context == null) {
			notifier.getUpdatePointsFailed("not connected");
			return;
		}
		notifier.getUpdatePoints(CURRENCY, prefs(context).getInt(KEY_POINTS, 0));
	}

	/** Opens the offer wall; nothing there awards points by itself. */
	public void showOffers() {
		Context context = mContext;
		if (context == null) {
			return;
		}
		if (mViewNotifier != null) {
			mViewNotifier.viewWillOpen(VIEW_OFFER_WALL);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(OFFER_WALL_URL + mAppId));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (mViewNotifier != null) {
			mViewNotifier.viewDidOpen(VIEW_OFFER_WALL);
		}
	}

	/**
	 * Test-only: the player earned points on the offer wall. Raises the total and tells the
	 * earned-points notifier; the game sees the new total at its next getTapPoints. Needs a
	 * connect first.
	 */
	public static void awardTapPoints(int amount) {
		Context context = sInstance.mContext;
		if (context == null) {
			throw new IllegalStateException("requestTapjoyConnect has not run");
		}
		SharedPreferences prefs = prefs(context);
		prefs.edit().putInt(KEY_POINTS, prefs.getInt(KEY_POINTS, 0) + amount).commit();
		if (sInstance.mEarnedPointsNotifier != null) {
			sInstance.mEarnedPointsNotifier.earnedTapPoints(amount);
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
