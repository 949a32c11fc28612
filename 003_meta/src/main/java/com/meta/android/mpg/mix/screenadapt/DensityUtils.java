/*
 * Converts dp to pixels using the given context's density, which is the adapted density when the
 * context comes from UiAdapter.
 */
package com.meta.android.mpg.mix.screenadapt;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtils {

    public static int dp2px(Context context, int dp) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        Resources resources = context.getResources();
        float ratio = resources.getDisplayMetrics().density;
        // The cast truncates: 3 dp at density 2.75 gives 8.25 and thus 8.
        return (int) (dp * ratio);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Truncates like dp2px.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
