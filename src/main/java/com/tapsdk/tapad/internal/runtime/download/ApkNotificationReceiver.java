/*
 * Handles broadcasts fired by download notification buttons. Each action is built once by
 * buildAction from the app package name plus a fixed suffix, registered through
 * createIntentFilter, and dispatched by onReceive on that suffix. Pause, resume and cancel go to
 * the DownloadManager held in the static weak reference downloadListener, which must be set
 * beforehand or those requests are silently dropped. Cancel and notification dismissal also clear
 * the system notification and the DownloadNotificationManager entry, while install opens the
 * package installer for the downloaded APK.
 */
package com.tapsdk.tapad.internal.runtime.download;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.tapsdk.tapad.DownloadManager;
import com.tapsdk.tapad.DownloadNotificationManager;
import com.tapsdk.tapad.PathBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 通知广播接收器
 * 用于接收通知栏按钮的点击事件
 * 通过process_id隔离不同进程的事件
 */
public class ApkNotificationReceiver extends BroadcastReceiver {

    /**
     * Compared with the process_id extra; an intent carrying a different id is ignored by this
     * instance.
     */
    public final int processId;
    /**
     * Shared by every receiver instance and held weakly, so once the manager is collected, pause,
     * resume and cancel requests do nothing.
     */
    public static WeakReference<DownloadManager> downloadListener = null;

    /**
     * Cached on the first buildAction call and reused afterwards, even if a later call passes a
     * different context.
     */
    public static volatile String packageName = null;
    public static String buildAction(Context context, String action) {
        if (packageName == null) {
            try {
                packageName = context.getPackageName();
            } catch (Exception e) {
                // If getPackageName throws, a fixed prefix is used, so every action still gets the
                // same prefix across calls.
                packageName = "com.tapsdk.tapad.internal.runtime";
            }
        }
        // onReceive matches actions only by their ending, so the suffixes passed here must stay in
        // sync with its endsWith checks.
        return PathBuilder.concat(new StringBuilder(), packageName, action);
    }

    /**
     * 构建IntentFilter
     */
    public static IntentFilter createIntentFilter(Context context) {
        // Lists the five suffixes onReceive handles; an action left out here never reaches a
        // receiver registered with this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(buildAction(context, "_download_pause"));
        filter.addAction(buildAction(context, "_download_resume"));
        filter.addAction(buildAction(context, "_download_cancel"));
        filter.addAction(buildAction(context, "_notification_delete"));
        filter.addAction(buildAction(context, "_download_install"));
        return filter;
    }

    public ApkNotificationReceiver(int processId) {
        this.processId = processId;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // -1, a missing extra, means every process accepts the broadcast; e.g. process_id 3
        // arriving at a receiver built with 5 returns here.
        int targetProcessId = intent.getIntExtra("process_id", -1);
        if (targetProcessId != -1 && targetProcessId != processId) {
            return;
        }

        int downloadId = intent.getIntExtra("download_id", -1);
        int callbackId = intent.getIntExtra("callback_id", -1);
        int notificationId = intent.getIntExtra("notification_id", -1);
        String filePath = intent.getStringExtra("file_path");
        String title = intent.getStringExtra("title");
        String packageName = intent.getStringExtra("package_name");

        DownloadManager manager = null;

        if (action.endsWith("_download_pause")) {
            manager = downloadListener != null ? downloadListener.get() : null;
            if (manager != null) {
                manager.pause(downloadId);
            }
        } else if (action.endsWith("_download_resume")) {
            manager = downloadListener != null ? downloadListener.get() : null;
            if (manager != null) {
                manager.resume(downloadId);
            }
        } else if (action.endsWith("_download_cancel") || action.endsWith("_notification_delete")) {
            // Cancel and notification swipe-away share this path, so dismissing the notification
            // also cancels the download.
            manager = downloadListener != null ? downloadListener.get() : null;
            if (manager != null) {
                manager.cancel(downloadId);
            }

            // Only positive ids are cancelled, so a missing extra (-1) or 0 skips removing the
            // system notification; any exception is discarded.
            if (notificationId > 0) {
                try {
                    NotificationManager notificationManager = (NotificationManager) 
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(notificationId);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            // Runs even when no manager is available, so the tracked notification entry is dropped
            // whether or not the download was cancelled.
            DownloadNotificationManager notificationMgr = 
                    DownloadNotificationManager.getInstance(context);
            if (notificationMgr != null) {
                notificationMgr.removeNotification(downloadId);
            }
        } else if (action.endsWith("_download_install")) {
            // Without a file path nothing happens and the notification stays shown.
            if (!TextUtils.isEmpty(filePath)) {
                // The notification is cancelled before the file is checked, so it disappears even
                // if the APK is missing.
                if (notificationId > 0) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) 
                                context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(notificationId);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                try {
                    File apkFile = new File(filePath);
                    if (apkFile.exists()) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String providerAuthority = context.getPackageName() + ".com.tds.ad.fileprovider";
                            uri = FileProvider.getUriForFile(context, providerAuthority, apkFile);
                            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(apkFile);
                        }
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Needed because a receiver context is not an activity.
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(installIntent);
                    }
                } catch (Exception e) {
                    // Any failure, such as no app handling the intent, is discarded and no install
                    // starts.
                    e.getMessage();
                }
            }
        }
    }
}
