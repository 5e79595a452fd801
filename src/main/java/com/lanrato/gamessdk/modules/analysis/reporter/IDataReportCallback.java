/*
 * Receives a success flag for each of activation, registration and pay from the channel reporters.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

/**
 * 媒体上报结果（联调面板显示激活、注册、付费各自是否上报成功）
 */
public interface IDataReportCallback {
    void onActivate(boolean success);

    void onRegister(boolean success);

    void onPay(boolean success);
}
