package com.alipay.face.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Alipay real-person face SDK (com.alipay.face.api), a plain stand-in of the
 * identity service (no camera, no cloud): install prepares nothing, getMetaInfos describes the
 * device as JSON, and verify answers on the main thread as the service does after the user has
 * shown a face: 1000 for a certify id, 1001 without one.
 */
public abstract class ZIMFacade {

    public static void install(Context context) {
    }

    public static String getMetaInfos(Context context) {
        try {
            return new JSONObject()
                    .put("deviceType", "android")
                    .put("appName", context.getPackageName())
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("deviceModel", Build.MODEL)
                    .toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public abstract void verify(String certifyId, boolean useMsgBox, ZIMCallback callback);

    static final class Impl extends ZIMFacade {
        @Override
        public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
            ZIMResponse response = new ZIMResponse();
            boolean ok = certifyId != null && !certifyId.isEmpty();
            response.code = ok ? 1000 : 1001;
            response.msg = ok ? "success" : "certifyId is empty";
            response.reason = response.msg;
            response.deviceToken = UUID.randomUUID().toString();
            new Handler(Looper.getMainLooper()).post(() -> callback.response(response));
        }
    }
}
