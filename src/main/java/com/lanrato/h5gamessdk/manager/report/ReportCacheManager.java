/*
 * Keeps failed report requests on disk and replays them on a timer. saveRequestModel serializes a
 * RequestModel through ReportCacheFileManager and returns the file name; a Handler loop started by
 * judgeTimerStart or launchTimer calls retryAllRequest every five minutes, which loads every
 * cached request and hands them one per second to a single-thread scheduled executor. Each replay
 * raises the retry counter, rewrites the cache file, emits a start event through
 * ReportQualityManager and sends the request; a response code of 1 deletes the file, while any
 * other outcome keeps it until its counter passes 10. init supplies the Application used by the
 * network check and initializes the file manager, so it comes before saving or replaying.
 */
package com.lanrato.h5gamessdk.manager.report;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 数据上报重试管理器
 */
public class ReportCacheManager {

    private final String TAG = ReportCacheManager.class.getSimpleName();
    /**
     * 单例
     */
    private volatile static ReportCacheManager instance;
    /**
     * 定时扫描周期：5分钟扫描一次
     */
    private final static long TIMER_SCANNER_DURATION = 5 * 60 * 1000L;
    /**
     * 线程调度间隔时常
     */
    private final static long THREAD_SCHEDULE_DELAY = 1L;
    /**
     * 定时扫描入口
     */
    private Handler handler;
    /**
     * 线程池
     */
    private ScheduledExecutorService executorService;
    /**
     * 上下文
     */
    private Application application;
    /**
     * 是否已开启定时扫描
     */
    private boolean isLaunchTimer = false;
    /**
     * 重试请求回调
     */
    private IRequestCallback retryRequestCallback;

    /**
     * Private so that the only instance comes from getInstance.
     */
    private ReportCacheManager() {

    }

    /**
     * 注：此处需要实现双重锁，确保单例
     *
     * @return
     */
    public static ReportCacheManager getInstance() {
        // Double-checked locking: the volatile field lets other threads see the fully built
        // instance, and the second null check inside the lock stops two racing callers from each
        // creating one.
        if (instance == null) {
            synchronized (ReportCacheManager.class) {
                if (instance == null) {
                    instance = new ReportCacheManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        //初始化文件管理器
        ReportCacheFileManager.getInstance().init(application);
    }

    /**
     * 设置重试请求回调
     *
     * @param callback
     */
    public void setRetryRequestCallback(IRequestCallback callback) {
        this.retryRequestCallback = callback;
    }

    /**
     * 保存请求对象
     */
    public String saveRequestModel(RequestModel requestModel) {
        //请求地址为空则不缓存
        if (requestModel == null || requestModel.getRequestUrl() == null
                || requestModel.getRequestUrl().isEmpty()) {
            // An empty string, never null, tells the caller nothing was cached.
            return "";
        }
        //保存请求体RequestModel到日志文件
        String requestString = ReportCacheFileManager.getInstance().requestModelToString(requestModel);
        Logger.d(TAG, "saveRequestModel() ==> requestString:" + requestString);
        // The returned name is what deleteRequestModel later expects to remove this cached
        // request.
        String uniqueName = ReportCacheFileManager.getInstance().saveRequestFile(requestString);
        ReportCacheFileManager.getInstance().deleteRedundantFiles();
        return uniqueName;
    }

    /**
     * 删除请求对象
     */
    public void deleteRequestModel(String fileName) {
        ReportCacheFileManager.getInstance().deleteRequestFile(fileName);
    }

    /**
     * 应用质量监控 - 上报开始
     * @param eventType 上报事件
     * @param params 上报参数: time、retry、retry_time、guid、retry_guid
     */
    public void qualityReportStart(AppQualityEvent eventType, Map<String, Object> params) {
        // Public pass-throughs to ReportQualityManager, whose methods are protected and so can't
        // be called from outside this package.
        ReportQualityManager.getInstance().qualityReportStart(eventType, params);
    }

    /**
     * 应用质量监控 - 上报成功：网络成功，服务器返回code=1
     * @param eventType 上报事件
     * @param params 上报参数: time、retry、retry_time、guid、retry_guid
     */
    public void qualityReportSuccess(AppQualityEvent eventType, Map<String, Object> params, String response) {
        ReportQualityManager.getInstance().qualityReportSuccess(eventType, params, response);
    }

    /**
     * 应用质量监控 - 上报失败
     * @param eventType 上报事件
     */
    public void qualityReportFailure(AppQualityEvent eventType, Map<String, Object> params, String error) {
        ReportQualityManager.getInstance().qualityReportFailure(eventType, params, error);
    }

    /**
     * 判断是否启动定时扫描任务
     */
    public void judgeTimerStart() {
        Logger.d(TAG, "judgeTimerStart() ==> 是否已开启定时扫描？" + isLaunchTimer);
        // isLaunchTimer is cleared by cancelTimerRequest, so a call made after the cache emptied
        // starts a fresh loop, while repeated calls during a running loop do nothing.
        if (!isLaunchTimer) {
            launchTimer();
        }
    }

    /**
     * 启动定时扫描
     */
    public void launchTimer() {
        //创建定时任务入口
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so launchTimer must run on a
            // thread that has one (such as the main thread) or the constructor throws.
            handler = new Handler();
        }
        // The runnable reposts itself after each scan; the first scan runs only after one full
        // five-minute period, not at once.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                retryAllRequest();
                Logger.d(TAG, "launchTimer() ==> 延时执行扫描任务，handler=" + handler);
                // retryAllRequest may call cancelTimerRequest, which nulls handler; this check is
                // what ends the loop instead of reposting.
                if (handler != null) {
                    handler.postDelayed(this, TIMER_SCANNER_DURATION);
                }
            }
        };
        Logger.d(TAG, "launchTimer() ==> 启动定时扫描任务，handler=" + handler);
        //启动定时扫描任务
        handler.postDelayed(runnable, TIMER_SCANNER_DURATION);
        isLaunchTimer = true;
    }

    /**
     * 取消定时扫描
     */
    public void cancelTimerRequest() {
        Logger.d(TAG, "cancelTimerRequest() ==> 取消定时请求，handler=" + handler);
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the self-reposting runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        isLaunchTimer = false;
    }

    /**
     * 重试所有请求
     */
    private void retryAllRequest() {
        Map<String, RequestModel> requestModelMap = ReportCacheFileManager.getInstance().getAllCacheRequest();
        Logger.d(TAG, "retryAllRequest() ==> requestModelMap:" + requestModelMap);
        if (requestModelMap == null || requestModelMap.isEmpty()) {
            // An empty cache stops the timer; a later judgeTimerStart starts it again.
            cancelTimerRequest();
            return;
        }
        // Each finished batch shuts its executor down, so a new one is created for the next scan.
        if (executorService == null || executorService.isShutdown()) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
        //依次顺序执行扫描出来的每个请求，每隔THREAD_SCHEDULE_DELAY秒重试一个，直到全部排空；
        //未请求成功的，下次定时扫描时会重新扫出来重试
        final Iterator<Map.Entry<String, RequestModel>> iterator = requestModelMap.entrySet().iterator();
        // Runs first with no delay, then one second after each run ends. Example with three cached
        // requests: sends at about 0, 1 and 2 seconds, and the fourth run finds the iterator empty
        // and shuts the executor down. iterator.remove only drops the entry from this in-memory
        // map; its file is deleted only on success or after too many retries, so failures reappear
        // at the next scan.
        executorService.scheduleWithFixedDelay(() -> {
            synchronized (requestModelMap) {
                if (iterator.hasNext()) {
                    Map.Entry<String, RequestModel> entry = iterator.next();
                    //重试请求
                    realPostRequest(entry);
                    //从请求队列中删除该任务
                    iterator.remove();
                }else {
                    //全部执行完后关闭线程池
                    executorService.shutdown();
                }
            }
        }, 0, THREAD_SCHEDULE_DELAY, TimeUnit.SECONDS);
    }

    /**
     * 真正发起请求
     *
     * @param entry
     */
    private void realPostRequest(Map.Entry<String, RequestModel> entry) {
        if (entry == null) {
            Logger.e(TAG, "realPostRequest() ==> entry is null!");
            return;
        }
        RequestModel requestModel = entry.getValue();
        Logger.d(TAG, "realPostRequest() ==> 开始重新上报, 文件名:" + entry.getKey()
                + ", 原始请求信息:" + requestModel);
        if (requestModel == null
                || requestModel.getRequestUrl() == null
                || requestModel.getRequestUrl().isEmpty()) {
            return;
        }
        // With no network the entry is skipped with its file and counter untouched; it is still
        // dropped from this batch and picked up by the next scan.
        if (!NetworkUtils.isNetworkAvailable(application)) {
            return;
        }
        //设置重试参数
        handleRequestModel(requestModel);
        //更新缓存
        String requestString = ReportCacheFileManager.getInstance().requestModelToString(requestModel);
        // The raised counter is written to disk before sending, so an attempt counts even if no
        // response ever arrives.
        ReportCacheFileManager.getInstance().updateRequestFile(entry.getKey(), requestString);
        //应用质量监控
        ReportQualityManager.getInstance().reportRetryStart(requestModel);

        //发起请求
        retryPostRequest(entry.getKey(), requestModel);
    }

    /**
     * 设置重试参数(retry和retry_guid两个字段放入params中修改后上报)
     *
     * @param requestModel
     */
    private void handleRequestModel(RequestModel requestModel) {
        if(requestModel==null){
            return;
        }
        if(requestModel.getParams()==null){
            requestModel.setParams(new HashMap<>());
        }
        // The counter is stored as a String. "3" becomes "4"; a missing, non-String or non-numeric
        // value throws inside the try and leaves "1".
        String retryCount = "1";
        try {
            String retryStr = (String) requestModel.getParams().get("retry");
            int retry = Integer.parseInt(retryStr);
            retry++;
            retryCount = retry+"";
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重连次数+1
        requestModel.getParams().put("retry", retryCount);
        // The same count is also written under the upper-case key "RETRY".
        requestModel.getParams().put("retry".toUpperCase(), retryCount);
        //设置重试的GUID
        requestModel.getParams().put("retry_guid", DataReportManager.getInstance().getGUID());
    }

    /**
     * 重试请求
     *
     * @param requestFileName 请求缓存文件名
     * @param requestModel
     */
    private void retryPostRequest(String requestFileName, RequestModel requestModel) {
        if (requestModel == null) {
            Logger.e(TAG, "retryPostRequest() ==> requestModel is null!");
            return;
        }
        //发起定时重试任务
        DoRequestUtils.doRequest(new DataCallback<org.json.JSONObject>() {

            @Override
            public void callbackSuccess(org.json.JSONObject paramObject) {
                Logger.d(TAG, "realPostRequest() ==> 重试上报完成, 文件名:" + requestFileName
                        + ", paramObject=" + paramObject);
                try {
                    // optInt returns 0 when "code" is absent, so only an explicit 1 counts as
                    // success. A null response throws inside the try and goes to the catch below.
                    int code = paramObject.optInt("code");
                    if (code == 1) {
                        ReportCacheFileManager.getInstance().deleteRequestFile(requestFileName);
                        //应用质量监控
                        ReportQualityManager.getInstance().reportRetrySuccess(requestModel, paramObject);
                        if (retryRequestCallback != null) {
                            retryRequestCallback.onSuccess(requestModel, paramObject);
                        }
                    } else {
                        if (requestModel.getParams() != null) {
                            // Receives the count already raised by handleRequestModel, so the file
                            // is dropped once that count exceeds 10.
                            handleRetryError(requestFileName, requestModel.getParams().get("retry"));
                        }
                        // Takes "msg", falling back to "message"; optString gives "" when neither
                        // exists.
                        String error = paramObject.optString("msg");
                        if(TextUtils.isEmpty(error)){
                            error = paramObject.optString("message");
                        }
                        //应用质量监控
                        ReportQualityManager.getInstance().reportRetryFailure(requestModel, error);
                        if (retryRequestCallback != null) {
                            retryRequestCallback.onFailure(error);
                        }
                    }
                } catch (Exception e) {
                    // An exception here reaches only the callback: no quality event is sent and
                    // the cache file stays for the next scan.
                    e.printStackTrace();
                    if (retryRequestCallback != null) {
                        retryRequestCallback.onFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void callbackError(String error, Throwable throwable) {
                Logger.d(TAG, "realPostRequest() ==> 重试上报失败, 文件名:" + requestFileName);
                // A transport error is handled exactly like a response whose code isn't 1.
                if (requestModel.getParams() != null) {
                    handleRetryError(requestFileName, requestModel.getParams().get("retry"));
                }
                //应用质量监控
                ReportQualityManager.getInstance().reportRetryFailure(requestModel, error);
                if (retryRequestCallback != null) {
                    retryRequestCallback.onFailure(error);
                }
            }
        }, requestModel);
    }

    /**
     * 处理失败
     *
     * @param requestFileName
     * @param retry
     */
    private void handleRetryError(String requestFileName, Object retry) {
        try {
            String retryStr = (String) retry;
            // A count of "11" or more deletes the file. A missing or non-numeric value throws, is
            // caught, and leaves the file in place.
            int retry_times = Integer.parseInt(retryStr);
            Logger.d(TAG, "handleRetryError() ==> 重新上报失败, 文件名:" + requestFileName
                    + ", 请求次数=" + retry_times);

            //超过10次不再重试
            if (retry_times > 10) {
                //删除请求缓存文件
                ReportCacheFileManager.getInstance().deleteRequestFile(requestFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
