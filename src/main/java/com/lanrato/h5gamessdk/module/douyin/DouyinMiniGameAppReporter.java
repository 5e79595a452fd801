/*
 * Sends SDK quality events to the ByteDance BDConvert conversion SDK and also posts a signed
 * record of each one to the platform's Douyin event endpoint. onInit configures BDConvert with a
 * lifecycle callback that maps its init outcome and each event's send outcome to AppQualityEvent
 * values and hands them to notifyReportEventState. onReportEvent and onReportPayEvent call
 * BDConvert synchronously, then post the platform record whether or not that call succeeded, and
 * they report failure themselves only when the call throws. Empty user ids from setUserInfo are
 * replaced by "0" in the event parameters and the platform record.
 */
package com.lanrato.h5gamessdk.module.douyin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.module.MiniGameAppReporter;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class DouyinMiniGameAppReporter extends MiniGameAppReporter {
    /**
     * Appended after the sorted "key=value&" pairs when reportEventToDB computes the request sign.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Used only as a namespace for constant event names; the first five match the event types
     * compared in the lifecycle callback.
     */
    private @interface DouyinEvent {
        String MICROGAME_APP_LAUNCH = "microgame_app_launch";
        String MICROGAME_APP_LOGIN = "microgame_app_login";
        String MICROGAME_APP_AUTH = "microgame_app_auth";
        String MICROGAME_APP_REWARD = "microgame_app_reward";
        String ACTIVE_PAY = "active_pay";
        String PURCHASE = "purchase";
    }

    @Override
    protected void onInit(Activity activity) throws NoClassDefFoundError {
        BDConvertConfig config = new BDConvertConfig();
        // BDConvert is asked to send the launch event on its own, whose outcome then arrives
        // through onEventSendSuccess or onEventSendFailure.
        config.setAutoSendLaunchEvent(true);
        config.setEnableLog(true);
        config.setPlaySessionEnable(true);
        config.setEnableOAID(true);
        // Each callback turns a BDConvert result into an AppQualityEvent plus extra info and
        // forwards it through notifyReportEventState to the listener given at init.
        config.setLifecycleCallback(new BDConvertLifecycleCallback() {
            @Override
            public void onOtherError(int reason, Throwable throwable) {
                Logger.e("[MiniGameAppReporter] AppConvert onOtherError: " + reason, throwable);

                Map<String, String> extraInfo = new HashMap<>();
                extraInfo.put("reason", String.valueOf(reason));
                extraInfo.put("error_msg", throwable == null ? "" : throwable.getMessage());

                notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_OTHER_ERROR, false, extraInfo);
            }

            @Override
            public void onEventSendFailure(String eventType, int reason, String requestId, Throwable throwable) {
                Logger.d("[MiniGameAppReporter] AppConvert onEventSendFailure: " + eventType + "-" + reason + " " + requestId, throwable);

                Map<String, String> extraInfo = new HashMap<>();
                extraInfo.put("event_name", eventType);
                extraInfo.put("reason", String.valueOf(reason));
                extraInfo.put("request_id", requestId);
                extraInfo.put("error_msg", throwable == null ? "" : throwable.getMessage());

                // Only these five event type names are forwarded; any other type is logged and
                // produces no notification.
                if (TextUtils.equals(eventType, "microgame_app_launch")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH, false, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_login")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS, false, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_auth")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS, false, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_reward")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_REWARD, false, extraInfo);
                } else if (TextUtils.equals(eventType, "purchase")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_PAY, false, extraInfo);
                }
            }

            @Override
            public void onInitFailure(int reason, Throwable throwable) {
                Logger.d("[MiniGameAppReporter] AppConvert onInitFailure: " + reason, throwable);
                Map<String, String> extraInfo = new HashMap<>();
                extraInfo.put("reason", String.valueOf(reason));
                extraInfo.put("error_msg", throwable == null ? "" : throwable.getMessage());

                notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_INIT, false, extraInfo);
            }

            @Override
            public void onInitSuccess() {
                Logger.d("[MiniGameAppReporter] AppConvert onInitSuccess");
                // The success notification carries null extra info, so listeners must handle a
                // null map.
                notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_INIT, true, null);
            }

            @Override
            public void onEventSendSuccess(String eventType, String requestId) {
                Logger.d("[MiniGameAppReporter] AppConvert onEventSendSuccess: " + eventType + "-" + requestId);
                Map<String, String> extraInfo = new HashMap<>();
                extraInfo.put("event_name", eventType);
                extraInfo.put("request_id", requestId);

                if (TextUtils.equals(eventType, "microgame_app_launch")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH, true, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_login")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS, true, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_auth")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS, true, extraInfo);
                } else if (TextUtils.equals(eventType, "microgame_app_reward")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_REWARD, true, extraInfo);
                } else if (TextUtils.equals(eventType, "purchase")) {
                    notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_PAY, true, extraInfo);
                }
            }
        });

        BDConvert.INSTANCE.init(activity, config, activity);
    }

    @Override
    protected void onReportEvent(AppQualityEvent event) {
        String douyinEvent = null;
        // Only four events are mapped; any other value, including DOUYIN_MICROGAME_APP_PAY, falls
        // through with douyinEvent still null and is ignored.
        switch (event) {
            case DOUYIN_MICROGAME_APP_LAUNCH:
                douyinEvent = DouyinEvent.MICROGAME_APP_LAUNCH;
                break;
            case DOUYIN_MICROGAME_APP_LOGIN_SUCCESS:
                douyinEvent = DouyinEvent.MICROGAME_APP_LOGIN;
                break;
            case DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS:
                douyinEvent = DouyinEvent.MICROGAME_APP_AUTH;
                break;
            case DOUYIN_MICROGAME_APP_REWARD:
                douyinEvent = DouyinEvent.MICROGAME_APP_REWARD;
                break;
        }
        if (douyinEvent == null) {
            return;
        }

        // BDConvert is called first and the platform record is posted whatever the outcome;
        // success is reported later by the lifecycle callback, and only a thrown error is reported
        // here.
        Throwable thr = reportEventToDouyin(douyinEvent);
        Logger.d("[MiniGameAppReporter] report douyin event state: event=" + douyinEvent + ", isSuccess=" + (thr == null));
        reportEventToDB(douyinEvent);

        if (thr != null) {
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("error_msg", thr.getMessage());
            notifyReportEventState(event, false, extraInfo);
        }
    }

    private Throwable reportEventToDouyin(String douyinEvent) {
        JSONObject paramsObj = new JSONObject();
        try {
            // Empty or null ids are sent as "0"; if put throws, the later keys are skipped and the
            // event is sent with partial params.
            paramsObj.put("tt_open_id", safeDouyinId(getOpenId()));
            paramsObj.put("tt_union_id", safeDouyinId(getUnionId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            Logger.d("[MiniGameAppReporter] report douyin event: event=" + douyinEvent + ", params=" + paramsObj);
            // Returning null only means the call did not throw, not that delivery succeeded.
            ConvertReportHelper.onEventV3(douyinEvent, paramsObj);
            return null;
        } catch (Throwable thr) {
            Logger.w("[MiniGameAppReporter] report douyin event error: event=" + douyinEvent, thr);
            return thr;
        }
    }

    private String safeDouyinId(String id) {
        // For example, null or "" becomes "0", while "abc" is returned unchanged.
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    @Override
    protected void onReportPayEvent(int money) {
        Throwable thr = reportPayEventToDouyin(money);
        Logger.d("[MiniGameAppReporter] report douyin pay event state: money=" + money + ", isSuccess=" + (thr == null));
        // The platform record uses the name active_pay, whereas BDConvert's callbacks identify the
        // same payment as purchase.
        reportEventToDB(DouyinEvent.ACTIVE_PAY);

        if (thr != null) {
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("money", String.valueOf(money));
            extraInfo.put("error_msg", thr.getMessage());
            notifyReportEventState(AppQualityEvent.DOUYIN_MICROGAME_APP_PAY, false, extraInfo);
        }
    }

    private Throwable reportPayEventToDouyin(int money) {
        try {
            ConvertReportHelper.onEventPurchase("", "", "", 1, "", "¥", true, money, getOpenId());
            return null;
        } catch (Throwable e) {
            Logger.w("[MiniGameAppReporter] report douyin pay event fail.", e);
            return e;
        }
    }

    private void reportEventToDB(String douyinEvent) {
        Context context = getAppContext();
        // Before init no context exists, so no platform record is posted.
        if (context == null) {
            return;
        }
        Logger.d("[MiniGameAppReporter] report event: " + douyinEvent);
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                Logger.d("[MiniGameAppReporter] report event success: event=" + douyinEvent + ", result=" + jsonObject);
            }

            @Override
            public void callbackError(String errMesg, Throwable throwable) {
                Logger.d("[MiniGameAppReporter] report event fail: event=" + douyinEvent + ", msg=" + errMesg + ", t: " + throwable.getMessage());
            }
        };

        PackageManager pm = context.getPackageManager();
        String fxGameId = "";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The game id is read as an int from manifest meta-data, so meta-data 1001 becomes
            // "1001"; if reading fails for any reason, such as missing meta-data, it stays "".
            fxGameId = "" + appInfo.metaData.getInt("SDK.GAMEID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        UserInformation userInformation = UserInformation.getInstance();
        // A TreeMap keeps the keys in alphabetical order (appid, event_val, fx_c_game_id, game_id,
        // guid, ref_game_id, sub_game_id, time, uid), which fixes the order of the sign string.
        Map<String, Object> reqMap = new TreeMap<>();
        reqMap.put("appid", "37h5");
        reqMap.put("game_id", fxGameId);
        reqMap.put("ref_game_id", userInformation.getData_game_id());
        // Unix time in seconds: 1700000000123 ms becomes "1700000000".
        reqMap.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
        reqMap.put("uid", safeDouyinId(getUid()));
        reqMap.put("guid", DataReportManager.getInstance().getGUID());
        reqMap.put("sub_game_id", userInformation.getData_c_game_id());
        reqMap.put("fx_c_game_id", userInformation.getData_fx_c_game_id());
        reqMap.put("event_val", douyinEvent);

        // sign = md5 of the key-sorted "key=value&" pairs followed by the sign key
        StringBuilder signBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry : reqMap.entrySet()) {
            // Null values contribute an empty string, and every pair ends with "&", giving for
            // example "appid=37h5&event_val=microgame_app_login&...&uid=0&" before the key is
            // appended.
            signBuilder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue()).append("&");
        }
        signBuilder.append(SIGN_KEY);
        // The sign is added only after the string is built, so it does not cover itself, and
        // device_info, added next, is not covered by the signature either.
        reqMap.put("sign", CommonUtils.getMd5EncryptionStr(signBuilder.toString()));
        reqMap.put("device_info", new DeviceInfo().getDeviceInfo());
        // The sign is already fixed, so copying into an unordered HashMap is harmless; the
        // request's success or failure is only logged by dataCallback and never reaches the
        // listener.
        DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl().douyinEventReportUrl(), new HashMap<>(reqMap)));
    }
}
