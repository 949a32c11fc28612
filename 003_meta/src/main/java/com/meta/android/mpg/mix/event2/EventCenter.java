package com.meta.android.mpg.mix.event2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts messages through a main-thread {@link Handler} and delivers them to listeners registered
 * for a specific message id and to listeners registered for all messages.
 */
@AnyThread
public class EventCenter implements Handler.Callback {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully constructed
     * instance.
     */
    @Nullable
    private static volatile EventCenter instance;

    private static boolean logEnabled = true;
    @NonNull
    private final Handler handler;
    @NonNull
    private final List<EventListener> universalListeners;
    @NonNull
    private final SparseArray<List<EventListener>> specificListeners;
    /**
     * Snapshot of a listener list taken before dispatch. Listeners can then add or remove
     * registrations from onEvent without disturbing the loop. Reused by both dispatch passes.
     */
    @NonNull
    private final List<EventListener> tempListeners = new ArrayList<>();
    /**
     * A single Event reused for every delivery. Its message is set to null after dispatch, so
     * listeners must not keep it past onEvent.
     */
    @NonNull
    private final Event eventMessage;

    private EventCenter() {
        // Bound to the main looper, so handleMessage and every listener run on the main thread
        // whatever thread calls send.
        handler = new Handler(Looper.getMainLooper(), this);
        eventMessage = new Event(null);
        universalListeners = new ArrayList<>();
        specificListeners = new SparseArray<>();
    }

    @NonNull
    public static EventCenter getInstance() {
        // Checked again inside the lock, so concurrent first calls create only one instance.
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) {
                    instance = new EventCenter();
                }
            }
        }
        return instance;
    }

    private void logDelivery(@NonNull Event message) {
        List<EventListener> specificListenerList;
        synchronized (specificListeners) {
            specificListenerList = specificListeners.get(message.getId());
            if (specificListenerList != null) {
                specificListenerList = new ArrayList<>(specificListenerList);
            }
        }
        // Logs a failure only when neither specific nor universal listeners exist. Otherwise a
        // verbose summary is written.
        if (specificListenerList == null || specificListenerList.isEmpty()) {
            synchronized (universalListeners) {
                if (universalListeners.size() == 0) {
                    Log.w("EventCenterManager", "Delivering FAILED for message ID " + message.getId() + ". No listeners. " + message.toString());
                    return;
                }
            }
        }
        {
            StringBuilder builder = new StringBuilder();
            builder.append("Delivering message ID ").append(message.getId());
            builder.append(", Specific listeners: ");
            if (specificListenerList != null && !specificListenerList.isEmpty()) {
                builder.append(specificListenerList.size()).append(" [");
                for (int loopIndex = 0; loopIndex < specificListenerList.size(); loopIndex++) {
                    builder.append(specificListenerList.get(loopIndex).getClass().getSimpleName());
                    if (loopIndex < specificListenerList.size() - 1) {
                        builder.append(",");
                    }
                }
                builder.append("]");
            } else {
                builder.append(0);
            }
            builder.append(", Universal listeners: ");
            synchronized (universalListeners) {
                if (universalListeners.isEmpty()) {
                    builder.append(0);
                } else {
                    builder.append(universalListeners.size()).append(" [");
                    for (int loopIndex = 0; loopIndex < universalListeners
                            .size(); loopIndex++) {
                        builder.append(universalListeners.get(loopIndex).getClass().getSimpleName());
                        if (loopIndex < universalListeners
                                .size() - 1) {
                            builder.append(",");
                        }
                    }

                    builder.append("]");
                    builder.append(", Message: ");
                }
            }

            builder.append(message.toString());
            Log.v("EventCenterManager", builder.toString());
        }
    }

    /**
     * Send an empty message
     * @param id the message id of the message
     */
    public final void send(int id) {
        // The id becomes Message.what, the key used to find specific listeners.
        handler.sendEmptyMessage(id);
    }

    /**
     * Send a message with obj attached to it.
     * @param id the message id of the message
     * @param object Data object
     */
    public final void send(int id, @NonNull Object object) {
        handler.sendMessage(handler.obtainMessage(id, object));
    }

    /**
     * Send a message with a {@link Bundle} as data object.
     * @param id the message id of the message
     * @param bundle data {@link Bundle}
     */
    public final void send(int id, @NonNull Bundle bundle) {
        handler.sendMessage(handler.obtainMessage(id, bundle));
    }

    /**
     * Register an event listener for provided message id only
     * @param messageId id of the messages to listen for
     * @param listener listener to be added
     */
    public void addSpecificListener(int messageId, @NonNull EventListener listener) {
        // The list is created on the first registration for an id. A listener registered twice for
        // the same id is added once, without a warning.
        synchronized (specificListeners) {
            List<EventListener> list = specificListeners.get(messageId);
            if (list == null) {
                list = new ArrayList<>();
                specificListeners.put(messageId, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Duplicates are ignored and logged rather than added twice.
     */
    public void addUniversalListener(@NonNull EventListener listener) {
        synchronized (universalListeners) {
            if (!universalListeners.contains(listener)) {
                universalListeners.add(listener);
            } else {
                if (logEnabled) {
                    Log.w("EventCenterManager", "Listener is already added. " + listener.toString());
                }
            }
        }
    }

    /**
     * Check if provided listener is already registered with this event center instance for all messages.
     * @param listener listener to look up
     * @return true is listener is already registered
     */
    public boolean hasUniversalListener(@NonNull EventListener listener) {
        synchronized (universalListeners) {
            return universalListeners.contains(listener);
        }
    }

    public void removeUniversalListener(@NonNull EventListener listener) {
        synchronized (universalListeners) {
            if (universalListeners.contains(listener)) {
                universalListeners.remove(listener);
            } else {
                if (logEnabled) {
                    Log.w("EventCenterManager", "Trying to remove a listener that is not registered. " + listener.toString());
                }
            }
        }
    }

    /**
     * Remove an event listener for provided message id only
     * @param messageId id of the messages the listener was registered for
     * @param listener listener to be removed
     */
    public void removeSpecificListener(int messageId, @NonNull EventListener listener) {
        synchronized (specificListeners) {
            List<EventListener> list = specificListeners.get(messageId);
            // An emptied list stays in the map until the next message with that id removes it.
            if (list != null && !list.isEmpty()) {
                list.remove(listener);
            } else {
                if (logEnabled) {
                    Log.w("EventCenterManager", "Trying to remove specific listener that is not registerred. ID " + messageId + ", " + listener);
                }
            }
        }
    }

    /**
     * Remove every listener registered for provided message id
     * @param messageId id of the messages the listeners were registered for
     */
    public void removeSpecificListener(int messageId) {
        synchronized (specificListeners) {
            specificListeners.remove(messageId);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Specific listeners are notified before universal listeners.
        eventMessage.setMessage(message);
        if (logEnabled) {
            logDelivery(eventMessage);
        }
        synchronized (specificListeners) {
            // An empty list is dropped lazily here rather than in removeSpecificListener.
            List<EventListener> specificListenerList = specificListeners.get(message.what);
            if (specificListenerList != null) {
                if (!specificListenerList.isEmpty()) {
                    tempListeners.clear();
                    tempListeners.addAll(specificListenerList);
                    for (EventListener listener : tempListeners) {
                        listener.onEvent(eventMessage);
                    }
                } else {
                    specificListeners.remove(message.what);
                }
            }
        }
        // Listeners run while this lock is held. Registration calls from other threads wait until
        // dispatch finishes, while calls from inside onEvent re-enter the lock.
        synchronized (universalListeners) {
            tempListeners.clear();
            tempListeners.addAll(universalListeners);
            for (EventListener listener : tempListeners) {
                listener.onEvent(eventMessage);
            }

            tempListeners.clear();
        }
        eventMessage.setMessage(null);
        // Returning true marks the message as handled by this callback.
        return true;
    }
}
