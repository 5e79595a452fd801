/*
 * Sends the face-check requests of the anti-addiction flow and turns the replies into ICallback
 * calls. Every request to the face endpoint starts from baseParams (encrypted account, stored
 * app_pst, game ids), goes through DoRequestUtils, and appends its action name to one base
 * address. requestRecognitionResult sends a certifyId such as the one requestCertifyId returns,
 * and dataReport records when a check starts and when it ends unsuccessfully. Only the help text
 * bypasses DoRequestUtils; it fetches an HTML page with OkHttp.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Base64;

import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.EncUtil;
import com.branefen.baselibs.utils.Logger;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.model.UserInformation;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 防沉迷人脸验证的服务端接口: a certify id for the face check, the check's result, the start and
 * end of a check, and the help text.
 */
public class FaceRecognitionNetworkManager {
    private static final String FACE_URL = "https://sdk-api.example/index.php?c=user-face&a=";

    private static volatile FaceRecognitionNetworkManager instance;

    private FaceRecognitionNetworkManager() {
    }

    /**
     * Double-checked locking on a volatile field, the same pattern the other managers use.
     */
    public static FaceRecognitionNetworkManager getInstance() {
        if (instance == null) {
            synchronized (FaceRecognitionNetworkManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionNetworkManager();
                }
            }
        }
        return instance;
    }

    private HashMap<String, Object> baseParams(Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // getmUser() is dereferenced directly, so these requests expect a logged-in user. The
        // account passes through EncUtil.enc, while the game ids are sent as stored.
        map.put("login_account", EncUtil.enc(UserInformation.getInstance().getmUser().getLogin_account()));
        // If the preference is missing, an empty value is sent instead of leaving out the key.
        map.put("app_pst", ApplicationPrefUtils.getString(context, "app_pst", ""));
        map.put("game_id", UserInformation.getInstance().getData_game_id());
        map.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
        return map;
    }

    public void requestCertifyId(Context context, String id, String name, String orderId, String metaInfo,
                                 final ICallback<String> callback) {
        HashMap<String, Object> map = baseParams(context);
        map.put("idcard", EncUtil.enc(id));
        map.put("name", EncUtil.enc(name));
        map.put("order_id", orderId);
        // String.valueOf turns a null metaInfo into the text null before encoding. The bytes use
        // the platform default charset, and NO_WRAP keeps the Base64 on one line.
        map.put("info", Base64.encodeToString(String.valueOf(metaInfo).getBytes(), Base64.NO_WRAP));
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Success needs both code 1 and a data object. A missing certifyId still succeeds,
                // with an empty string, and a missing msg fails with an empty string.
                if (json.optInt("code") == 1 && data != null) {
                    callback.onSuccess(data.optString("certifyId"));
                } else {
                    callback.onFail(json.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg, Throwable throwable) {
                callback.onFail(msg);
            }
        }, new RequestModel(FACE_URL + "certify", map));
    }

    public void requestRecognitionResult(Context context, String id, String name, String orderId, String type,
                                         String metaInfo, String certifyId, String identifyStatus,
                                         final ICallback<RecognitionResult> callback) {
        HashMap<String, Object> map = baseParams(context);
        map.put("idcard", EncUtil.enc(id));
        map.put("name", EncUtil.enc(name));
        map.put("order_id", orderId);
        map.put("type", type);
        map.put("info", Base64.encodeToString(String.valueOf(metaInfo).getBytes(), Base64.NO_WRAP));
        map.put("certify_id", certifyId);
        map.put("identify_status", identifyStatus);
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                // Any parsed reply counts as success, whatever its code. The caller must read the
                // result's code to tell a pass from a rejection; onFail means only that the
                // request itself failed.
                RecognitionResult result = new RecognitionResult();
                result.setCode(json.optInt("code"));
                result.setMessage(json.optString("msg"));
                callback.onSuccess(result);
            }

            @Override
            public void callbackError(String msg, Throwable throwable) {
                callback.onFail(msg);
            }
        }, new RequestModel(FACE_URL + "result", map));
    }

    /** isStart 1 when a check starts, 0 when it ends without passing. */
    public void dataReport(Context context, int isStart, String type) {
        HashMap<String, Object> map = baseParams(context);
        map.put("is_start", isStart);
        map.put("type", type);
        // Fire and forget: the reply or error is only logged, and the caller is never told.
        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                Logger.d("face dataReport: " + json);
            }

            @Override
            public void callbackError(String msg, Throwable throwable) {
                Logger.w("face dataReport fail: " + msg);
            }
        }, new RequestModel(FACE_URL + "report", map));
    }

    /** The text of the help page for this kind of check. */
    public void requestHelp(Context context, HelpContentType type, final ICallback<String> callback) {
        // Goes straight through OkHttp because the reply is HTML, not the JSONObject that the
        // DataCallback requests receive.
        Request request = new Request.Builder().url(UrlManager.getPlatformUrl().helpUrl(type)).build();
        // OkHttp runs enqueue callbacks on its worker threads, so each result is posted to the
        // main thread before it reaches the callback.
        final Handler main = new Handler(Looper.getMainLooper());
        NetworkUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // String.valueOf gives the text null when the exception has no message.
                main.post(() -> callback.onFail(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is read here on the worker thread
                // before close, and the lambda uses only the saved copy.
                final String html = response.body() == null ? "" : response.body().string();
                final boolean ok = response.isSuccessful();
                response.close();
                main.post(() -> {
                    if (ok) {
                        // Html.fromHtml drops the tags and decodes entities, and trim removes
                        // whitespace left around the converted text.
                        callback.onSuccess(Html.fromHtml(html).toString().trim());
                    } else {
                        // For a non-2xx status, such as a 404 reply, the message is "HTTP 404".
                        callback.onFail("HTTP " + response.code());
                    }
                });
            }
        });
    }
}
