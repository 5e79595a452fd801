/*
 * Runs one network's ad load on the main thread and guarantees that the caller's listener hears at
 * most one outcome. start stores the context, request and listener, then posts this runnable to
 * the main looper. When the config gives a positive timeout, start also posts a delayed timeout
 * failure. Success, failure, a thrown exception and the timeout all race through the finished
 * flag: whichever arrives first is delivered and the rest are dropped. config must be assigned
 * before start, or no timeout is scheduled.
 */
package com.tapsdk.tapad.group.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One network's load of one code bit. The core sets the code bit, then starts it: the network's
 * loadAd runs on the main thread (where the networks' SDKs expect to be called), and the listener
 * hears exactly one result, a timeout after the code bit's timeout included.
 */
public abstract class AdLoadRunnable<T> implements Runnable {

    public static final int CODE_TIMEOUT = -2;

    public AdCodeBitConfig config;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private Context context;
    private DirichletAdRequest request;
    private IAdIpc.IAdLoadListener<T> listener;

    protected abstract void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<T> listener);

    public AdNetworkType getAdNetworkType() {
        return config == null ? AdNetworkType.AD_UNKOWN : config.getAdNetworkType();
    }

    public void start(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<T> listener) {
        this.context = context;
        this.request = request;
        this.listener = listener;
        mainHandler.post(this);
        // A null config or a timeout of zero or less schedules no timeout, so only the network's
        // own callbacks can end the load.
        long timeout = config == null ? 0 : config.getTimeout();
        if (timeout > 0) {
            // This callback is not removed on success. It still runs, finds finished already set,
            // and does nothing.
            mainHandler.postDelayed(() -> fail(CODE_TIMEOUT, "load timeout after " + timeout + " ms"), timeout);
        }
    }

    @Override
    public void run() {
        try {
            loadAd(context, request, new IAdIpc.IAdLoadListener<T>() {
                @Override
                public void onLoadSuccess(List<T> ads) {
                    if (finished.compareAndSet(false, true)) {
                        listener.onLoadSuccess(ads);
                    }
                }

                @Override
                public void onLoadFail(int code, String msg) {
                    fail(code, msg);
                }
            });
        } catch (Throwable e) {
            // Any throwable from loadAd, errors included, becomes a failure with code -1 and the
            // throwable's text.
            fail(-1, String.valueOf(e));
        }
    }

    private void fail(int code, String msg) {
        if (finished.compareAndSet(false, true)) {
            listener.onLoadFail(code, msg);
        }
    }
}
