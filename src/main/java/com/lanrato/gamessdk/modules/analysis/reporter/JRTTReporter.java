/*
 * Forwards game analytics events (activation, registration, purchase, role creation and level-up,
 * session resume and pause, user id and play duration) to the AppLog library. init validates three
 * config values, and if any is empty it sets reporterType to 0, so isReportData turns false and
 * the guarded methods do nothing. Otherwise init configures and starts AppLog, registers a
 * duration timer whose callback feeds reportGameDuration, and signals activation. Role events go
 * through reportGameData, which maps Bundle keys to event fields, and registration and payment
 * results are passed back through the callback stored in init.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JRTTReporter extends BaseDataReporter {

    private static final String KEY_JRTT_CREATE_GAMEROLE = "create_gamerole";
    private static final String KEY_JRTT_UPDATE_LEVEL = "update_level";

    /**
     * Starts at 1, the value isReportData checks; init sets 0 when configuration is incomplete,
     * which disables every guarded report for the rest of this instance's life.
     */
    private int reporterType = 1;

    /**
     * Set at the start of init, before validation, so it is stored even when init returns early.
     */
    private IDataReportCallback reportCallback;

    public JRTTReporter(Context context) {
        super(context);
    }

    @Override
    public boolean isReportData() {
        // True until init fails validation, since nothing else in this class changes reporterType.
        return 1 == reporterType;
    }

    @Override
    public boolean isNeedAppName() {
        return true;
    }

    @Override
    public boolean isNeedReferer() {
        return true;
    }

    @Override
    public void init(Context context, HashMap<String, String> configMap, IDataReportCallback callback) {
        reportCallback = callback;

        String appId = configMap.get("app_id");
        String appName = configMap.get("app_name");
        String referer = configMap.get("app_channel");

        // The checks run in the order appId, appName, referer, and TextUtils.isEmpty treats null
        // and empty alike; the first failure stops init before AppLog is touched, so no timer is
        // registered and onActivate is not called.
        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog("ThirdDataReporter", "appId 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(appName)) {
            Logger.printErrorLog("ThirdDataReporter", "appName 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(referer)) {
            Logger.printErrorLog("ThirdDataReporter", "referer 为空，忽略数据上报");
            reporterType = 0;
            return;
        }

        Logger.i("jrtt init() --> appid:" + appId + ",appName:" + appName);

        InitConfig config = new InitConfig(appId, referer);
        config.setUriConfig(0);// 设置域名
        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);
        config.setImeiEnable(false);

        config.setAutoTrackEnabled(true);//是否开启全埋点
        config.setLogEnable(true);
        config.setMacEnable(false);//关闭Mac地址采集
        config.setGaidEnabled(false);//Google开发者广告ID
        config.setIccIdEnabled(false);//SIM卡序列号
        config.setSerialNumberEnable(false);//用户设备的硬件序列号
        // Routes AppLog's internal log lines to logcat, and also prints the throwable's message as
        // an error, but only when a throwable is present and its message is nonempty.
        config.setLogger(new ILogger() {
            @Override
            public void log(String s, Throwable throwable) {
                Log.d("37SDK", "[jrtt] " + s);
                if (null != throwable && !TextUtils.isEmpty(throwable.getLocalizedMessage())) {
                    Logger.printErrorLog(Logger.TAG, throwable.getLocalizedMessage());
                }
            }
        });
        // Called before AppLog.init, so the setting is already in place when the library starts.
        AppLog.setEncryptAndCompress(true);

        // When the context is an Activity, the three-argument overload also receives it as an
        // Activity; otherwise the two-argument form gets the plain Context.
        if (context instanceof Activity) {
            AppLog.init(context, config, (Activity) context);
        } else {
            AppLog.init(context, config);
        }

        // 游戏时长相关
        GameDurationTimer.addTimer(new GameDurationTimer(5,
                new GameDurationTimer.OnGameDurationListener() {
                    @Override
                    public void onGameDuration(int totalDuration, int durationDiff, boolean isOnline) {
                        Logger.i("jrtt -> duration:" + totalDuration + ", gameDuration:" + durationDiff);
                        // Each timer callback passes the running total, the increment since the
                        // previous callback and the foreground flag unchanged to
                        // reportGameDuration.
                        reportGameDuration(totalDuration, durationDiff, isOnline);
                    }
                }));

        // Reached only after all three config values were present and AppLog.init ran.
        reportCallback.onActivate(true);
    }

    @Override
    public void reportRegEvent(int accountType) {
        Logger.printLog("ThirdDataReporter", "jrtt Register:" + accountType);
        // Calls made after a failed init are ignored, and so is an accountType of 0.
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegister() jrtt ignore!,accountType:" + accountType);
            return;
        }
        Logger.d("jrtt reportRegister() --> accountType:" + accountType);

        // 3 为手机注册，其他为账号注册
        if (3 == accountType) {
            GameReportHelper.onEventRegister("mobile", true);
        } else {
            GameReportHelper.onEventRegister("account", true);
        }

        if (null != reportCallback) {
            reportCallback.onRegister(true);
        }
        return;
    }

    @Override
    public void reportPayEvent(float callbackMoney, HashMap<String, String> otherInfo) {
        try {
            Logger.i("reportPayEvent, report money:" + callbackMoney);
            // Amounts below 1 are raised to 1, and the int cast then drops any fraction: 0.5 is
            // sent as 1, and 12.99 as 12.
            if (callbackMoney < 1f) {
                // 金额最小按 1 上报
                callbackMoney = 1f;
            }
            GameReportHelper.onEventPurchase(null,
                    null,
                    null,
                    1,
                    null,
                    "¥",
                    true,
                    (int) (callbackMoney));
            // reportPayResult gets the float after the clamp, not the truncated int; on an
            // exception the catch reports 0 with the exception message and calls onPay(false).
            reportPayResult(otherInfo, callbackMoney, null);
            if (null != reportCallback) {
                reportCallback.onPay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportPayResult(otherInfo, 0, e.getMessage());
            if (null != reportCallback) {
                reportCallback.onPay(false);
            }
        }
    }

    @Override
    public void reportRoleCreateEvent(Bundle paramsBundle) {
        if (!isReportData()) {
            Logger.w("reportRoleCreateEvent() jrtt ignore! roleInfo:" + paramsBundle);
            return;
        }
        // Both gates must pass: reporting must be enabled and the inherited isReportRoleInfo flag
        // must be set.
        if (!isReportRoleInfo) {
            return;
        }
        reportGameData(KEY_JRTT_CREATE_GAMEROLE, paramsBundle);
    }

    @Override
    public void reportRoleUpdateEvent(Bundle paramsBundle) {
        if (!isReportData()) {
            Logger.w("reportRoleUpdateEvent() jrtt ignore! roleInfo:" + paramsBundle);
            return;
        }
        if (!isReportRoleInfo) {
            return;
        }
        reportGameData(KEY_JRTT_UPDATE_LEVEL, paramsBundle);
    }

    private void reportGameData(String eventType, Bundle paramsBundle) {
        if (null == paramsBundle) {
            Logger.w("reportGameData() jrtt ignore! roleInfo is NULL!");
            return;
        }
        try {
            JSONObject uploadParam = new JSONObject();
            // A missing Bundle key gives null here, and JSONObject.put with a null value leaves
            // the field out, so absent role data is simply omitted.
            uploadParam.put("gamerole_id", paramsBundle.getString("roleId"));
            uploadParam.put("gamerole_name", paramsBundle.getString("roleName"));
            uploadParam.put("server_id", paramsBundle.getString("serverId"));
            uploadParam.put("server_name", paramsBundle.getString("serverName"));
            // The concatenation always yields a string, so an absent roleLevel is sent as the text
            // "null" rather than omitted.
            uploadParam.put("level", "" + paramsBundle.getString("roleLevel"));

            Logger.printLog("ThirdDataReporter", "jrtt reportGameData() --> uploadParam:" + uploadParam.toString());
            // eventType is either create_gamerole or update_level; any exception while building or
            // sending is printed and swallowed.
            AppLog.onEventV3(eventType, uploadParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (!isReportData()) {
            Logger.w("onResume() jrtt ignore!");
            return;
        }
        Logger.i("jrtt onResume()! context:" + context);
        // Uses the context held by the base class, and calls AppLog only when that context is
        // non-null.
        if (null != context) {
            AppLog.onResume(context);
        }
    }

    @Override
    public void onPause() {
        if (!isReportData()) {
            Logger.w("onPause() jrtt ignore!");
            return;
        }
        Logger.i("jrtt onPause()! context:" + context);
        if (null != context) {
            AppLog.onPause(context);
        }
    }

    @Override
    public void setUniqueUid(String uid) {
        if (!isReportData()) {
            Logger.w("setUniqueUid() jrtt ignore!");
            return;
        }
        Logger.i("jrtt setUniqueUid() --> " + uid);
        AppLog.setUserUniqueID(uid);
    }

    /**
     * 游戏时长上报
     */
    public void reportGameDuration(int totalDuration, int durationDiff, boolean isOnline) {
        Logger.i("jrtt game duration:" + totalDuration);
        // Not gated by isReportData; within this file its only caller is the timer registered
        // after init's checks pass.
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("duration", totalDuration);
            paramsObj.put("gameDuration", durationDiff);
            paramsObj.put("inForeground", isOnline);

            AppLog.onEventV3("duration", paramsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
