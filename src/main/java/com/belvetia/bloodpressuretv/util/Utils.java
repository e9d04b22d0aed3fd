/*
 * Converts dp sizes to pixels with the display density; for example, 50 dp at density 1.5 gives 75
 * pixels.
 */
package com.belvetia.bloodpressuretv.util;

import android.content.Context;

public class Utils {

    /**
     * Scales a size by the screen density. The wheel adapters pass their row height in dp (50 by
     * default) and use the result as a layout height in pixels.
     */
    public static float dpToPixel(Context context, float val) {
        return val * context.getResources().getDisplayMetrics().density;
    }
}
