/*
 * Keeps WasmInstance sessions in two maps under one lock. sessions maps an int handle to its
 * instance, and sessionsByGroup maps a group key, taken from each session's timeoutMs, to the
 * handles in that group. Lookups copy what they need while holding the lock and do the rest
 * outside it. Callbacks are gathered under each session's own lock and invoked only after it is
 * released. dispatchEvent delivers events on the main thread, while removeSession and clearAll
 * send closure notices on the calling thread.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 会话注册表，负责会话的生命周期管理。
 *
 * <p>职责：
 * <ul>
 *     <li>持有所有激活的 {@link WasmInstance}，按 handle 索引。</li>
 *     <li>维护按分组键聚合的会话索引，便于批量查询。</li>
 *     <li>派发事件时，通过主线程 Handler 将事件切换到 Android UI 线程。</li>
 *     <li>关闭会话时清理失效的回调引用。</li>
 * </ul>
 * 共享数据结构通过对象锁保护。
 */
public final class AdSessionRegistry {

    /**
     * Guards sessions, sessionsByGroup and nextId; each session's callback list is guarded
     * separately by session.lock.
     */
    public final Object lock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final SparseArray<WasmInstance> sessions = new SparseArray<>();
    public final SparseArray<List<Integer>> sessionsByGroup = new SparseArray<>();
    /**
     * Starts at 1 and is set back to 1 by clearAll.
     */
    public int nextId = 1;

    /**
     * 移除会话并可选择触发 onClosed 回调。
     *
     * @param triggerCallback true 时向已注册回调派发 onClosed 事件
     * @return 被移除的 {@link WasmInstance}，若不存在则返回 null
     */
    public WasmInstance removeSession(int handle, boolean triggerCallback) {
        final WasmInstance session;
        synchronized (lock) {
            session = sessions.get(handle);
            if (session == null) return null;
            sessions.remove(handle);
            // The bucket is found from the session's timeoutMs, so that value has to stay the same
            // while the session is registered, or the handle stays in a bucket that is never
            // cleaned.
            final int groupKey = session.timeoutMs;
            final List<Integer> bucket = sessionsByGroup.get(groupKey);
            if (bucket != null) {
                // Walks backwards so that removing by index does not shift entries not yet
                // checked, and drops null entries along the way; for example [4, null, 4] with
                // handle 4 becomes an empty list.
                for (int i = bucket.size() - 1; i >= 0; i--) {
                    final Integer hv = bucket.get(i);
                    if (hv == null || hv == handle) bucket.remove(i);
                }
                // Empty buckets are deleted, so getSessionsByGroup and takeSessions then treat the
                // group as absent.
                if (bucket.isEmpty()) sessionsByGroup.remove(groupKey);
            }
        }
        // Runs outside the registry lock, and onClosed is delivered before the session is closed.
        if (triggerCallback) notifyClosed(session);
        session.close();
        return session;
    }

    /**
     * 将事件广播给会话上注册的回调及宿主处理器。
     * 已销毁的回调会被自动清理；会话已关闭时直接返回。
     */
    public static void notifyEvent(WasmInstance session, String eventName, String payloadJson) {
        final List<WasmInstance.Callback2> toInvoke = new ArrayList<>();
        final TapAdMarker hostHandler;
        // Callbacks and the host handler are copied while session.lock is held and are called
        // after it is released, so the lock is not held while callback code runs.
        synchronized (session.lock) {
            // A closed session gets no event, neither for its callbacks nor for the host handler.
            if (session.closed) return;
            hostHandler = session.handler;
            final Iterator<WeakReference<WasmInstance.Callback2>> it = session.pending.iterator();
            while (it.hasNext()) {
                final WasmInstance.Callback2 liveCallback = it.next().get();
                if (liveCallback == null || liveCallback.isActive()) {
                    it.remove();
                } else {
                    toInvoke.add(liveCallback);
                }
            }
        }
        for (WasmInstance.Callback2 callback : toInvoke) {
            callback.onEvent(eventName, payloadJson);
        }
        // The host handler is called after all callbacks, with the same event name and payload.
        if (hostHandler != null) {
            ((HostEventHandler) hostHandler).onWasmEvent(eventName, payloadJson);
        }
    }

    /**
     * 关闭所有会话并重置 handle 计数。
     */
    public void clearAll() {
        // Sessions are copied out and both maps emptied under the lock; each copied session is
        // then notified and closed outside it.
        final ArrayList<WasmInstance> snapshot = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < sessions.size(); i++) {
                final WasmInstance session = sessions.valueAt(i);
                if (session != null) {
                    snapshot.add(session);
                }
            }
            sessions.clear();
            sessionsByGroup.clear();
            nextId = 1;
        }
        for (WasmInstance session : snapshot) {
            notifyClosed(session);
            session.close();
        }
    }

    /**
     * 若存在有效会话，则在主线程向其注册回调与宿主处理器派发事件。
     *
     * @return 会话不存在或已关闭时返回 false
     */
    public boolean dispatchEvent(int handle, String eventName, String payloadJson) {
        final WasmInstance session = getActiveSession(handle);
        if (session == null) return false;
        Runnable runnable = () -> notifyEvent(session, eventName, payloadJson);
        // On the main thread the event is delivered before this method returns; from any other
        // thread it is posted to the main looper, so true means delivered or queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
        return true;
    }

    /**
     * 若会话存在且仍开启，则返回其引用，否则返回 null。
     */
    public WasmInstance getActiveSession(int handle) {
        final WasmInstance s = getSession(handle);
        // Returns null both for an unknown handle and for a registered session whose isOpen() is
        // false.
        return s != null && s.isOpen() ? s : null;
    }

    /**
     * 安全获取给定 handle 的会话。
     */
    public WasmInstance getSession(int handle) {
        synchronized (lock) {
            return sessions.get(handle);
        }
    }

    /**
     * 返回某个分组下所有仍开启的会话。
     */
    public ArrayList<WasmInstance> getSessionsByGroup(int groupKey) {
        final List<Integer> handles;
        synchronized (lock) {
            final List<Integer> bucket = sessionsByGroup.get(groupKey);
            if (bucket == null || bucket.isEmpty()) {
                return new ArrayList<>();
            }
            // Handles are copied under the lock and then each is resolved through
            // getActiveSession, which takes the lock again, so sessions closed in the meantime are
            // left out.
            handles = new ArrayList<>(bucket);
        }
        final ArrayList<WasmInstance> result = new ArrayList<>(handles.size());
        for (Integer handleValue : handles) {
            if (handleValue == null) continue;
            WasmInstance session = getActiveSession(handleValue);
            if (session != null) result.add(session);
        }
        return result;
    }

    /**
     * Takes the sessions of a group out of the registry and returns them; the caller notifies
     * their callbacks.
     */
    public List<WasmInstance> takeSessions(int groupKey) {
        // Returns an empty list when the group is unknown.
        final ArrayList<WasmInstance> taken = new ArrayList<>();
        synchronized (lock) {
            final List<Integer> bucket = sessionsByGroup.get(groupKey);
            if (bucket == null) return taken;
            for (Integer handle : bucket) {
                if (handle == null) continue;
                final WasmInstance session = sessions.get(handle);
                if (session != null) taken.add(session);
                // The handle is removed from the map even when no session was found for it; the
                // sessions taken here are not closed.
                sessions.remove(handle);
            }
            sessionsByGroup.remove(groupKey);
        }
        return taken;
    }

    /**
     * 在会话出现终态时，通知所有回调。
     */
    public static void notifyClosed(WasmInstance session) {
        if (session == null) return;
        // Gathers callbacks the same way notifyEvent does, but does not check session.closed.
        final List<WasmInstance.Callback2> toInvoke = new ArrayList<>();
        synchronized (session.lock) {
            final Iterator<WeakReference<WasmInstance.Callback2>> it = session.pending.iterator();
            while (it.hasNext()) {
                final WasmInstance.Callback2 liveCallback = it.next().get();
                if (liveCallback == null || liveCallback.isActive()) {
                    it.remove();
                } else {
                    toInvoke.add(liveCallback);
                }
            }
        }
        for (WasmInstance.Callback2 callback : toInvoke) {
            callback.onClosed();
        }
    }

}
