/*
 * Wraps the AppLovin SDK as an interstitial provider. init starts the SDK and requests an ad, the
 * load callback stores it, isready reports whether one is held, and show renders it in a dialog.
 * Displaying the ad clears the stored one and hiding it requests the next, so a shown ad is not
 * offered again and each close leads to a new load.
 */
package com.game.featured;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitial implements AppLovinAdDisplayListener, IInterstitial {
    private AppLovinSdk _applovin_sdk;
    private Activity _activity;
    /**
     * Holds the most recently received ad; non-null means one is ready to show.
     */
    private AppLovinAd _interstital;

	@Override
	public void adDisplayed(AppLovinAd ad) {
        _interstital = null;
	}

	@Override
	public void adHidden(AppLovinAd ad) {
        loadAd();
	}

	@Override
	public void init(Activity activity, String id) {
        _activity = activity;
		AppLovinSdk.initializeSdk(activity);
        _applovin_sdk = AppLovinSdk.getInstance(activity);
        loadAd();
	}

	@Override
	public boolean isready() {
		return _interstital != null;
	}

	@Override
	public void loadAd() {
        // Before init the SDK handle is null, so a load requested earlier does nothing.
        if (_applovin_sdk != null){
            _applovin_sdk.getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived( AppLovinAd ad )
                {
                	_interstital = ad;
                }

                @Override
                public void failedToReceiveAd( int errorCode )
                {
                }
            } );
        }
	}

	@Override
	public String name() {
		return "applovin";
	}

	@Override
	public void show() {
		if(_interstital != null){
            AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create( _applovin_sdk, _activity);
            // Registers this object so that adDisplayed and adHidden drive the clear-and-reload
            // cycle.
            interstitialAdDialog.setAdDisplayListener(this);
            interstitialAdDialog.showAndRender(_interstital);
		}
	}

}
