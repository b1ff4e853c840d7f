// Stand-in for the maker's framework (com.melverio.framework.billing.PurchaseManager): in-app
// billing where the store's answer is "not paid" (RESULT_CANCELED through the activity's
// onActivityResult), unless a test called approveNextPurchase first; then the next purchase
// completes through onActivityResult and reaches the ItemPurchaseListener. No key is checked.
package com.melverio.framework.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class PurchaseManager {
	private static final String EXTRA_ORDER_ID = "orderId";

	private static PurchaseManager sInstance;
	private static boolean sApproveNext = false;
	private static int sOrderCount = 0;

	private Activity mActivity;
	private int mRequestCode = -1;
	private ItemPurchaseListener mListener;
	/** The purchase in progress: what was asked for and, when approved, its order id. */
	private String mSku;
	private String mExtra;
	private String mOrderId;

	private PurchaseManager() {
	}

	public static synchronized PurchaseManager instance() {
		if (sInstance == null) {
			sInstance = new PurchaseManager();
		}
		return sInstance;
	}

	/** Keeps the activity whose onActivityResult gets the answers, under requestCode. */
	public void initPurchase(Activity activity, String base64Key, int requestCode,
			ItemPurchaseListener listener) {
		mActivity = activity;
		mRequestCode = requestCode;
		mListener = listener;
	}

	/**
	 * Starts the purchase flow for sku on the main thread. The answer arrives later, on the main
	 * thread, through the activity's onActivityResult.
	 */
	public void buyItemInMainThread(final String sku, final String extra) {
		final Activity activity = mActivity;
		if (activity == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int resultCode = Activity.RESULT_CANCELED;
				Intent data = new Intent();
				mSku = sku;
				mExtra = extra;
				mOrderId = null;
				if (takeApproval()) {
					mOrderId = "stand-in-order-" + (++sOrderCount);
					resultCode = Activity.RESULT_OK;
					data.putExtra(EXTRA_ORDER_ID, mOrderId);
				}
				deliverResult(activity, mRequestCode, resultCode, data);
			}
		});
	}

	/**
	 * The activity passes its results here; true for the purchase request code. A paid answer for
	 * the purchase in progress reaches the listener with the sku and extra asked for.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) {
			return false;
		}
		String sku = mSku;
		String extra = mExtra;
		String orderId = mOrderId;
		mSku = null;
		mExtra = null;
		mOrderId = null;
		if (resultCode == Activity.RESULT_OK && orderId != null && data != null
				&& orderId.equals(data.getStringExtra(EXTRA_ORDER_ID)) && mListener != null) {
			mListener.buyItemFinished(sku, orderId, extra);
		}
		return true;
	}

	/** Test-only: the store approves the next purchase that starts. */
	public static synchronized void approveNextPurchase() {
		sApproveNext = true;
	}

	private static synchronized boolean takeApproval() {
		boolean approved = sApproveNext;
		sApproveNext = false;
		return approved;
	}

	/** Hands the store's answer to the activity as a started-for-result screen would. */
	private static void deliverResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		try {
			Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class,
					int.class, Intent.class);
			method.setAccessible(true);
			method.invoke(activity, requestCode, resultCode, data);
		} catch (Exception e) {
			throw new RuntimeException("cannot deliver the purchase result", e);
		}
	}
}
