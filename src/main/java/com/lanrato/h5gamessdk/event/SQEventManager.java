/*
 * Delivers integer events with optional string extras to registered callbacks, holding them in a
 * static queue until enableEvent is called. enableEvent drains the queue in post order, and later
 * posts go out directly. Each delivery walks a copy of the callback list from newest to oldest and
 * drops disposed callbacks.
 */
package com.lanrato.h5gamessdk.event;

import com.branefen.baselibs.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SQEventManager {

    /**
     * Dispatch walks this list from the end, so the callback registered last hears each event
     * first.
     */
    private final static List<EventCallback> sEventCallbacks = new ArrayList<>();
    private static boolean sEventEnabled = false;
    private final static List<CacheEvent> sCacheEvent = new ArrayList<>();

    private static final class CacheEvent {
        int event;
        HashMap<String, String> extra;

        CacheEvent(int event, HashMap<String, String> extra) {
            this.event = event;
            this.extra = extra;
        }
    }


    /**
     * Null is ignored; a callback added twice is called twice per event.
     */
    public static void addEventCallback(EventCallback callback) {
        if (callback != null) {
            sEventCallbacks.add(callback);
        }
    }

    // 启用事件分发，并依次发送之前缓存的事件
    public static void enableEvent() {
        sEventEnabled = true;
        try {
            // If delivery throws, the drain stops and the remaining events stay queued until
            // enableEvent runs again.
            while (true) {
                if (sCacheEvent.isEmpty()) {
                    return;
                }

                CacheEvent cacheEvent = sCacheEvent.remove(0);
                realSendEvent(cacheEvent.event, cacheEvent.extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postEvent(int event) {
        postEvent(event, null);
    }

    public static void postEvent(int event, HashMap<String, String> extra) {
        // While older events still wait, a new event queues behind them instead of overtaking
        // them.
        if (sEventEnabled && sCacheEvent.isEmpty()) {
            realSendEvent(event, extra);
        } else {
            sCacheEvent.add(new CacheEvent(event, extra));
        }
    }


    private static void realSendEvent(int event, HashMap<String, String> extra) {
        Logger.d("[SQEventManager],event:" + event + "，extra：" + (extra == null ? "" : extra.toString()));
        // The copy lets disposed callbacks be removed from the shared list mid-loop; with A, B, C
        // registered, C runs first, then B, then A.
        List<EventCallback> callbacks = new ArrayList<>(sEventCallbacks);
        int size = callbacks.size();
        for (int i = size - 1; i >= 0; i--) {
            EventCallback callback = callbacks.get(i);
            if (!callback.isDisposed) {
                try {
                    callback.onEventCall(event, extra);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // A disposed callback is removed only when an event reaches it.
                sEventCallbacks.remove(callback);
            }
        }
    }

    public abstract static class EventCallback {

        private boolean isDisposed = false;

        public abstract void onEventCall(int event, HashMap<String, String> extra);

        /**
         * The callback is skipped and removed at the next dispatch.
         */
        public void dispose() {
            isDisposed = true;
        }

        public boolean isDisposed() {
            return isDisposed;
        }
    }
}
