/*
 * Keeps listeners through weak references in a copy-on-write list owned by a lazily created
 * singleton, so the registry does not keep its listeners alive.
 */
package com.tapsdk.tapad;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeakListenerRegistry {

    public interface Listener {
        void onTrigger();
    }

    public static volatile WeakListenerRegistry sInstance;

    public final CopyOnWriteArrayList<WeakReference<Listener>> listeners;

    public WeakListenerRegistry() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public static WeakListenerRegistry getInstance() {
        // Double-checked locking on the volatile field creates at most one instance across
        // threads.
        if (sInstance == null) {
            synchronized (WeakListenerRegistry.class) {
                if (sInstance == null) {
                    sInstance = new WeakListenerRegistry();
                }
            }
        }
        return sInstance;
    }

    /**
     * 移除已失效和指定的监听器引用
     */
    public void unregister(Listener target) {
        if (target == null) return;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing entries during the loop
        // does not throw. Matching uses identity, and a null target returns before any cleared
        // references are pruned.
        for (WeakReference<Listener> ref : listeners) {
            Listener listener = ref.get();
            // 同时移除已回收的和指定的监听器
            if (listener == null || listener == target) {
                listeners.remove(ref);
            }
        }
    }
}
