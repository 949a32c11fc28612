/*
 * Entry points that wrap a context in an AdaptiveContext with a BaseWidthAdapter; each call builds
 * a new wrapper.
 */
package com.meta.android.mpg.mix.screenadapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class UiAdapter {

    public static Context wrap(Context context) {
        // 375 is the base width used when none is given.
        return wrap(context, 375);
    }

    public static Context wrap(Context context, int baseWidth) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        return new AdaptiveContext(context, new BaseWidthAdapter(baseWidth));
    }

    public static View inflate(Context context, int baseWidth, int res) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Inflating with a null root returns an unattached view whose root layout parameters are
        // not applied.
        return LayoutInflater.from(wrap(context, baseWidth)).inflate(res, null);
    }
}
