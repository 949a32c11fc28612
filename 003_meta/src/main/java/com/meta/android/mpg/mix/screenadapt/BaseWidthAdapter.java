/*
 * Rescales a context's display metrics in place so that the shorter screen side spans baseWidth
 * density-independent pixels.
 */
package com.meta.android.mpg.mix.screenadapt;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * BaseWidthAdapter 根据基准宽度，多尺寸屏幕适配策略
 */
public final class BaseWidthAdapter implements MetricsAdapter {

    private final int baseWidth;

    public BaseWidthAdapter(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    @Override
    public void adapt(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("base cannot be null");
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // For 1080x2340 with baseWidth 375, target is 2.88 and densityDpi becomes (int) 460.8 =
        // 460; rs keeps the font scale, so 3.3/3.0 = 1.1 gives scaledDensity 3.168.
        float target = Math.min(dm.widthPixels, dm.heightPixels) / (float) baseWidth;
        float rs = dm.scaledDensity / dm.density;
        dm.density = target;
        dm.scaledDensity = target * rs;
        dm.xdpi = target * 160;
        dm.ydpi = target * 160;
        dm.densityDpi = (int) (target * 160);
    }
}
