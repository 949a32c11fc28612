package com.meta.android.mpg.mix.lifecycle2;

import java.util.HashSet;
import java.util.Set;

public class LifecycleDispatcher {

    private Set<LifecycleListener> listeners;

    public void addListener(LifecycleListener listener) {
        if (listeners == null) {
            listeners = new HashSet<>();
        }
        listeners.add(listener);
    }

    public void dispatchStop() {
        if (listeners != null) {
            for (LifecycleListener listener : listeners) {
                listener.onStop();
            }
        }
    }

    public void dispatchDestroy() {
        if (listeners != null) {
            for (LifecycleListener listener : listeners) {
                listener.onDestroy();
            }
            listeners.clear();
        }
    }

}
