/*
 * Forwards analytics events to the TurboAgent library. init checks the app id, name and channel,
 * and sets reporterType to 0 when one of them is empty or when the context is not an Application,
 * because TurboAgent is initialized only from an Application. Activation is reported from
 * onLaunchApp, while registration and payment are reported from their own methods, each result
 * echoed through the callback stored in init. Role events and page resume/pause are passed on with
 * only a role name, a parsed level or the Activity.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branefen.baselibs.utils.Logger;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.HashMap;

public class KSReporter extends BaseDataReporter {

    private IDataReportCallback reportCallback;

    /**
     * Starts at 3, the value isReportData compares against; any init failure sets it to 0.
     */
    private int reporterType = 3;

    public KSReporter(Context context) {
        super(context);
    }

    @Override
    public boolean isReportData() {
        return 3 == reporterType;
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

        // The first empty value among app id, name and channel stops init, so in that case
        // isReportRoleInfo is left unchanged.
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
        Logger.i("KSReporter init() --> appid:" + appId + ",appName:" + appName);

        // A non-Application context disables reporting but falls through to the line that enables
        // role reporting.
        if (context instanceof Application) {
            TurboAgent.init(TurboConfig.TurboConfigBuilder
                    .create(context)
                    .setAppId(appId)
                    .setAppName(appName)
                    .setEnableDebug(true)
                    .build());
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
        }

        // Reached after a successful TurboAgent.init or after a non-Application context, but not
        // after a missing config value.
        isReportRoleInfo = true;
    }

    @Override
    public void reportRegEvent(int accountType) {
        Logger.printLog("ThirdDataReporter", "KSReporter reportRegEvent:" + accountType);
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegEvent ks ignore!,accountType:" + accountType);
            return;
        }
        // 3 为手机注册，其他为账号注册
        String regTypeStr = "account";
        // regTypeStr is only logged; TurboAgent.onRegister receives no type.
        if (3 == accountType) {
            regTypeStr = "mobile";
        }
        Logger.d("KSReporter reportRegEvent --> regTypeStr:" + regTypeStr);

        TurboAgent.onRegister();

        if (null != reportCallback) {
            reportCallback.onRegister(true);
        }
    }

    @Override
    public void reportPayEvent(float callbackMoney, HashMap<String, String> otherInfo) {
        try {
            Logger.i("KSReporter reportPayEvent, final money:" + callbackMoney);
            // The float amount is passed as is, with no minimum or rounding; on an exception the
            // catch reports 0 and calls onPay(false).
            TurboAgent.onPay(callbackMoney);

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
        Logger.i("KSReporter reportRoleCreateEvent()");
        // Only isReportRoleInfo is checked here, not isReportData.
        if (!isReportRoleInfo) {
            return;
        }
        String roleName = "";
        if (null != paramsBundle) {
            // A null Bundle or a missing roleName gives an empty name, which is still reported.
            roleName = paramsBundle.getString("roleName", "");
        }
        TurboAgent.onGameCreateRole(roleName);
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
            // A missing level defaults to "0"; a non-numeric value such as "Lv15" throws, the
            // exception is swallowed and 0 is reported, while "15" gives 15.
            level = Integer.parseInt(paramsBundle.getString("roleLevel", "0"));
        } catch (Exception e) {

        }
        Logger.i("KSReporter reportRoleUpdateEvent()，level:" + level);
        TurboAgent.onGameUpgradeRole(level);
    }

    @Override
    public void onLaunchApp() {
        super.onLaunchApp();
        Logger.i("KSReporter onLaunchApp()");
        // Activation is signalled here rather than in init, and only when a callback was stored.
        TurboAgent.onAppActive();
        if (null != reportCallback) {
            reportCallback.onActivate(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page events need an Activity; with any other context only the base handling runs and
        // TurboAgent is skipped.
        if (context instanceof Activity) {
            Logger.i("KSReporter onResume()");
            TurboAgent.onPageResume((Activity) context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (context instanceof Activity) {
            Logger.i("KSReporter onPause()");
            TurboAgent.onPagePause((Activity) context);
        }
    }
}
