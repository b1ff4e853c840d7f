/*
 * Adapts an InMobi interstitial to the same provider interface. init sets up the SDK and an ad
 * object with this class as its listener, then loads. Readiness is a flag raised by the loaded
 * callback and dropped on failure or when show is called. Dismissing the ad starts the next load.
 */
package com.game.featured;

import android.app.Activity;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InMobiInterstitial implements IInterstitial, IMInterstitialListener{
	/**
	 * Only onInterstitialLoaded sets this to true.
	 */
	private boolean _isready = false;
	private IMInterstitial _interstitial;
	
	@Override
	public void init(Activity activity, String id) {
		InMobi.initialize(activity, id);
		// Turns on debug logging in the InMobi SDK.
		InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
		_interstitial = new IMInterstitial(activity, id);
		_interstitial.setIMInterstitialListener(this);
		loadAd();
	}

	@Override
	public boolean isready() {
		return _isready;
	}

	@Override
	public void loadAd() {
		if(_interstitial != null)
			_interstitial.loadInterstitial();
	}

	@Override
	public String name() {
		return "inmobi";
	}

	@Override
	public void show() {
		if(_interstitial != null)
			_interstitial.show();
		// Cleared at once, so isready reports false while the ad is on screen and until a new load
		// succeeds.
		_isready = false;
	}

	@Override
	public void onDismissInterstitialScreen(IMInterstitial interstitial) {
		loadAd();
	}

	@Override
	public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
		_isready = false;
		System.out.println("Load inmobi failed");
	}

	@Override
	public void onInterstitialInteraction(IMInterstitial interstitial,
			Map<String, String> params) {
		
	}

	@Override
	public void onInterstitialLoaded(IMInterstitial interstitial) {
		_isready = true;
	}

	@Override
	public void onLeaveApplication(IMInterstitial interstitial) {
		
	}

	@Override
	public void onShowInterstitialScreen(IMInterstitial interstitial) {
	}
}
