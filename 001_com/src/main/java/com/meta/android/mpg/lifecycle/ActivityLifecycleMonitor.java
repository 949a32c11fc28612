/*
 * Keeps one process-wide hook into the Application's activity lifecycle. Each event is logged and
 * fanned out to registered LifecycleLogger listeners, and each resume also records the current
 * activity. register attaches both the internal callbacks and FoundationLifecycleForwarder to the
 * Application, and unregister detaches both from whichever Application was stored last. The
 * current activity is held weakly so it can still be garbage collected.
 */
package com.meta.android.mpg.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meta.android.sdk.analytics.mix.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityLifecycleMonitor {

    private static final String TAG = "a4Dgsas";

    /**
     * Last application passed to register. unregister acts on this one only, and a null here makes
     * both methods do nothing.
     */
    private Application application;

    /**
     * Updated only on resume. Pause and destroy leave it in place, so it can point at an activity
     * that is no longer in front until the reference is cleared.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Copy-on-write, so listeners may add or remove themselves during a callback without a
     * ConcurrentModificationException, while the running loop keeps the snapshot it started with.
     * Adding the same listener twice keeps one entry.
     */
    private final Set<LifecycleLogger> listeners = new CopyOnWriteArraySet<>();

    private ActivityLifecycleMonitor() {
    }

    private static class Holder {
        private static final ActivityLifecycleMonitor INSTANCE =
                new ActivityLifecycleMonitor();
    }

    public static ActivityLifecycleMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public void register(Application application) {
        this.application = application;
        if (this.application != null) {
            // drop an earlier registration so the callbacks are not added twice
            unregister();
            this.application.registerActivityLifecycleCallbacks(callbacks);
            // The forwarder is registered straight with the Application rather than added to
            // listeners, so it gets every event even when the listener set is empty.
            this.application.registerActivityLifecycleCallbacks(FoundationLifecycleForwarder.getInstance());
        }
    }

    public void unregister() {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(callbacks);
            this.application.unregisterActivityLifecycleCallbacks(FoundationLifecycleForwarder.getInstance());
        }
    }

    public void setCurrentActivity(Activity activity) {
        if (this.activityRef != null) {
            this.activityRef.clear();
        }
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null before the first resume, and also once the activity has been garbage collected.
     */
    public Activity getCurrentActivity() {
        return this.activityRef != null ? this.activityRef.get() : null;
    }

    public void addListener(LifecycleLogger listener) {
        listeners.add(listener);
    }

    public void removeListener(LifecycleLogger listener) {
        listeners.remove(listener);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger.logTagged(TAG, "onActivityCreated", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.logTagged(TAG, "onActivityStarted", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.logTagged(TAG, "onActivityResumed", activity);
            // Recorded before the listeners run, so any of them that calls getCurrentActivity gets
            // this activity.
            ActivityLifecycleMonitor.this.setCurrentActivity(activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.logTagged(TAG, "onActivityPaused", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.logTagged(TAG, "onActivityStopped", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Logger.logTagged(TAG, "onActivitySaveInstanceState", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.logTagged(TAG, "onActivityDestroyed", activity);
            for (LifecycleLogger callback : listeners) {
                callback.onActivityDestroyed(activity);
            }
        }
    };
}
