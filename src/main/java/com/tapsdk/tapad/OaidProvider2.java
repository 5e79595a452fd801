/*
 * Obtains the OAID in two asynchronous steps through OaidHelper and caches the first non-empty
 * value. load makes sure the helper is initialized, reusing its stored result when it already
 * finished or else running its check task on TaskExecutor's I/O executor. That result goes to
 * requestOaid, which submits the fetch to OaidHelper's own executor. Each failure handled here
 * reports "" to the callback, just like an empty id.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Supplies the device OAID, caching the first non-empty value obtained.
 */
public final class OaidProvider2 implements AdProvider {

    /**
     * Volatile so a value cached on an executor thread is seen by getId elsewhere; "" means no
     * OAID yet.
     */
    public volatile String cachedOaid = "";
    public final OaidHelper oaidClient = new OaidHelper();

    @Override
    public final String getName() {
        return "HostApp";
    }

    @Override
    public final String getId() {
        return cachedOaid;
    }

    @Override
    public final void load(Context context, ResultCallback callback) {
        // Return cached value immediately
        if (!TextUtils.isEmpty(cachedOaid)) {
            String cached = cachedOaid;
            if (callback != null) callback.onResult(cached);
            return;
        }

        OaidHelper helper = this.oaidClient;
        OaidHelper.CheckCallback initCallback = initResult -> requestOaid(callback, context, initResult);
        OaidResult error;
        // A null context enters the same callback chain as an error result, so the callback still
        // fires, with "".
        if (context == null) {
            error = OaidHelper.errorResult(-1, "context is null");
        } else {
            error = null;
        }
        if (error != null) {
            initCallback.onResult(error);
        } else if (helper.initialized && helper.finished) {
            initCallback.onResult(helper.defaultResult);
        } else {
            // Initialize the client in the background and report once it finishes.
            TaskExecutor.CallbackTask<OaidResult> task = new TaskExecutor.CallbackTask<>(helper.checkTask(context));
            TaskExecutor.TaskGroup pending = helper.dispatcher;
            // The group is shared, so additions are made under its lock.
            synchronized (pending) {
                pending.tasks.add(task);
            }
            task.execute(TaskExecutor.ioExecutor, new TaskExecutor.ResultCallback<OaidResult>() {
                @Override
                public void onSuccess(OaidResult result) {
                    initCallback.onResult(result);
                }

                @Override
                public void onError(Exception e) {
                    // A thrown exception becomes code 1001 with its message, which requestOaid
                    // treats like any other non-zero code.
                    initCallback.onResult(OaidHelper.errorResult(1001, String.valueOf(e.getMessage())));
                }
            });
        }
    }

    private void requestOaid(ResultCallback callback, Context context,
                             OaidResult initResult) {
        if (initResult.code != 0) {
            if (callback != null) callback.onResult("");
            return;
        }

        OaidHelper helper = this.oaidClient;
        OaidHelper.OaidResultCallback oaidCallback = (result, oaid) -> {
            if (result.code == 0) {
                // The sanitized id is passed on even when empty, but only a non-empty one replaces
                // the cache.
                String id = DeviceIdValidator.sanitizeId(oaid);
                if (!TextUtils.isEmpty(id)) {
                    cachedOaid = id;
                }
                if (callback != null) callback.onResult(id);

            } else {
                if (callback != null) callback.onResult("");
            }
        };
        if (context == null) {
            oaidCallback.onResult(OaidHelper.errorResult(-1, "Context is null"), "");
        } else if (!helper.initialized) {
            oaidCallback.onResult(OaidHelper.errorResult(1001, "OAID Client not ready"), "");
        } else {
            Callable callable = helper.fetchOaidTask(context);
            ExecutorService executor = OaidHelper.oaidExecutor;
            // The fetch runs as a future on OaidHelper's executor, and OaidFetchTask, queued on
            // that same executor, receives the future together with the helper and callback.
            Future future = executor.submit(callable);
            executor.execute(new OaidFetchTask(helper, future, oaidCallback));
        }
    }
}
