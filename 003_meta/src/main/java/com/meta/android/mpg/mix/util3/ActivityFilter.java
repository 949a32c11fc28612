package com.meta.android.mpg.mix.util3;

import android.app.Activity;

/**
 * Tells the SDK's own activities (web pages, permission and maintenance screens ...) from the
 * game's: the float ball and the agreement dialog only go on the game's.
 */
public final class ActivityFilter {

    private ActivityFilter() {
    }

    private static final String[] SDK_PACKAGES = {
            "com.meta.android.mpg.web.",
            "com.meta.android.mpg.assistant.",
            "com.meta.android.mpg.initialize.",
            "com.meta.android.mpg.account.",
            "com.meta.android.mpg.mix.",
            "com.meta.sdk.open."
    };

    public static boolean isExcluded(Activity activity) {
        if (activity == null) {
            return true;
        }
        String name = activity.getClass().getName();
        for (String sdkPackage : SDK_PACKAGES) {
            if (name.startsWith(sdkPackage)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIgnoredActivity(Activity activity) {
        return isExcluded(activity);
    }
}
