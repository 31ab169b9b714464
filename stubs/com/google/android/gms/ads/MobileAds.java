/*
 * Stand-in for the AdMob SDK (no registry here serves it): there is nothing to initialise.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
