/*
 * Defines a reporting base class whose public final entry points (init, reportEvent,
 * reportPayEvent) only delegate to protected hooks that do nothing here, so a subclass supplies
 * the actual reporting. init stores the application context and the listener before calling
 * onInit, so hooks can rely on both. setUserInfo stores the ids that subclasses read through the
 * protected getters. notifyReportEventState lets a subclass pass each report outcome back to the
 * listener given at init, and drops it when there is none.
 */
package com.lanrato.h5gamessdk.module;

import android.app.Activity;
import android.content.Context;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;

import java.util.Map;

public class MiniGameAppReporter {
    private Context appContext;
    private OnReportStateListener onReportStateListener;

    /**
     * Ids start as empty strings, so the getters return non-null until setUserInfo is called with
     * null values.
     */
    private String uid = "";
    private String openId = "";
    private String unionId = "";

    public final void init(Activity activity, OnReportStateListener onReportStateListener) throws NoClassDefFoundError {
        // Only the application context is kept, not the Activity, and it is set before onInit runs
        // so the hook can already use getAppContext.
        appContext = activity.getApplicationContext();
        this.onReportStateListener = onReportStateListener;
        onInit(activity);
    }

    protected Context getAppContext() {
        return appContext;
    }

    protected void onInit(Activity activity) throws NoClassDefFoundError {
    }

    protected final String getUid() {
        return uid;
    }

    protected final String getOpenId() {
        return openId;
    }

    protected String getUnionId() {
        return unionId;
    }

    public final void setUserInfo(String uid, String openId, String unionId) {
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
    }

    public final void reportEvent(AppQualityEvent event) {
        onReportEvent(event);
    }

    protected void onReportEvent(AppQualityEvent event) {
    }

    public final void reportPayEvent(int money) {
        onReportPayEvent(money);
    }

    protected void onReportPayEvent(int money) {
    }

    public final void notifyReportEventState(AppQualityEvent event, boolean isSuccess, Map<String, String> extraInfo) {
        // Before init, or when init got a null listener, outcomes are silently discarded.
        if (onReportStateListener == null) {
            return;
        }
        onReportStateListener.onReportState(event, isSuccess, extraInfo);
    }

    public interface OnReportStateListener {
        void onReportState(AppQualityEvent event, boolean isSuccess, Map<String, String> extraInfo);
    }
}
