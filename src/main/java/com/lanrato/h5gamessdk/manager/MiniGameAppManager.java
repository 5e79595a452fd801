/*
 * Holds one mini-game reporter, forwards analytics calls to it, and turns the reporter's per-event
 * outcome callbacks into app-quality events. init must run first: it builds the reporter, wires
 * reportEventReportStateToAppQuality in as the reporter's result callback, and reports an init
 * event. If anything in init throws, the reporter field is left null. Each public forwarding
 * method checks that field and returns quietly while it is null, so calls made before init or
 * after a failed init are dropped rather than failing.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;

import com.lanrato.h5gamessdk.module.MiniGameAppReporter;
import com.lanrato.h5gamessdk.module.douyin.DouyinMiniGameAppReporter;
import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 小游戏
 */
public final class MiniGameAppManager {
    
    private static final String TAG = MiniGameAppManager.class.getSimpleName();
    
    private MiniGameAppReporter reporter;
    
    
    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily, and class initialisation makes that creation happen once without explicit locking.
     */
    private static class SingletonHolder {
        private static final MiniGameAppManager INSTANCE = new MiniGameAppManager();
    }
    
    public static MiniGameAppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * 初始化
     * @param activity
     */
    public void init(Activity activity) {
        try {
            MiniGameAppManager manager = MiniGameAppManager.this;
            reporter = new DouyinMiniGameAppReporter();
            // The reporter calls back with the event it tried, whether it succeeded, and extra
            // data; the mapper below turns these into a matching success or failure quality event.
            reporter.init(activity, (event, isSuccess, extra) -> manager.reportEventReportStateToAppQuality(event, isSuccess, extra));
            AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_INIT);
        } catch (Throwable thr) {
            // Clearing the field on any Throwable, including one thrown by reporter.init after the
            // reporter was built, turns every later forwarding call into a no-op.
            reporter = null;
            Logger.e("MiniGameAppManager init fail.", thr);
            Map<String, String> extra = new HashMap<>();
            // getMessage may be null, and HashMap accepts a null value, so the failure is still
            // reported.
            extra.put("error_msg", thr.getMessage());
            AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_INIT_FAILED, extra);
        }
    }
    
    /**
     * 事件上报
     *
     * @param event
     */
    public void reportEvent(AppQualityEvent event) {
        if (reporter == null) {
            return;
        }
        Logger.d(String.format("[%s] reportEvent: %s", TAG, event.childEventId));
        reporter.reportEvent(event);
    }
    
    /**
     * 付费事件上报
     * @param money 充值额度
     */
    public void reportPayEvent(int money) {
        if (reporter == null) {
            return;
        }
        // Locale.getDefault() only affects how %d formats the amount in the log line.
        Logger.d(String.format(Locale.getDefault(), "[%s] reportPayEvent: %d", TAG, money));
        reporter.reportPayEvent(money);
    }
    
    /**
     * 设置用户信息
     * @param uid
     * @param openId
     * @param unionId
     */
    public void setUserInfo(String uid, String openId, String unionId) {
        if (reporter == null) {
            return;
        }
        Logger.d(String.format("[%s] setUserInfo: uid=%s, openId=%s, unionId=%s", TAG, uid, openId, unionId));
        reporter.setUserInfo(uid, openId, unionId);
    }
    
    
    /**
     * Picks a result event from the source event and isSuccess; e.g. the pay event with
     * isSuccess=false becomes the pay-report-failed event. The other-error case ignores isSuccess,
     * and any event not listed leaves resultEvent null, so nothing is reported for it.
     */
    private void reportEventReportStateToAppQuality(AppQualityEvent event, boolean isSuccess, Map<String, String> extra) {
        AppQualityEvent resultEvent = null;
        switch (event) {
            case DOUYIN_MICROGAME_INIT:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_INIT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_INIT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_LAUNCH:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH_REPORT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_LOGIN_SUCCESS:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_REPORT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_REAL_NAME_SUCCESS_REPORT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_REAL_NAME_SUCCESS_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_REWARD:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_REWARD_REPORT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_REWARD_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_APP_PAY:
                resultEvent = isSuccess ? AppQualityEvent.DOUYIN_MICROGAME_PAY_REPORT_SUCCESS : AppQualityEvent.DOUYIN_MICROGAME_PAY_REPORT_FAILED;
                break;
            case DOUYIN_MICROGAME_OTHER_ERROR:
                resultEvent = AppQualityEvent.DOUYIN_MICROGAME_OTHER_ERROR_INFO;
                break;
            default:
                break;
        }
        if (resultEvent != null) {
            AppQualityManager.report(resultEvent, extra);
        }
    }
}
