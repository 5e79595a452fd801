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
     * Volatile so getId on another thread sees an ID cached from a callback. Stays empty until a
     * non-empty sanitized OAID arrives.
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

    /**
     * A null callback is allowed; failures report an empty string.
     */
    @Override
    public final void load(Context context, ResultCallback callback) {
        // Return cached value immediately
        if (!TextUtils.isEmpty(cachedOaid)) {
            String cached = cachedOaid;
            if (callback != null) callback.onResult(cached);
            return;
        }

        OaidHelper helper = this.oaidClient;
        OaidHelper.InitCallback initCallback = initResult -> requestOaid(callback, context, initResult);
        OaidResult error;
        // A null context becomes init error -1, which requestOaid turns into "".
        if (context == null) {
            error = OaidHelper.createResult(-1, "context is null");
        } else {
            error = null;
        }
        if (error != null) {
            initCallback.onComplete(error);
        } else if (helper.initialized && helper.clientReady) {
            initCallback.onComplete(helper.initResult);
        } else {
            // Initialize the client in the background and report once it finishes.
            Callable callable = helper.createInitTask(context);
            TaskQueue.Task task = new TaskQueue.Task<>(callable);
            TaskQueue.TaskList pending = helper.pendingTasks;
            // pendingTasks is shared, so additions are made under its lock.
            synchronized (pending) {
                pending.tasks.add(task);
            }
            task.continueWith(TaskQueue.callbackExecutor, new InitResultHandler(helper, initCallback));
        }
    }

    private void requestOaid(ResultCallback callback, Context context,
                             OaidResult initResult) {
        // Any nonzero init code ends with an empty result.
        if (initResult.code != 0) {
            if (callback != null) callback.onResult("");
            return;
        }

        OaidHelper helper = this.oaidClient;
        OaidHelper.OaidCallback oaidCallback = (result, oaid) -> {
            if (result.code == 0) {
                String id = DeviceIdValidator.sanitizeId(oaid);
                // Empty IDs are not cached, so a later load tries again; the callback still
                // receives the empty ID.
                if (!TextUtils.isEmpty(id)) {
                    cachedOaid = id;
                }
                if (callback != null) callback.onResult(id);

            } else {
                if (callback != null) callback.onResult("");
            }
        };
        if (context == null) {
            oaidCallback.onOaid(OaidHelper.createResult(-1, "Context is null"), "");
        } else if (!helper.clientReady) {
            oaidCallback.onOaid(OaidHelper.createResult(1001, "OAID Client not ready"), "");
        } else {
            Callable callable = helper.createOaidTask(context);
            ExecutorService executor = OaidHelper.executor;
            Future future = executor.submit(callable);
            executor.execute(new OaidResultReader(helper, future, oaidCallback));
        }
    }
}
