/*
 * Forwards registration and payment events to the PAPAction library. init requires an app id, an
 * app key and an Application context, and any failure sets reporterType to 0 so that isReportData
 * becomes false. On success it reports activation at once through the callback it was given.
 * Registration is guarded by isReportData, payment sends the amount times 100 as an integer, and
 * each outcome is echoed through the stored callback.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.branefen.baselibs.utils.Logger;
import com.xunmeng.pap.action.PAPAction;
import com.xunmeng.pap.action.PAPActionHelper;

import java.util.HashMap;

public class PDDReporter extends BaseDataReporter {

    private IDataReportCallback reportCallback;

    /**
     * Starts at 5, the value isReportData checks; any failed check in init sets it to 0.
     */
    private int reporterType = 5;

    public PDDReporter(Context context) {
        super(context);
    }

    @Override
    public boolean isReportData() {
        return 5 == reporterType;
    }

    /**
     * Asks for an app key instead of an app name or referer, which matches what init reads.
     */
    @Override
    public boolean isNeedAppKey() {
        return true;
    }

    @Override
    public void init(Context context, HashMap<String, String> configMap, IDataReportCallback callback) {
        reportCallback = callback;

        String appId = configMap.get("app_id");
        String appKey = configMap.get("app_key");

        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog("ThirdDataReporter", "appId 为空，忽略数据上报");
            reporterType = 0;
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.printErrorLog("ThirdDataReporter", "appKey 为空，忽略数据上报");
            reporterType = 0;
            return;
        }

        Logger.i("PDDReporter init() --> appid:" + appId);

        if (context instanceof Application) {
            PAPAction.init(context, appId, appKey, true);
            // Uses the callback argument rather than the field; at this point both hold the same
            // object.
            callback.onActivate(true);
        } else {
            Logger.printErrorLog("ThirdDataReporter", "context is NOT Applicaiton! 忽略数据上报");
            reporterType = 0;
            return;
        }
    }

    @Override
    public void reportRegEvent(int accountType) {
        Logger.printLog("ThirdDataReporter", "PDDReporter reportRegEvent:" + accountType);
        // Calls after a failed init are ignored, and so is an accountType of 0.
        if (!isReportData() || 0 == accountType) {
            Logger.printErrorLog("ThirdDataReporter", "reportRegEvent pdd ignore!,accountType:" + accountType);
            return;
        }
        // 手机注册（accountType 3）上报 4，其余上报 3
        int regType = 3;
        if (3 == accountType) {
            regType = 4;
        }
        Logger.d("PDDReporter reportRegEvent --> regType:" + regType);

        // A library exception is caught and reported as onRegister(false) instead of propagating.
        try {
            PAPActionHelper.onEventRegister(regType, true);
            if (null != reportCallback) {
                reportCallback.onRegister(true);
            }
        } catch (Exception e) {
            Logger.e("pdd report reg event exception!");
            if (null != reportCallback) {
                reportCallback.onRegister(false);
            }
        }

        return;
    }

    @Override
    public void reportPayEvent(float callbackMoney, HashMap<String, String> otherInfo) {
        try {
            Logger.i("PDDReporter reportPayEvent, final money:" + callbackMoney);
            // The amount is multiplied by 100 and truncated: 6.5 becomes 650, and 12.345 becomes
            // 1234. reportPayResult still gets the unscaled float.
            PAPActionHelper.onEventOrderWay(2, (int) (callbackMoney * 100), true);
            reportPayResult(otherInfo, callbackMoney, null);
            if (null != reportCallback) {
                reportCallback.onPay(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the pay result carries 0 and the exception message.
            reportPayResult(otherInfo, 0, e.getMessage());
            if (null != reportCallback) {
                reportCallback.onPay(false);
            }
        }
    }
}
