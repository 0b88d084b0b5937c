/*
 * Converts dp to pixels by multiplying by the display density: 16 dp at density 2.0 gives 32.0 px,
 * with no rounding.
 */
package com.sx.sxmvapp.util;

import android.content.Context;

public class PixUtil {
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
