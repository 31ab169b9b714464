/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): the
 * callbacks of an interstitial. The stand-in never loads one, so none of them is called.
 */
package com.facebook.ads;

public interface InterstitialAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
