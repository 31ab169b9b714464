/*
 * Stand-in for the AdMob SDK (no registry here serves it): the callbacks of an ad. The stand-in
 * never loads an ad, so none of them is called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
