/*
 * Stand-in for the AdMob SDK (no registry here serves it): a banner is an empty view of its size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.widthDp * density));
        setMinimumHeight((int) (adSize.heightDp * density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty here; AdMob's loadAd fetches an ad into the view.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
