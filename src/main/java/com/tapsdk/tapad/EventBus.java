/*
 * Routes download results to listeners registered under string keys. Each key's listeners sit in a
 * copy-on-write list inside a concurrent map, so they can be added or removed from any thread
 * while post iterates. post delivers synchronously on the caller's thread. A package install
 * becomes one code-10 result per matching key, and each of those goes back through post.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download events by task key. A DownloadResult goes to the listeners of its task id (its name);
 * a PackageInstalledEvent goes, as a result with code 10, to the listeners of the package name and
 * of every task key of that package ("<package>_...").
 */
public final class EventBus {

    public interface EventListener {
        void onEvent(DownloadResult result);
    }

    public static final EventBus INSTANCE = new EventBus();

    public final ConcurrentHashMap<String, List<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public final void addListener(String key, EventListener listener) {
        List<EventListener> list = listeners.get(key);
        if (list == null) {
            // putIfAbsent followed by get makes two threads racing on a new key share one list
            // instead of one list replacing the other.
            listeners.putIfAbsent(key, new CopyOnWriteArrayList<EventListener>());
            list = listeners.get(key);
        }
        // The same listener object added twice under one key is kept only once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public final void removeListener(String key, EventListener listener) {
        List<EventListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    public final void removeAllListeners(String key) {
        listeners.remove(key);
    }

    public final void post(Object event) {
        if (event instanceof DownloadResult) {
            DownloadResult result = (DownloadResult) event;
            // A result without a name reaches no one.
            List<EventListener> list = result.name == null ? null : listeners.get(result.name);
            if (list != null) {
                for (EventListener listener : list) {
                    listener.onEvent(result);
                }
            }
        } else if (event instanceof PackageInstalledEvent) {
            String packageName = ((PackageInstalledEvent) event).packageName;
            // Keys are copied first, so listeners can change during delivery. For example, package
            // "com.a" matches "com.a" and "com.a_1" but not "com.ab".
            for (String key : new ArrayList<>(listeners.keySet())) {
                if (key.equals(packageName) || key.startsWith(packageName + "_")) {
                    // Each matching key gets its own result, named by that key.
                    post(new DownloadResult(new DownloadResult.DownloadResultBuilder(10, key)));
                }
            }
        }
    }
}
