/*
 * Converts pixels to density-independent pixels by dividing by the display density: 300 px at
 * density 2.0 is 150 dp.
 */
package com.velronor.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static float convertPixelsToDp(float px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
