// Stand-in for the InMobi SDK (com.inmobi.monetization.IMInterstitial): a load gets a placeholder
// ad, reported loaded on the main thread; show() of a loaded ad reports it shown and then
// dismissed, as if the player closed it at once.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
	private IMInterstitialListener mListener;
	private boolean mLoaded = false;

	/**
	 * The activity and appId are ignored here; the SDK uses them to request ads.
	 */
	public IMInterstitial(Activity activity, String appId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		mListener = listener;
	}

	public void loadInterstitial() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mListener != null) {
					mListener.onInterstitialLoaded(IMInterstitial.this);
				}
			}
		});
	}

	public void show() {
		if (!mLoaded) {
			return;
		}
		mLoaded = false;
		if (mListener != null) {
			mListener.onShowInterstitialScreen(this);
			mListener.onDismissInterstitialScreen(this);
		}
	}
}
