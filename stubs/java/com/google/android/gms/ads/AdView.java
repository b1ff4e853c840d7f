// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView): a plain View in the
// banner's place; it fetches and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * pause, resume and destroy do nothing here; in the SDK they act on the banner's ad.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
