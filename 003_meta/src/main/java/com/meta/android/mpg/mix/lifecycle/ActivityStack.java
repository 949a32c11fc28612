/*
 * Keeps a process-wide record of Android activities by registering one set of lifecycle callbacks
 * on the Application. Each callback logs the event and forwards it to every listener. Creation and
 * destruction also add and remove the activity in a list that keeps the newest first, and resume
 * stores the activity behind a weak reference as the current one. Nothing is tracked until
 * register is called with the Application, and reset detaches the callbacks and drops the
 * listeners.
 */
package com.meta.android.mpg.mix.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meta.android.mpg.mix.util3.AppLog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ActivityStack {
    /**
     * Holds the newest created activity first, and entries leave on destroy. Activities created
     * before register are never added, and destroying them leaves the list unchanged.
     */
    private final LinkedList<Activity> activities = new LinkedList<>();
    /**
     * Because this is a copy-on-write set, adding the same listener twice keeps one entry.
     * Listeners may also add or remove listeners from inside a callback, since iteration runs over
     * a snapshot.
     */
    private final Set<ActivityLifecycleAdapter> listeners =
        new CopyOnWriteArraySet<>();
    private Application application;
    private WeakReference<Activity> currentActivityRef;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityCreated = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
            // The activity enters the list only after the listeners have run; on destroy it leaves
            // only after they have run.
            activities.addFirst(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityStarted = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityResumed = %s", activity);
            // Set before the listeners run, so getCurrentActivity already returns this activity
            // inside their onActivityResumed.
            setCurrentActivity(activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override public void onActivityPaused(Activity activity) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityPaused = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override public void onActivityStopped(Activity activity) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityStopped = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityStopped(activity);
            }
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivitySaveInstanceState = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override public void onActivityDestroyed(Activity activity) {
            AppLog.tag("ActivityLifecycleManager")
                .log("onActivityDestroyed = %s", activity);
            for (ActivityLifecycleAdapter listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
            activities.remove(activity);
        }
    };

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return ManagerHolder.instance;
    }

    public void register(Application application) {
        this.application = application;
        if (this.application != null) {
            // Removes the callbacks from this Application first, so calling register twice does
            // not install them twice.
            unregister();
            this.application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void unregister() {
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void setCurrentActivity(Activity activity) {
        if (currentActivityRef != null) {
            currentActivityRef.clear();
        }
        // Held weakly, so once nothing else references the activity it can be collected, and
        // getCurrentActivity then returns null.
        this.currentActivityRef = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public void addListener(ActivityLifecycleAdapter listener) {
        this.listeners.add(listener);
    }

    public void removeListener(ActivityLifecycleAdapter listener) {
        this.listeners.remove(listener);
    }

    public void reset() {
        // Leaves the activity list and the current-activity reference untouched.
        unregister();
        listeners.clear();
    }

    /**
     * Holder idiom: the single instance is created by class initialization on the first
     * getInstance call.
     */
    private static class ManagerHolder {
        private static final ActivityStack instance = new ActivityStack();
    }
}
