/*
 * Starts an activity so that a launch error never reaches the caller; the boolean tells whether
 * the start worked.
 */
package com.meta.android.mpg.mix.launch;

import android.app.Activity;
import android.content.Intent;

import com.meta.android.mpg.mix.util3.LogUtils;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Returns false when the activity could not be started.
     */
    public static boolean launch(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.e("ActivityLauncher", "launch failed", e);
            return false;
        }
    }
}
