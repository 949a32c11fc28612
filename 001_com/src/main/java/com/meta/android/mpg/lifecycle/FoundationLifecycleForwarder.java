/*
 * Passes activity resume, pause and destroy on to PopupHelper after the inherited logging. The
 * other four events only get the base class's log line. One shared instance exists, so
 * ActivityLifecycleMonitor can register and later unregister the same object.
 */
package com.meta.android.mpg.lifecycle;

import android.app.Activity;

import com.meta.android.mpg.foundation.internal.PopupHelper;

public class FoundationLifecycleForwarder extends LifecycleLogger {

    private FoundationLifecycleForwarder() {
    }

    private static class Holder {
        private static final FoundationLifecycleForwarder INSTANCE =
                new FoundationLifecycleForwarder();
    }

    public static FoundationLifecycleForwarder getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Calling super keeps the verbose log line that LifecycleLogger writes for each event.
        super.onActivityResumed(activity);
        PopupHelper.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        PopupHelper.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        PopupHelper.getInstance().onActivityDestroyed(activity);
    }

}
