/*
 * Every request goes through send. The public methods only pick the client (normal or short
 * timeout), build a POST form or a GET query from the model's non-null fields, and optionally show
 * a loading dialog. send queues the call and reads the body as text. It parses a successful
 * response as a JSONObject and routes every outcome through deliver, which moves to the main
 * thread, closes the dialog and calls one callback method. Non-2xx codes, network failures and
 * unparsable bodies all end in callbackError with a message and a non-null throwable.
 */
package com.branefen.baselibs.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the SDK's requests: the fields as a form POST (a GET query for doGetRequest), the answer
 * read as a JSON object and handed to the callback on the main thread.
 */
public class DoRequestUtils {
    private static final String TAG = "DoRequestUtils";
    /**
     * A single handler on the main looper, shared by every delivery.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void doRequest(DataCallback<JSONObject> callback, RequestModel model) {
        send(NetworkUtils.getInstance().getClient(), post(model), callback, null);
    }

    public static void doRequestWithLoading(Context context, DataCallback<JSONObject> callback, RequestModel model) {
        // The dialog is shown before the call is queued and is closed only inside deliver.
        send(NetworkUtils.getInstance().getClient(), post(model), callback, showLoading(context));
    }

    public static void doRequestWithShortTimeoutAndLoading(Context context, DataCallback<JSONObject> callback, RequestModel model) {
        send(NetworkUtils.getInstance().getShortTimeoutClient(), post(model), callback, showLoading(context));
    }

    public static void doGetRequest(DataCallback<JSONObject> callback, RequestModel model) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, here on the caller's
        // thread and before any callback.
        HttpUrl.Builder url = HttpUrl.get(model.getRequestUrl()).newBuilder();
        for (Map.Entry<String, Object> e : model.getParams().entrySet()) {
            if (e.getValue() != null) {
                // Values pass through String.valueOf, so the number 5 is sent as "5". Null values
                // are dropped rather than sent as "null", and addQueryParameter percent-encodes
                // keys and values.
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(NetworkUtils.getInstance().getClient(), new Request.Builder().url(url.build()).get().build(), callback, null);
    }

    private static Request post(RequestModel model) {
        FormBody.Builder form = new FormBody.Builder();
        // Follows the same rule as the GET query: null values are left out. Field order follows
        // the HashMap's iteration order, which is unspecified.
        for (Map.Entry<String, Object> e : model.getParams().entrySet()) {
            if (e.getValue() != null) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return new Request.Builder().url(model.getRequestUrl()).post(form.build()).build();
    }

    /** A loading dialog over a running activity; none for other contexts. */
    private static SDKProgressDialog showLoading(Context context) {
        // A finishing activity or a non-activity context such as the application cannot host a
        // dialog window. No dialog is shown, but the request still runs.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            SDKProgressDialog dialog = new SDKProgressDialog(context);
            // Not cancelable, so the back key cannot close it; only deliver does.
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Logger.w("loading dialog not shown", e);
            return null;
        }
    }

    private static void send(OkHttpClient client, final Request request, final DataCallback<JSONObject> callback,
                             final SDKProgressDialog loading) {
        Logger.d(TAG, "request:" + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // e is never null here, which keeps DataCallback's promise of a non-null
                // throwable.
                deliver(null, "network error: " + e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() consumes the body once; that single string is both logged and
                    // parsed.
                    String body = response.body() == null ? "" : response.body().string();
                    Logger.d(TAG, "response " + request.url() + " " + response.code() + ": " + body);
                    // Checked after reading the body so that error bodies are logged too.
                    if (!response.isSuccessful()) {
                        deliver(null, "http error: " + response.code(), new IOException("HTTP " + response.code()));
                        return;
                    }
                    // An empty body or one that is not a JSON object, such as an array, makes
                    // JSONObject throw. The catch below then reports it as "bad response".
                    deliver(new JSONObject(body), null, null);
                } catch (Exception e) {
                    deliver(null, "bad response: " + e.getMessage(), e);
                } finally {
                    // Closes the response on every path, including the early return for HTTP
                    // errors.
                    response.close();
                }
            }

            // Called on an OkHttp thread. A non-null json means success; otherwise msg and error
            // describe the failure.
            private void deliver(final JSONObject json, final String msg, final Throwable error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the callback runs, on success and failure
                        // alike.
                        if (loading != null && loading.isShowing()) {
                            try {
                                loading.dismiss();
                            } catch (Exception ignored) {
                                // the activity went away with its dialog
                            }
                        }
                        // A null callback still lets the dialog close first.
                        if (callback == null) {
                            return;
                        }
                        if (json != null) {
                            callback.callbackSuccess(json);
                        } else {
                            callback.callbackError(msg, error);
                        }
                    }
                });
            }
        });
    }
}
