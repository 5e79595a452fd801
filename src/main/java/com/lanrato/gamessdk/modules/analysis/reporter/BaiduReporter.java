/*
 * Channel reporter that only writes log lines. init turns it on when app_id is present; after
 * that, launch and registration each log and report success to the callback. The callback is
 * stored before the app_id check.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;

/**
 * 百度渠道：未集成百度的转化 SDK，事件只写入日志。需要 app_id。
 */
public class BaiduReporter extends BaseDataReporter {
    private static final String TAG = "ThirdDataReporter";

    private IDataReportCallback reportCallback;
    private boolean inited;

    public BaiduReporter(Context context) {
        super(context);
    }

    @Override
    public boolean isReportData() {
        // Stays false until init sees a non-empty app_id.
        return inited;
    }

    @Override
    public void init(Context context, HashMap<String, String> configMap, IDataReportCallback callback) {
        reportCallback = callback;
        String appId = configMap.get("app_id");
        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog(TAG, "baidu appId 为空，忽略数据上报");
            return;
        }
        inited = true;
        Logger.printLog(TAG, "baidu init() --> appid:" + appId);
    }

    @Override
    public void onLaunchApp() {
        if (!inited) {
            return;
        }
        // Activation is reported on launch, not in init, so onLaunchApp counts only after a
        // successful init.
        Logger.printLog(TAG, "baidu activate");
        if (reportCallback != null) {
            reportCallback.onActivate(true);
        }
    }

    @Override
    public void reportRegEvent(int accountType) {
        // An accountType of 0 is skipped.
        if (!inited || accountType == 0) {
            return;
        }
        Logger.printLog(TAG, "baidu register:" + accountType);
        if (reportCallback != null) {
            reportCallback.onRegister(true);
        }
    }

    @Override
    public void reportPayEvent(float money, HashMap<String, String> otherInfo) {
        // Pay does not check inited: it always logs, passes the result to reportPayResult with no
        // error, and reports success to the callback.
        Logger.printLog(TAG, "baidu pay:" + money);
        reportPayResult(otherInfo, money, null);
        if (reportCallback != null) {
            reportCallback.onPay(true);
        }
    }
}
