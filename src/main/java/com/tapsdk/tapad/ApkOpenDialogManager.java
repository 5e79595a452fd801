/*
 * Shows an "open" or "install" reminder dialog for an ad's app once the app is installed or its
 * APK is cached, and starts a stub activity to install or open it. shouldShowApkDialog and
 * showApkDialog run the same eligibility checks; showApkDialog also marks the install complete,
 * dismisses other reminder dialogs, records the new dialog in dialogsByActivity, fires the show
 * reports and then shows it. dialogsByActivity is state shared across activities, and every
 * instance method that touches it is synchronized. openInstalledApp is static and does not touch
 * the map; it is throttled by a timestamp shared through SharedTimestamp.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * APK安装完成后的打开应用弹窗管理器
 * 负责展示弹窗、处理用户交互和埋点上报
 */
public final class ApkOpenDialogManager {


    /**
     * 弹窗回调接口，用于通知弹窗状态变化
     */
    public interface DialogListener {
        /**
         * showApkDialog calls onShow with no null check, before the dialog is built, so callers
         * must pass a non-null listener.
         */
        void onShow();
        void onDismiss();
    }


    // Activity -> Dialog 映射表，避免重复显示弹窗，使用弱引用避免内存泄漏
    public final WeakHashMap<Context, Dialog> dialogsByActivity = new WeakHashMap<>();

    // 弹窗通用扩展参数
    public final HashMap<String, String> reminderExtras = new HashMap<String, String>();
    /**
     * A single shared instance is available through InstanceHolder.INSTANCE.
     */
    public ApkOpenDialogManager() {
    }

    /**
     * 单例持有者
     */
    public static final class InstanceHolder {
        /**
         * The JVM creates this instance when InstanceHolder is first used, and class
         * initialization is thread-safe.
         */
        public static final ApkOpenDialogManager INSTANCE = new ApkOpenDialogManager();
    }

    /**
     * 检查是否应该显示弹窗
     */
    public synchronized boolean shouldShowApkDialog(Activity activity, com.tapsdk.tapad.model.entities.AdInfo adInfo) {

        // 检查Activity可用性
        if (ActivityUtils.isInvalid(activity)) {
            return false;
        }

        // 检查广告信息
        if (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.packageName == null) {
            return false;
        }

        // 检查是否显示安装弹窗标志
        if (adInfo.getShowApkOpenDialog() != 1) {
            // Only the exact value 1 passes; every other value suppresses the dialog.
            return false;
        }

        // 检查交互按钮类型
        if (adInfo.btnInteractionInfo == null || adInfo.btnInteractionInfo.interactionType != 1) {
            return false;
        }

        // 检查应用是否已安装或APK文件是否已下载
        boolean isAppInstalled = PackageUtils.isPackageInstalled(activity, adInfo.appInfo.packageName);
        // Because && short-circuits, the cached APK is validated only when the app is not
        // installed, so an installed app always yields the open variant.
        boolean isApkDownloaded = !isAppInstalled && ApkFileValidator.isCachedApkValid(activity, adInfo);

        if (!isAppInstalled && !isApkDownloaded) {
            return false;
        }

        // 检查是否已存在弹窗
        return (!dialogsByActivity.containsKey(activity) || dialogsByActivity.get(activity) == null);
    }

    /**
     * 显示APK安装完成弹窗
     */
    public synchronized void showApkDialog(final Activity activity, final com.tapsdk.tapad.model.entities.AdInfo adInfo, final DialogListener callback, final Runnable onInstallAction) {

        // 检查Activity可用性
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }

        // 检查广告信息
        if (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.packageName == null) {
            return;
        }

        // 检查是否显示安装弹窗标志
        if (adInfo.getShowApkOpenDialog() != 1) {
            return;
        }

        // 检查交互按钮类型
        if (adInfo.btnInteractionInfo == null || adInfo.btnInteractionInfo.interactionType != 1) {
            return;
        }


        // 检查应用是否已安装或APK文件是否已下载
        final boolean isAppInstalled = PackageUtils.isPackageInstalled(activity, adInfo.appInfo.packageName);
        // Same eligibility rules as shouldShowApkDialog, re-checked here because state may have
        // changed since that call.
        final boolean isApkDownloaded = !isAppInstalled && ApkFileValidator.isCachedApkValid(activity, adInfo);
        if (!isAppInstalled && !isApkDownloaded) {
            return;
        }

        // 已安装时标记安装完成
        if (isAppInstalled) {
            String packageName = adInfo.appInfo.packageName;
            // This runs before the duplicate check, so the install is recorded even when a dialog
            // already exists and nothing new is shown.
            DownloadRecordCache.getInstance().completeInstall(packageName);
        }

        // 检查是否已存在弹窗
        final Dialog existingDialog = dialogsByActivity.containsKey(activity) ? dialogsByActivity.get(activity) : null;
        // A key mapped to null counts as no dialog, matching shouldShowApkDialog.
        if (existingDialog != null) {
            return;
        }

        // 获取应用名称
        final String appName = adInfo.appInfo.appName;

        // 构建最终使用的回调对象
        final DialogListener finalCallback = callback;

        callback.onShow();

        // 提取广告追踪ID
        final String finalTrackBackId = adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
        final String finalTrackId = adInfo.trackId;

        // 构造弹窗类型：apk_open_dialog（已安装）或 apk_install_dialog（未安装）
        final String dialogType = isAppInstalled ? "apk_open_dialog" : "apk_install_dialog";
        // For example "apk_open_dialog_" plus the current millis; the next line reads the clock
        // again, so the suffix and showTimestamp can differ by a millisecond.
        final String extendIdentifier = dialogType + "_" + System.currentTimeMillis();
        final long showTimestamp = System.currentTimeMillis();

        // 构建弹窗文本
        final String buttonText = isAppInstalled ? "打开" : "安装";
        final String messageText = isAppInstalled
                ? NameUtils.concat(appName, " 已安装完成，是否立即打开？")
                : NameUtils.concat(appName, " 已下载完成，是否立即安装？");

        // 构建弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(messageText)
                .setCancelable(false)
                .setPositiveButton(buttonText,
                        new ReminderClickListener2(
                                this, isAppInstalled, activity, adInfo,
                                onInstallAction, finalTrackBackId, finalTrackId,
                                dialogType, extendIdentifier, buttonText, showTimestamp
                        ))
                .setNegativeButton("稍后", null);

        // setCancelable(false) blocks back-key and outside-touch cancel, and the "later" button
        // has no listener, so tapping it only dismisses; the positive button gets every tracking
        // value through ReminderClickListener2.
        final Dialog dialog = builder.create();

        // The dismiss and cancel listeners receive the same tracking values as the click listener,
        // so all events of one dialog share extendIdentifier.
        dialog.setOnDismissListener(new ReminderDismissListener(
                this, adInfo, finalCallback, finalTrackBackId, finalTrackId,
                dialogType, extendIdentifier, showTimestamp
        ));
        dialog.setOnCancelListener(new ReminderCancelListener(
                this, adInfo, finalCallback, finalTrackBackId, finalTrackId,
                dialogType, extendIdentifier, showTimestamp
        ));

        // 关闭所有已显示的弹窗
        dismissAll();

        // 将弹窗加入字典
        dialogsByActivity.put(activity, dialog);

        // 上报提醒弹窗展示
        reminderExtras.put("__REMINDER_ACTIVATION_ACTION__", "1");

        // reminderExtras is a shared field, so the activation key set above stays in the map for
        // every later report that uses it.
        MonitorUrlReporter.report(adInfo.reminderActivationMonitorUrls, reminderExtras);

        AdSdkCore.getInstance().reportPopupShow(
                finalTrackBackId, finalTrackId, dialogType, extendIdentifier,
                "activation_reminder_show", true, null
        );

        // show is called last, after the dialog is in the map, so isDialogShowing sees it as soon
        // as it is displayed.
        dialog.show();
    }


    /**
     * 销毁所有弹窗，清理资源
     */
    public synchronized void dismissAll() {
        // Clearing the map before dismissing means any dismiss listener that reads the map already
        // finds it empty.
        if (dialogsByActivity.isEmpty()) {
            return;
        }

        // 复制后遍历弹窗，避免并发修改异常
        ArrayList<Dialog> dialogsCopy = new ArrayList<>(dialogsByActivity.values());
        dialogsByActivity.clear();

        // 安全地关闭所有弹窗
       for (final Dialog dialog : dialogsCopy) {
            if (dialog != null && dialog.isShowing()) {
                // 只有当窗口还挂载在 Window 上时才执行 dismiss
                if (dialog.getWindow() != null && !dialog.getWindow().getDecorView().isAttachedToWindow()) {
                    // Dialogs whose decor view is no longer attached are skipped rather than
                    // dismissed.
                    continue;
                }
                try {
                    // An IllegalArgumentException from dismiss is swallowed so the remaining
                    // dialogs are still processed.
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 捕获稀少崩溃保证不炸
                }
            }
        }
    }

    /**
     * 检查指定Activity是否正在显示弹窗
     */
    public synchronized boolean isDialogShowing(Context activity) {
        // True only if a non-null dialog is registered for this context and is currently showing.
        return dialogsByActivity.containsKey(activity) &&
               dialogsByActivity.get(activity) != null &&
               dialogsByActivity.get(activity).isShowing();
    }

    /**
     * 通过中转页安装或打开已下载的 APK
     *
     * @param activity 当前Activity
     */
    public static void openInstalledApp(ApkOpenDialogManager dialogManager, Activity activity, AdInfo adInfo) {
        File file = ApkDownloadTask.getTargetFile(activity, adInfo);
        // If no downloaded file exists, the method returns without starting anything or reporting.
        if (!file.exists()) return;

        // 构建统一追踪数据用于打开容器
        AdTrackingData installTrackingData = AdTrackingData.fromAdInfo(adInfo, AdFormat.SplashAd);

        long now = SystemClock.elapsedRealtime();
        // Calls within 500 ms of the last accepted one are ignored; for example, accepted at 1000,
        // then 1300 is skipped and 1600 (600 ms later) is accepted. elapsedRealtime is monotonic,
        // so clock changes do not affect this.
        if (now - SharedTimestamp.timestamp > 500) {
            SharedTimestamp.timestamp = now;
            // Prefers the application context from AppContextHolder and falls back to the activity's.
            Context ctx = null != AppContextHolder.context ? AppContextHolder.context.getApplicationContext() : (activity == null ? null : activity.getApplicationContext());

            if (null != ctx) {

                try {
                    // When a pre-conversion hook is set, it gets a chance to handle navigation
                    // first, told that an intermediate page is required and that the source is an
                    // install.
                    if (NavigationHolder.preConversionHook != null) {
                        HashMap<String, Object> ctxMap = new HashMap<>();
                        ctxMap.put("intermediate_page_required", 1);
                        ctxMap.put("src", "install");
                        NavigationHolder.preConversionHook.handleNavigationIfEligible(ctx, ctxMap);
                    }

                    Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(ctx, file, installTrackingData, AdFormat.SplashAd);
                    // The context is an application context, so FLAG_ACTIVITY_NEW_TASK is required
                    // to start an activity from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Throwable e) {
                    e.getMessage();

                    // Any Throwable from the hook or from starting the activity is reported as an
                    // install error with code 0, and the message falls back to "unknown".
                    DownloadEventReporter.reportInstallError(installTrackingData, AdFormat.SplashAd, 0,
                            e.getMessage() != null ? e.getMessage() : "unknown",
                            "open_container_fail", "install_controller");
                }
            }
        }
    }

}
