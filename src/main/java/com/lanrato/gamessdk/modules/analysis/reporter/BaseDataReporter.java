/*
 * Base for the per-channel reporters. Every event method does nothing by default and every flag
 * returns false, so a subclass overrides only what its channel supports. Pay results go back
 * through reportPayResult to the single OnReportListener set by setReportListener.
 */
package com.lanrato.gamessdk.modules.analysis.reporter;

import android.content.Context;
import android.os.Bundle;

import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;

/**
 * 媒体渠道上报器的基类。每个上报接口默认不做任何事，由各渠道按需覆盖。
 */
public abstract class BaseDataReporter {

    /**
     * 付费上报的结果
     */
    public interface OnReportListener {
        void reportPaySuccess(HashMap<String, String> extData);

        void reportPayFail(HashMap<String, String> extData);
    }

    protected Context context;
    /**
     * 是否上报角色信息（创建、升级），由渠道自己打开
     */
    protected boolean isReportRoleInfo = false;
    /**
     * Only one listener; setting a new one replaces the old, and null turns off delivery of pay
     * results.
     */
    private OnReportListener reportListener;

    public BaseDataReporter(Context context) {
        this.context = context;
    }

    /**
     * The reporter counts as inactive until a subclass overrides this.
     */
    public boolean isReportData() {
        return false;
    }

    public boolean isNeedAppName() {
        return false;
    }

    public boolean isNeedReferer() {
        return false;
    }

    public boolean isNeedAppKey() {
        return false;
    }

    public void init(Context context, HashMap<String, String> configMap, IDataReportCallback callback) {
    }

    public void reportRegEvent(int accountType) {
    }

    public void reportLoginEvent(String login) {
    }

    public void reportPayEvent(float money, HashMap<String, String> otherInfo) {
    }

    public void reportRoleCreateEvent(Bundle paramsBundle) {
    }

    public void reportRoleUpdateEvent(Bundle paramsBundle) {
    }

    public void reportEnterGameEvent(Bundle paramsBundle) {
    }

    public void reportCustomEvent(Bundle paramsBundle) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLaunchApp() {
    }

    public void onExitApp() {
    }

    public void setUniqueUid(String uid) {
    }

    public void setOAID(String oaid) {
    }

    public void agreePrivacy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Replaces the constructor's context; subclasses read the protected field.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setReportListener(OnReportListener listener) {
        this.reportListener = listener;
    }

    /**
     * 付费上报结果交给监听：error 为 null 表示上报成功。extData 为 otherInfo 的副本，加上金额和错误信息。
     */
    protected void reportPayResult(HashMap<String, String> otherInfo, float money, String error) {
        // With no listener, nothing is built or logged, not even an error.
        if (reportListener == null) {
            return;
        }
        // The map is copied, so the keys added below never change the caller's otherInfo.
        HashMap<String, String> extData = otherInfo == null ? new HashMap<>() : new HashMap<>(otherInfo);
        // These keys overwrite same-named keys from otherInfo. For example, money 6 gives "6.0",
        // and a GDTReporter instance gives reporter "GDTReporter".
        extData.put("money", String.valueOf(money));
        extData.put("reporter", getClass().getSimpleName());
        if (error == null) {
            reportListener.reportPaySuccess(extData);
        } else {
            extData.put("error", error);
            Logger.e("ThirdDataReporter", "report pay fail: " + error);
            reportListener.reportPayFail(extData);
        }
    }
}
