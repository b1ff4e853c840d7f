package com.game.featured;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	@Test
	public void showsAnAdOnlyOnceAProviderIsReady() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int shown = AppLovinInterstitialAdDialog.getShownCount();
		Interstitial.init(activity, "unit-id");
		// A network without a provider is skipped.
		Interstitial.addAd("mm", "app-id");

		// The ads arrive on the main looper; until then nothing is ready.
		Interstitial.showInterstitial();
		assertEquals(shown, AppLovinInterstitialAdDialog.getShownCount());

		shadowOf(Looper.getMainLooper()).idle();
		Interstitial.showInterstitial();
		assertEquals(shown + 1, AppLovinInterstitialAdDialog.getShownCount());
	}
}
