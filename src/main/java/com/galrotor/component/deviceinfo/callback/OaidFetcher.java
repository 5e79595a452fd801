/*
 * Resolves one identifier type for callers by checking the memory value, then SharedPreferences
 * through OaidCache, then a live request through OaidManager2. Only the first caller without a
 * stored value starts a request; later callers wait in listeners until the result arrives or a 3
 * second timeout message on the main-looper handler flushes them. The live result is kept in
 * memory and saved, and callbacks are delivered on the main thread through dispatchResult. The
 * requesting and timedOut flags stay set until reset clears them, which it does only when no
 * non-empty value was obtained.
 */
package com.galrotor.component.deviceinfo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galrotor.base.common.util.ThreadUtils;
import com.galrotor.component.deviceinfo.OnOaidEventListener;
import com.galrotor.component.deviceinfo.OnOaidListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * OAID Fetcher
 */
public class OaidFetcher {
    private static final String TAG = "DeviceInfo";

    public final List<OnOaidListener> listeners = new ArrayList<>();
    public final OaidManager2 manager;
    public final int type;
    /**
     * Null means nothing is known yet; an empty string means a live request returned nothing, and
     * getOaid then hands that empty value back straight from memory until reset.
     */
    public final AtomicReference<String> cachedOaid = new AtomicReference<>(null);
    public final AtomicBoolean requesting = new AtomicBoolean(false);
    public final AtomicBoolean timedOut = new AtomicBoolean(false);
    /**
     * Makes the background refresh of a preferences value happen once per fetcher; reset does not
     * clear it.
     */
    public final AtomicBoolean cacheNotified = new AtomicBoolean(false);

    public OaidFetcher(OaidManager2 manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    public void getOaid(OnOaidListener listener) {
        String typeName = OaidCache.getTypeName(type);
        Log.i(TAG, "start get " + typeName);
        String oaid = cachedOaid.get();
        if (oaid != null) {
            dispatchResult(listener, oaid);
            return;
        }
        switch (type) {
            case OaidSources.OAID:
                oaid = OaidCache.preferences.getString("oaid", null);
                break;
            case OaidSources.VAID:
                oaid = OaidCache.preferences.getString("vaid", null);
                break;
            case OaidSources.AAID:
                oaid = OaidCache.preferences.getString("aaid", null);
                break;
            default:
                break;
        }
        Log.i(TAG, "cached " + typeName + ": " + oaid);
        if (!TextUtils.isEmpty(oaid)) {
            // 本地缓存不为空字符串，直接使用本地缓存的 oaid
            cachedOaid.set(oaid);
            dispatchResult(listener, oaid);
            // The refresh runs with isCacheGet true, so a newer value only reaches preferences
            // while the caller here keeps the stored one.
            if (cacheNotified.compareAndSet(false, true)) {
                // 第一次读取到缓存 oaid 时刷新一次，更新最新的 oaid 至本地
                refreshOaid(true, oaid);
            }
            if (type == OaidSources.OAID) {
                OnOaidEventListener eventListener = OaidEvents.INSTANCE.eventListener;
                if (eventListener != null) {
                    eventListener.onCacheGetOaidSuccess(oaid);
                }
            }
            return;
        }
        boolean startRequest;
        synchronized (listeners) {
            // The compare-and-set inside the lock lets exactly one caller start the request; the
            // others fall into the branches below.
            if (requesting.compareAndSet(false, true)) {
                // 首次请求
                Log.i(TAG, "get " + OaidCache.getTypeName(type) + " for first time once");
                listeners.add(listener);
                // 3s 后超时回调
                timeoutHandler.removeMessages(1);
                timeoutHandler.sendEmptyMessageDelayed(1, 3000);
                startRequest = true;
            } else if (cachedOaid.get() == null) {
                // 请求进行中，加入等待队列
                Log.i(TAG, "get " + OaidCache.getTypeName(type) + " for first time reenter, add to pending listeners");
                listeners.add(listener);
                // A new timeout is scheduled only when none is pending, so a caller arriving after
                // an earlier timeout still gets an answer within 3 seconds.
                if (!timeoutHandler.hasMessages(1)) {
                    timeoutHandler.sendEmptyMessageDelayed(1, 3000);
                }
                return;
            } else {
                // 接口已调用，且返回 oaid
                startRequest = false;
            }
        }

        if (startRequest) {
            refreshOaid(false, null);
        } else {
            String currentOaid = cachedOaid.get();
            Log.i(TAG, "get " + OaidCache.getTypeName(type) + " for first time reenter, timeout or got id: " + currentOaid);
            // Reached when a request was started earlier and a value is already in memory, so this
            // caller is answered at once.
            dispatchResult(listener, currentOaid == null ? "" : currentOaid);
        }
    }

    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String oaid = cachedOaid.get();
                // A result that landed just before the timeout fired is delivered normally;
                // otherwise pending listeners get an empty string, but the request keeps running
                // and a late result still reaches later listeners.
                if (oaid != null) {
                    Log.i(TAG, "get " + OaidCache.getTypeName(type) + " success before timeout: " + oaid);
                    notifyListeners(oaid);
                } else {
                    Log.w(TAG, "get " + OaidCache.getTypeName(type) + " timeout, callback empty string");
                    notifyListeners("");
                    // The timeout event is raised for OAID only, and timedOut limits it to once
                    // until reset.
                    if (type == OaidSources.OAID && timedOut.compareAndSet(false, true)) {
                        OnOaidEventListener eventListener = OaidEvents.INSTANCE.eventListener;
                        if (eventListener != null) {
                            // 回调超时事件
                            eventListener.onGetOaidTimeout();
                        }
                    }
                }
            }
        }
    };

    public final void refreshOaid(boolean isCacheGet, String cached) {
        manager.getOaid(type, oaid -> onRefreshResult(isCacheGet, cached, oaid));
    }

    private void onRefreshResult(boolean isCacheGet, String cached, String oaid) {
        if (isCacheGet) {
            if (TextUtils.isEmpty(oaid)) {
                // 更新 oaid 为空
                Log.w(TAG, "refresh " + OaidCache.getTypeName(type)
                        + " failed, cached ID exists, refresh ID is empty. cached: " + cached);
                return;
            }
            // Example: preferences hold "abc" and the refresh returns "abd", so "abd" is saved for
            // later reads while memory keeps "abc".
            if (TextUtils.equals(cached, oaid)) {
                Log.i(TAG, "refresh " + OaidCache.getTypeName(type) + " same, don't update.");
                return;
            }
            // 更新 oaid 成功且与前一次不同，更新本地缓存
            Log.i(TAG, "refresh " + OaidCache.getTypeName(type) + " changed, update local cache, not update memory cache."
                    + " cached: " + cached + ", new: " + oaid);
            OaidCache.saveOaid(type, oaid);
            return;
        }

        // 接口返回的 oaid
        Log.i(TAG, "get " + OaidCache.getTypeName(type) + " result success: " + oaid);
        // 新获取到 oaid 缓存至内存缓存中
        cachedOaid.set(oaid);
        // Removing the timeout message stops the handler from flushing listeners a second time
        // after this notify.
        timeoutHandler.removeMessages(1);
        OaidCache.saveOaid(type, oaid);
        // 回调 listener
        notifyListeners(oaid);
    }

    public final void notifyListeners(String oaid) {
        ArrayList<OnOaidListener> pendingListeners;
        synchronized (listeners) {
            // Copying and clearing under the lock lets callbacks run outside it and ensures each
            // queued listener is called once.
            pendingListeners = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnOaidListener pendingListener : pendingListeners) {
            Log.i(TAG, "get " + OaidCache.getTypeName(type) + " success, callback immediately: " + oaid);
            dispatchResult(pendingListener, oaid);
        }
    }

    public final void dispatchResult(OnOaidListener listener, String oaid) {
        Log.i(TAG, "callback " + OaidCache.getTypeName(type) + " on main thread: " + oaid);
        // Listeners always run on the main thread, either directly or posted through the
        // main-looper handler.
        if (ThreadUtils.isMainThread()) {
            listener.onSuccess(oaid);
        } else {
            timeoutHandler.post(() -> listener.onSuccess(oaid));
        }
    }

    public void reset() {
        String oaid = cachedOaid.get();
        // Only an empty or missing result is discarded, so the next getOaid starts a new request;
        // a real value stays in memory.
        if (TextUtils.isEmpty(oaid)) {
            requesting.set(false);
            timedOut.set(false);
            cachedOaid.set(null);
        }
    }

}
