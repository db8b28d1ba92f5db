/*
 * Keeps a listener list for each event type and delivers every dispatched event to that type's
 * list. Listeners may be added or removed on any thread while dispatchEvent iterates, because the
 * map is concurrent and the lists are copy-on-write, so each loop sees a snapshot.
 */
package com.tellevan.blelibrary.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each event to the listeners registered for its type, on the thread its ThreadMode asks for:
 * Main posts to the main looper, Background to a worker thread, Default runs on the caller's thread.
 */
public class EventBus<T> {

    private final Map<T, List<EventListener<T>>> mListeners = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mBackground = Executors.newSingleThreadExecutor();

    public void addEventListener(T eventType, EventListener<T> listener) {
        List<EventListener<T>> listeners;
        // The lock makes look-up-or-create one step, so two threads adding the first listener of a
        // type can't each put a list and lose one.
        synchronized (mListeners) {
            listeners = mListeners.get(eventType);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
                mListeners.put(eventType, listeners);
            }
        }
        // A listener already present for this type is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListener(EventListener<T> listener) {
        // Removes it from every type; lists left empty stay in the map.
        for (List<EventListener<T>> listeners : mListeners.values()) {
            listeners.remove(listener);
        }
    }

    public void removeEventListener(T eventType, EventListener<T> listener) {
        List<EventListener<T>> listeners = mListeners.get(eventType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeEventListeners() {
        mListeners.clear();
    }

    public void dispatchEvent(final Event<T> event) {
        List<EventListener<T>> listeners = mListeners.get(event.getType());
        if (listeners == null) {
            return;
        }
        for (final EventListener<T> listener : listeners) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    listener.performed(event);
                }
            };
            // Main posts, so the listener runs after dispatchEvent returns even when called on the
            // main thread. The Background executor has a single thread, so its tasks run one at a
            // time in submission order. Any other mode calls the listener before the loop moves
            // on.
            if (event.getThreadMode() == Event.ThreadMode.Main) {
                mMainHandler.post(task);
            } else if (event.getThreadMode() == Event.ThreadMode.Background) {
                mBackground.execute(task);
            } else {
                task.run();
            }
        }
    }
}
