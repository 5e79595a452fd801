/*
 * Channel reporter whose availability is checked by loading the class named in GDT_SDK_CLASS; it
 * logs events and does not call that class. init needs both app_id and app_key, and on success it
 * reports activation at once. Registration and pay then log and report success to the
 * IDataReportCallback.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;

/**
 * 广点通渠道。只有集成了广点通的转化 SDK 时才会创建（isSdkExisted），事件写入日志。
 */
public class GDTReporter extends BaseDataReporter {
    private static final String TAG = "ThirdDataReporter";
    private static final String GDT_SDK_CLASS = "com.qq.gdt.action.GDTAction";

    private IDataReportCallback reportCallback;
    private boolean inited;

    public GDTReporter(Context context) {
        super(context);
    }

    /**
     * 应用中是否集成了广点通的转化 SDK
     */
    public static boolean isSdkExisted() {
        try {
            Class.forName(GDT_SDK_CLASS);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean isReportData() {
        return inited;
    }

    @Override
    public boolean isNeedAppKey() {
        // Matches init, which needs app_key as well as app_id.
        return true;
    }

    @Override
    public void init(Context context, HashMap<String, String> configMap, IDataReportCallback callback) {
        reportCallback = callback;
        String appId = configMap.get("app_id");
        String appKey = configMap.get("app_key");
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Logger.printErrorLog(TAG, "gdt appId 或 appKey 为空，忽略数据上报");
            return;
        }
        inited = true;
        Logger.printLog(TAG, "gdt init() --> appid:" + appId);
        // Activation fires here, once for each successful init, not on launch.
        if (reportCallback != null) {
            reportCallback.onActivate(true);
        }
    }

    @Override
    public void reportRegEvent(int accountType) {
        // Before init succeeds, or for accountType 0, registration is dropped silently.
        if (!inited || accountType == 0) {
            return;
        }
        Logger.printLog(TAG, "gdt register:" + accountType);
        if (reportCallback != null) {
            reportCallback.onRegister(true);
        }
    }

    @Override
    public void reportPayEvent(float money, HashMap<String, String> otherInfo) {
        // Pay runs whether or not init succeeded and sends success to both the listener and the
        // callback.
        Logger.printLog(TAG, "gdt pay:" + money);
        reportPayResult(otherInfo, money, null);
        if (reportCallback != null) {
            reportCallback.onPay(true);
        }
    }
}
