/*
 * Process-wide registry that maps int slots to game callbacks. setCallback stores or replaces a
 * callback, and getCallback never returns null. Both lock the instance, so callbacks can be set
 * and read from different threads.
 */
package com.lanrato.h5gamessdk.callback;

import android.os.Bundle;
import android.util.SparseArray;

import com.branefen.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;

/**
 * The game's callbacks by slot: 1 init, 2 login, 4 logout, 5 pay, 6 back to login view, 7 bind
 * phone. An empty slot answers with a callback that only logs, so a report made before the game
 * set its callback is not lost in a crash.
 */
public class CallbackManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CallbackManager instance;
    private final SparseArray<BaseGameSDKCallback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setCallback(int slot, BaseGameSDKCallback callback) {
        // A later call for the same slot replaces the earlier callback; passing null empties the
        // slot.
        callbacks.put(slot, callback);
    }

    public synchronized BaseGameSDKCallback getCallback(final int slot) {
        BaseGameSDKCallback callback = callbacks.get(slot);
        if (callback != null) {
            return callback;
        }
        // The fallback is built on every call and never stored, so a callback set later is used by
        // the next getCallback.
        return new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                Logger.w("no callback in slot " + slot + ", onSuccess code:" + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                Logger.w("no callback in slot " + slot + ", onFailure code:" + code + ", msg:" + msg);
            }
        };
    }
}
