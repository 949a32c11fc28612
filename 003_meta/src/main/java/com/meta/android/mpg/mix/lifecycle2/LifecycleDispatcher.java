/*
 * Lets observers be registered and then notified of create and destroy in turn. The set is created
 * lazily on the first addObserver, so dispatching before any add does nothing.
 */
package com.meta.android.mpg.mix.lifecycle2;

import java.util.HashSet;
import java.util.Set;

public class LifecycleDispatcher {

    private Set<LifecycleObserver> listeners;

    public void addObserver(LifecycleObserver listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void dispatchCreate() {
        if (listeners != null) {
            for (LifecycleObserver listener : listeners) {
                listener.onCreate();
            }
        }
    }

    public void dispatchDestroy() {
        if (listeners != null) {
            for (LifecycleObserver listener : listeners) {
                listener.onDestroy();
            }
            // Clearing after destroy means observers must be added again before the next
            // dispatchCreate can reach them.
            listeners.clear();
        }
    }

}
