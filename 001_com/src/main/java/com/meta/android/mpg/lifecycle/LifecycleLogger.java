/*
 * Base lifecycle callback that writes a verbose log line for each of the seven activity events and
 * does nothing else. Subclasses override the events they need and call super to keep the log.
 */
package com.meta.android.mpg.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meta.android.sdk.analytics.mix.util.Logger;

public class LifecycleLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * Taken from LifecycleLogger.class rather than getClass(), so subclasses such as
     * FoundationLifecycleForwarder log under this same tag.
     */
    private static final String TAG = LifecycleLogger.class.getSimpleName();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.logVerbose(TAG, "onActivityStarted", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.logVerbose(TAG, "onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.logVerbose(TAG, "onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.logVerbose(TAG, "onActivityStopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.logVerbose(TAG, "onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.logVerbose(TAG, "onActivityDestroyed", activity);
    }
}
