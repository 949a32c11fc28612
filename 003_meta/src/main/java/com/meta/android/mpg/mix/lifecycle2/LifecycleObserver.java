/*
 * Listener with two argument-free hooks, onCreate and onDestroy.
 */
package com.meta.android.mpg.mix.lifecycle2;

public interface LifecycleObserver {
    void onCreate();

    void onDestroy();
}
