// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinAd): a placeholder ad.
package com.applovin.sdk;

public class AppLovinAd {
}
