/*
 * Forwards analytics events to GismSDK. init checks the app id, name and channel and requires an
 * Application context; any failure sets reporterType to 0 so isReportData turns false, while
 * success initializes GismSDK and sets isInitialized. onLaunchApp then reports the launch,
 * requests the OAID and signals activation, but only once isInitialized is set. Registration,
 * payment, role creation, level-up and exit are each sent as a GismSDK event, and registration and
 * payment results are echoed through the callback stored in init.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.baselibs.utils.Logger;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;

import java.util.HashMap;

public class UCGISMReporter extends BaseDataReporter {

    /**
     * Starts at 2, the value isReportData checks; any failed check in init sets it to 0.
     */
    private int reporterType = 2;

    private IDataReportCallback reportCallback;
    /**
     * Set only after GismSDK.init returns, and onLaunchApp depends on it: a launch before a
     * successful init reports nothing and never fires onActivate.
     */
    private boolean isInitialized;

    public UCGISMReporter(Context context) {
        super(context);
    }

    @Override
    public boolean isReportData() {
        return 2 == reporterType;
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

        Logger.i("UCGISMReporter init() --> appid:" + appId + ",appName:" + appName);

        if (context instanceof Application) {
            // Debug mode is switched on just before GismSDK.init, on every successful path.
            GismSDK.debug();
            GismSDK.init(GismConfig.newBuilder((Application) context)
                    .appID(appId)
                    .appName(appName)
                    .appChannel(referer)
                    .build());
            isInitialized = true;
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
            return;
        }
    }

    @Override
    public void reportRegEvent(int accountType) {
        Logger.printLog("ThirdDataReporter", "UCGISMReporter reportRegEvent:" + accountType);
        // Calls after a failed init are ignored, and so is an accountType of 0; regTypeStr goes
        // into the event as its registerType.
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegister() ucgism ignore!,accountType:" + accountType);
            return;
        }
        // 3 为手机注册，其他为账号注册
        String regTypeStr = "account";
        if (3 == accountType) {
            regTypeStr = "mobile";
        }
        Logger.d("UCGISMReporter reportRegEvent --> regTypeStr:" + regTypeStr);

        GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                .isRegisterSuccess(true)
                .registerType(regTypeStr)
                .build());

        if (null != reportCallback) {
            reportCallback.onRegister(true);
        }
    }

    @Override
    public void reportPayEvent(float callbackMoney, HashMap<String, String> otherInfo) {
        try {
            Logger.i("UCGISMReporter reportPayEvent, final money:" + callbackMoney);
            // Sends one item with the float amount unchanged; on an exception the catch reports 0
            // and calls onPay(false).
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .contentNum(1)
                    .isPaySuccess(true)
                    .payAmount(callbackMoney)
                    .build());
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
        Logger.i("UCGISMReporter reportRoleCreateEvent()");
        // Gated only by isReportRoleInfo; the Bundle is not read, and the event carries no role
        // fields.
        if (!isReportRoleInfo) {
            return;
        }
        GismSDK.onEvent(GismEventBuilder.onRoleEVent()
                .build());
    }

    @Override
    public void reportRoleUpdateEvent(Bundle paramsBundle) {
        if (!isReportRoleInfo) {
            return;
        }
        if (null == paramsBundle) {
            return;
        }
        int level = 0;
        try {
            // A missing level defaults to "0"; unparseable text is swallowed and 0 is used, so
            // "Lv15" sends level 0.
            level = Integer.parseInt(paramsBundle.getString("roleLevel", "0"));
        } catch (Exception e) {

        }
        Logger.i("UCGISMReporter reportRoleUpdateEvent()，level:" + level);
        GismSDK.onEvent(GismEventBuilder.onUpgradeEvent()
                .level(level)
                .build());
    }

    @Override
    public void onExitApp() {
        // Runs the base exit handling first, then notifies GismSDK.
        super.onExitApp();
        Logger.i("UCGISMReporter onExitApp()");
        GismSDK.onExitApp();
    }

    @Override
    public void onLaunchApp() {
        super.onLaunchApp();
        Logger.i("UCGISMReporter onLaunchApp()");
        // This early return keeps GismSDK launch calls and the activation callback from running
        // before init has succeeded.
        if (!isInitialized) return;
        GismSDK.onLaunchApp();

        // The OAID callback only logs the value; nothing is stored.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaid) {
                Logger.i("UCGISMReporter onOaidGet:" + oaid);
            }
        });

        if (null != reportCallback) {
            reportCallback.onActivate(true);
        }
    }
}
