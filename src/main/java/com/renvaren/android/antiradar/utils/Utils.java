/*
 * Converts dp to pixels by densityDpi / 160, e.g. 10 dp at 320 dpi gives 20 px.
 */
package com.renvaren.android.antiradar.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    /**
     * Scales dp by the screen density (160 dpi is 1:1).
     */
    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
