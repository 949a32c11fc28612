/*
 * Immutable record of the screen size in pixels and dp, taken from the display itself rather than
 * from the context's possibly adapted metrics.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenSize {
    private final int width;
    private final int height;
    private final float density;
    private final int widthDp;
    private final int heightDp;
    private final int shortEdgeDp;

    /**
     * dp sizes truncate toward zero: 1080 px at density 2.75 gives 392, and shortEdgeDp is the
     * smaller of the two.
     */
    public ScreenSize(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.widthDp = (int) (width / density);
        this.heightDp = (int) (height / density);
        this.shortEdgeDp = Math.min(widthDp, heightDp);
    }

    public static ScreenSize of(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // The display's real size, which on API 17+ includes system bars, replaces the resource
        // metrics when both sides are positive.
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point point = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            if (point.x > 0 && point.y > 0) {
                screenWidth = point.x;
                screenHeight = point.y;
            }
        }

        // Density comes from the system Resources, so values edited on ctx's DisplayMetrics do not
        // skew dp sizes; the context's own density is only a fallback for non-positive values.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0) {
            density = metrics.density;
        }

        return new ScreenSize(screenWidth, screenHeight, density);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getDensity() {
        return density;
    }

    public int getShortEdgeDp() {
        return shortEdgeDp;
    }
}
