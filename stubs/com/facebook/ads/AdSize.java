/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): a banner
 * as wide as its container and 50 dp high.
 */
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
