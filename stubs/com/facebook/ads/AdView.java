/*
 * Stand-in for the Facebook Audience Network SDK (its dependencies don't resolve here): a banner
 * is an empty view of its size.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
    }

    /**
     * Empty here; the SDK's loadAd fetches an ad to show.
     */
    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
