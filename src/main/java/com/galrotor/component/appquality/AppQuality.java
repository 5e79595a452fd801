/*
 * Writes quality events to the log together with the shared Config and the current UserInfo, and
 * can log every uncaught exception with that same context. init stores the config and, when asked,
 * puts a handler in front of the existing default one. setUserInfo and report may be called at any
 * time, but before init the config prints as null.
 */
package com.galrotor.component.appquality;

import android.content.Context;
import android.util.Log;

import com.galrotor.component.appquality.crash.CrashHelper;

import java.util.List;

/**
 * 应用质量监控：事件带上公共字段与用户信息输出到日志；开启崩溃收集时记录未捕获异常
 */
public final class AppQuality {

    private static final String TAG = "AppQuality";

    private static Config config;
    private static UserInfo userInfo;

    private AppQuality() {
    }

    public static synchronized void init(Context context, Config config, boolean collectCrash) {
        AppQuality.config = config;
        Log.i(TAG, "init: " + config);
        // The instanceof check stops repeated init calls from wrapping a CrashHandler in another
        // one, which would log each crash twice.
        if (collectCrash && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    /**
     * Null clears the user.
     */
    public static void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public static void report(Event event) {
        Log.i(TAG, "report: " + event + ", user: " + userInfo + ", config: " + config);
    }

    /**
     * The throwable's own line and the frame it was thrown at.
     */
    public static String getCrashStackTraceMain(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        List<String> lines = CrashHelper.getCrashStackTraceStringList(throwable);
        return lines.size() > 1 ? lines.get(0) + "\n" + lines.get(1) : lines.get(0);
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler next;

        CrashHandler(Thread.UncaughtExceptionHandler next) {
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "crash in " + thread.getName() + ": "
                    + CrashHelper.getAllCrashStackTraceFromStringList(CrashHelper.getCrashStackTraceStringList(throwable))
                    + ", user: " + userInfo + ", config: " + config);
            // Handing on to the earlier handler keeps the platform's normal crash handling after
            // the log line; with no earlier handler nothing more is done here.
            if (next != null) {
                next.uncaughtException(thread, throwable);
            }
        }
    }
}
