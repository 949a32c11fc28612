/*
 * Converts dp to pixels with the context's current display density.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public final class PixelConverter {
    public static int toPixels(Context context, int dp) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // The cast truncates: 10 dp at density 2.75 gives 27, not 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, int dp) {
        return toPixels(context, dp);
    }
}
