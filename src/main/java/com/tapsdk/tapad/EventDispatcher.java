/*
 * Fans out AdEvent objects to per-type listeners and to global listeners, on the Android main
 * thread by default. dispatch first filters action-2 events per type by time and value, then
 * snapshots both listener lists under the instance lock and notifies type listeners before global
 * ones. For actions 6, 7 and 8 it afterwards drops that type's listeners and filter state.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class EventDispatcher {
    public static volatile EventDispatcher instance;
    public final ConcurrentHashMap<Integer, List<EventListener>> listenersByType = new ConcurrentHashMap<Integer, List<EventListener>>();
    public final ArrayList<EventListener> globalListeners = new ArrayList<EventListener>();
    public final boolean enabled = true;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final boolean dispatchOnMain = true; // 默认在主线程分发
    // 用于跟踪事件分发时间，实现防抖节流
    public final ConcurrentHashMap<Integer, Long> lastDispatchTimes = new ConcurrentHashMap<Integer, Long>();
    public final ConcurrentHashMap<Integer, Float> lastValues = new ConcurrentHashMap<Integer, Float>();
    private static final long DEBOUNCE_DELAY_MS = 300; // 300ms防抖延迟
    private static final float VALUE_CHANGE_THRESHOLD = 0.01f; // 值变化阈值

    public EventDispatcher() {
    }

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field makes the
     * fully built object visible to threads that skip the synchronized block.
     */
    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * 分发事件
     */
    public void dispatch(final AdEvent event) {
        if (!enabled) return;

        // 检查是否需要分发（action 为 2 的事件做防抖节流）
        boolean shouldDispatch = true;
        // Example for one type: last sent at t=1000 ms with value 0.50. An event at t=1200 is
        // dropped (200 < 300); at t=1400 with 0.505 it is dropped (difference 0.005 < 0.01); at
        // t=1400 with 0.52 it is sent and t=1400, 0.52 are stored. The first event of a type is
        // always sent.
        if (event.action == 2) {
            int eventType = event.type;
            long currentTime = System.currentTimeMillis();
            Long lastTime = lastDispatchTimes.get(eventType);

            // 检查时间防抖
            if (lastTime != null && (currentTime - lastTime) < DEBOUNCE_DELAY_MS) {
                shouldDispatch = false;
            } else {
                // 检查值变化阈值
                Float lastValue = lastValues.get(eventType);
                if (lastValue != null && Math.abs(lastValue - event.value) < VALUE_CHANGE_THRESHOLD) {
                    shouldDispatch = false;
                }
            }
            // State is recorded only for sent events, so dropped events don't extend the 300 ms
            // window.
            if (shouldDispatch) {
                lastDispatchTimes.put(eventType, currentTime);
                lastValues.put(eventType, event.value);
            }
        }

        // 如果被防抖节流，直接返回
        if (!shouldDispatch) {
            return;
        }

        // 获取监听器快照（在锁内）
        final List<EventListener> typeListeners;
        final List<EventListener> globalCopy;

        // Copies let listeners be added or removed while notification runs without the lock.
        synchronized (this) {
            List<EventListener> listeners = listenersByType.get(event.type);
            typeListeners = listeners != null ? new ArrayList<EventListener>(listeners) : new ArrayList<EventListener>();
            globalCopy = new ArrayList<EventListener>(globalListeners);
        }

        // 在主线程分发（注意：要确保回调不会阻塞）
        if (dispatchOnMain && Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, delivery is queued to the main looper and this method returns
            // before listeners run; on the main thread they run synchronously.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(event, typeListeners, globalCopy);
                }
            });
        } else {
            notifyListeners(event, typeListeners, globalCopy);
        }

        // action 为 6、7、8 时清理监听器和防抖数据
        if (event.action == 6 || event.action == 7 || event.action == 8) {
            // Runs after the snapshot, so the listeners being removed still receive this final
            // event, even when delivery was posted.
            removeListenersForType(event.type);
        }
    }

    /**
     * 通知监听器
     */
    private void notifyListeners(final AdEvent event, List<EventListener> typeListeners, List<EventListener> globalListeners) {
        // 通知特定类型监听器
        for (EventListener listener : typeListeners) {
            // Each listener's Exception is swallowed so one failing listener does not stop the
            // rest; an Error still propagates.
            try {
                listener.onEvent(event);
            } catch (Exception e) {
                // 忽略单个监听器异常
                e.getMessage();
            }
        }

        // 通知全局监听器
        for (EventListener listener : globalListeners) {
            try {
                listener.onEvent(event);
            } catch (Exception e) {
                // 忽略单个监听器异常
                e.getMessage();
            }
        }
    }

    /**
     * 移除指定事件类型的所有监听器
     */
    public synchronized void removeListenersForType(int eventType) {
        listenersByType.remove(eventType);
        lastDispatchTimes.remove(eventType);
        lastValues.remove(eventType);
    }

    // 监听器接口
    public interface EventListener {
        void onEvent(AdEvent event);
    }
}
