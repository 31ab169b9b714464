/*
 * Stand-in for the AdMob SDK (no registry here serves it): an ad request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
