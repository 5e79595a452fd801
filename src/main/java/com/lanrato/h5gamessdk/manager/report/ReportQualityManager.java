/*
 * Turns the retry outcomes of cached report requests into app-quality events. The three
 * reportRetry methods, called by ReportCacheManager, compare the request URL with five platform
 * endpoints from UrlManager and choose that endpoint's start, success or failure event; any other
 * URL reports nothing. The quality methods build a JSON message from the request params (the retry
 * count, plus timing, GUIDs and device id with fallbacks for start events) and pass it with the
 * event to AppQualityManager.report. ReportCacheManager also forwards its public quality calls
 * straight to these methods.
 */
package com.lanrato.h5gamessdk.manager.report;

import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 上报体系-应用质量监控
 */
public class ReportQualityManager {

    private final String TAG = ReportQualityManager.class.getSimpleName();
    /**
     * 单例
     */
    private volatile static ReportQualityManager instance;

    private ReportQualityManager() {

    }

    /**
     * 注：此处需要实现双重锁，确保单例
     *
     * @return
     */
    public static ReportQualityManager getInstance() {
        // Same double-checked locking as ReportCacheManager: volatile publication plus a second
        // null check under the class lock.
        if (instance == null) {
            synchronized (ReportQualityManager.class) {
                if (instance == null) {
                    instance = new ReportQualityManager();
                }
            }
        }
        return instance;
    }

    /**
     * 应用质量监控 - 上报开始
     */
    protected void reportRetryStart(RequestModel requestModel) {
        // A null model or empty URL is logged or ignored and produces no event.
        if (requestModel == null) {
            Logger.e(TAG, "reportRetryStart() ==> requestModel is null!");
            return;
        }
        String url = requestModel.getRequestUrl();
        Logger.d(TAG, "reportRetryStart() ==> url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // URLs match by exact string equality and the first match wins; for example a URL equal to
        // dataReportCreateRoleUrl() yields CREATE_ROLE_REPORT_START.
        if (url.equals(UrlManager.getPlatformUrl().firstReportUrlV2())) {
            qualityReportStart(AppQualityEvent.ACTIVE_REPORT_START, requestModel.getParams());
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportPreEnterGameServerUrl())) {
            qualityReportStart(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_START, requestModel.getParams());
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportEnterGameServerUrl())) {
            qualityReportStart(AppQualityEvent.SELECT_SERVER_REPORT_START, requestModel.getParams());
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportCreateRoleUrl())) {
            qualityReportStart(AppQualityEvent.CREATE_ROLE_REPORT_START, requestModel.getParams());
        } else if(url.equals(UrlManager.getPlatformUrl().requestRegisterInfoUrl())){
            qualityReportStart(AppQualityEvent.REQUEST_REGISTER_INFO_START, requestModel.getParams());
        }
    }

    /**
     * 应用质量监控 - 上报成功：网络成功，服务器返回code=1
     */
    protected void reportRetrySuccess(RequestModel requestModel, JSONObject jsonObject) {
        if (requestModel == null) {
            Logger.e(TAG, "reportRetrySuccess() ==> requestModel is null!");
            return;
        }
        String url = requestModel.getRequestUrl();
        Logger.d(TAG, "reportRetrySuccess() ==> url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only the register-info event carries the response body; the other four pass "" so no
        // "msg" is added.
        if (url.equals(UrlManager.getPlatformUrl().firstReportUrlV2())) {
            qualityReportSuccess(AppQualityEvent.ACTIVE_REPORT_SUCCESS, requestModel.getParams(), "");
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportPreEnterGameServerUrl())) {
            qualityReportSuccess(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_SUCCESS, requestModel.getParams(), "");
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportEnterGameServerUrl())) {
            qualityReportSuccess(AppQualityEvent.SELECT_SERVER_REPORT_SUCCESS, requestModel.getParams(), "");
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportCreateRoleUrl())) {
            qualityReportSuccess(AppQualityEvent.CREATE_ROLE_REPORT_SUCCESS, requestModel.getParams(), "");
        } else if(url.equals(UrlManager.getPlatformUrl().requestRegisterInfoUrl())){
            qualityReportSuccess(AppQualityEvent.REQUEST_REGISTER_INFO_SUCCESS, requestModel.getParams(), jsonObject.toString());
        }
    }

    /**
     * 应用质量监控 - 上报失败
     */
    protected void reportRetryFailure(RequestModel requestModel, String error) {
        if (requestModel == null) {
            Logger.e(TAG, "reportRetryFailure() ==> requestModel is null!");
            return;
        }
        String url = requestModel.getRequestUrl();
        Logger.d(TAG, "reportRetryFailure() ==> url:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Same URL-to-event matching as the start and success paths, here with the FAILURE events
        // and the given error text.
        if (url.equals(UrlManager.getPlatformUrl().firstReportUrlV2())) {
            qualityReportFailure(AppQualityEvent.ACTIVE_REPORT_FAILURE, requestModel.getParams(), error);
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportPreEnterGameServerUrl())) {
            qualityReportFailure(AppQualityEvent.ENTRY_SERVER_PAGE_REPORT_FAILURE, requestModel.getParams(), error);
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportEnterGameServerUrl())) {
            qualityReportFailure(AppQualityEvent.SELECT_SERVER_REPORT_FAILURE, requestModel.getParams(), error);
        } else if (url.equals(UrlManager.getPlatformUrl().dataReportCreateRoleUrl())) {
            qualityReportFailure(AppQualityEvent.CREATE_ROLE_REPORT_FAILURE, requestModel.getParams(), error);
        } else if(url.equals(UrlManager.getPlatformUrl().requestRegisterInfoUrl())){
            qualityReportFailure(AppQualityEvent.REQUEST_REGISTER_INFO_FAILURE, requestModel.getParams(), error);
        }
    }

    /**
     * 应用质量监控 - 上报开始
     * @param eventType 上报事件
     * @param params 上报参数: time、retry、retry_time、guid、retry_guid
     */
    protected void qualityReportStart(AppQualityEvent eventType, Map<String, Object> params) {
        //组装JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            // Params values are cast to String; a non-String value throws, is caught below, and
            // the fields after it are left out. A null params map throws at this first get and the
            // message is sent as "{}". A missing or empty retry defaults to "1".
            if (TextUtils.isEmpty((String) params.get("retry"))) {
                jsonObject.put("retry", "1");
            } else {
                jsonObject.put("retry", params.get("retry"));
            }
            JSONObject paramsJson = new JSONObject();
            // With org.json, putting a null value removes the key, so an absent time simply leaves
            // "time" out.
            paramsJson.put("time", params.get("time"));
            if (TextUtils.isEmpty((String) params.get("retry_time"))) {
                // Defaults to the current time in whole seconds since the epoch.
                paramsJson.put("retry_time", System.currentTimeMillis() / 1000L);
            } else {
                paramsJson.put("retry_time", params.get("retry_time"));
            }
            if (TextUtils.isEmpty((String) params.get("guid"))) {
                // Both guid and retry_guid fall back to the GUID DataReportManager currently
                // holds, so a request lacking both reports the same value twice.
                paramsJson.put("guid", DataReportManager.getInstance().getGUID());
            } else {
                paramsJson.put("guid", params.get("guid"));
            }
            if (TextUtils.isEmpty((String) params.get("retry_guid"))) {
                paramsJson.put("retry_guid", DataReportManager.getInstance().getGUID());
            } else {
                paramsJson.put("retry_guid", params.get("retry_guid"));
            }
            if (TextUtils.isEmpty((String) params.get("device_id"))) {
                // Falls back to the device code held by UserInformation.
                paramsJson.put("device_id", UserInformation.getInstance().getData_device_code());
            } else {
                paramsJson.put("device_id", params.get("device_id"));
            }
            jsonObject.put("params", paramsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even after a caught exception, so the message may hold only the fields added before
        // the failure.
        String message = jsonObject.toString();
        Logger.d(TAG, "qualityReportStart() ==> event:" + eventType + ", message=" + message);
        //上报开始
        AppQualityManager.report(eventType, message);
    }

    /**
     * 应用质量监控 - 上报成功：网络成功，服务器返回code=1
     * @param eventType 上报事件
     * @param params 上报参数: time、retry、retry_time、guid、retry_guid
     */
    protected void qualityReportSuccess(AppQualityEvent eventType, Map<String, Object> params, String response) {
        //组装JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty((String) params.get("retry"))) {
                jsonObject.put("retry", "1");
            } else {
                jsonObject.put("retry", params.get("retry"));
            }
            // Adds "msg" only for a non-empty response; otherwise the message holds just the retry
            // count.
            if(!TextUtils.isEmpty(response))
                jsonObject.put("msg", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = jsonObject.toString();
        Logger.d(TAG, "qualityReportSuccess() ==> event:" + eventType + ", message=" + message);
        AppQualityManager.report(eventType, message);
    }

    /**
     * 应用质量监控 - 上报失败
     * @param eventType 上报事件
     * @param params 上报参数: time、retry、retry_time、guid、retry_guid
     * @param error 错误信息
     */
    protected void qualityReportFailure(AppQualityEvent eventType, Map<String, Object> params, String error) {
        //组装JSONObject
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty((String) params.get("retry"))) {
                jsonObject.put("retry", "1");
            } else {
                jsonObject.put("retry", params.get("retry"));
            }
            // A null error removes the key under org.json, so the message then carries only
            // "retry".
            jsonObject.put("msg", error);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = jsonObject.toString();
        Logger.d(TAG, "qualityReportFailure() ==> event:" + eventType + ", message=" + message);
        AppQualityManager.report(eventType, message);
    }
}
