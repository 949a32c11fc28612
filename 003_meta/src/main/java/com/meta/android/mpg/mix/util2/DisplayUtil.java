/*
 * Caches screen width, height and density from the default display in static fields filled by
 * init. It converts dp to pixels either from that cached density or from a given context.
 */
package com.meta.android.mpg.mix.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void init(Context context) {
        // A null context leaves the earlier values in place, and all three fields stay 0 until an
        // init call succeeds.
        if (context == null) return;

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, so 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28. Before init, density is 0 and
        // every result is 0.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Reads the density from the given context, so it does not need init.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
