/*
 * Posts and updates status-bar notifications for APK downloads as each one moves through
 * preparing, progress, paused, complete and error states. registerDownload caches the title,
 * package name and icon URL under a download id and starts a background Glide load, whose bitmap
 * is handed back on the main thread. showPreparingNotification is the only method that assigns a
 * notification id; every later show call looks that id up and returns without posting if it is
 * missing. All states share the downloadInfos, notificationIds, notificationIdByPackage and
 * progressDivisors maps, and removeNotification clears a download from all four. Each state builds
 * either a custom RemoteViews layout or the standard builder fields, depending on
 * customViewEnabled.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.tapsdk.tapad.internal.runtime.download.ApkNotificationReceiver;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载通知管理器
 * 负责在进度、完毕、错误等状态时更新通知栏
 */
public final class DownloadNotificationManager {

    public static DownloadNotificationManager instance;
    /**
     * Holds the application context weakly, and every method returns early once it has been
     * cleared.
     */
    public final WeakReference<Context> contextRef;
    public NotificationManager notificationManager;
    /**
     * Guards createChannel so that repeated calls register the channel only once.
     */
    public boolean channelCreated = false;
    
    // 通知 ID 映射：downloadId -> notificationId
    public final ConcurrentHashMap<Integer, Integer> notificationIds = new ConcurrentHashMap<>();
    // 通知 ID 计数器（从 10000 开始）
    public final AtomicInteger idCounter = new AtomicInteger(10000);
    
    // packageName -> notificationId 映射
    public final ConcurrentHashMap<String, Integer> notificationIdByPackage = new ConcurrentHashMap<>();
    
    // 下载信息缓存：downloadId -> NotifyInfo
    public final ConcurrentHashMap<Integer, NotifyInfo> downloadInfos = new ConcurrentHashMap<>();

    // 进度缩放因子：downloadId -> divisor（用于 int 进度条）
    public final java.util.HashMap<Integer, Integer> progressDivisors = new java.util.HashMap<>();
    
    /**
     * Set by refreshCustomViewSupport. When it is false, every state uses the builder's content
     * text, progress and large icon instead of the RemoteViews layout.
     */
    public boolean customViewEnabled = true;
    /**
     * Two worker threads run the blocking Glide loads, so icon decoding never happens on the
     * caller's thread.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);

    // 单个下载的通知信息
    public static final class NotifyInfo {
        public final String title;
        public final String packageName;
        /**
         * iconUrl and icon stay mutable because applyIcon fills icon in after the load finishes on
         * the main thread. Notifications built before then carry no icon.
         */
        public String iconUrl;
        public Bitmap icon;

        public NotifyInfo(String title, String packageName) {
            this.title = title;
            this.packageName = packageName;
        }
    }

    /**
     * Returns an activity PendingIntent that opens the APK with the package-archive MIME type. It
     * returns null when the path is null or empty, when the file does not exist, or when any step
     * throws; callers then leave that click action unset. Callers pass the notification id as
     * requestCode, which keeps one PendingIntent per download.
     */
    public static PendingIntent createInstallIntent(Context context, String apkPath, int requestCode) {
        if (apkPath == null || apkPath.isEmpty()) return null;
        try {
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) return null;

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".com.tds.ad.fileprovider",
                        apkFile);
                // Lets the receiving installer read the content URI.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Required because the activity is started from a notification and not from an
            // activity context.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pi;
            // FLAG_IMMUTABLE exists only from API 23, so older versions pass just
            // FLAG_UPDATE_CURRENT. The same version check appears at every PendingIntent in this
            // class.
            if (Build.VERSION.SDK_INT >= 23) {
                pi = PendingIntent.getActivity(context, requestCode, installIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getActivity(context, requestCode, installIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            return pi;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Looks up the layout by resource name in the host package and sets the starting state: pause
     * button shown, resume button hidden, progress bar shown. Each call returns a fresh
     * RemoteViews, so no state carries over from an earlier update, and the state methods override
     * these defaults as needed.
     */
    public static RemoteViews buildRemoteViews(Context context) {
        int layoutId = context.getResources().getIdentifier("tapad_dirichlet_notification_content", "layout", context.getPackageName());
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        // 初始显示暂停按钮，隐藏继续按钮
        rv.setViewVisibility(context.getResources().getIdentifier("btn_pause", "id", context.getPackageName()), android.view.View.VISIBLE);
        rv.setViewVisibility(context.getResources().getIdentifier("btn_resume", "id", context.getPackageName()), android.view.View.GONE);
        // 默认显示进度条
        rv.setViewVisibility(context.getResources().getIdentifier("pb_progress", "id", context.getPackageName()), android.view.View.VISIBLE);
        return rv;
    }

    public DownloadNotificationManager(Context context) {
        // The application context is stored so that the singleton never holds an Activity. The
        // channel is created before any notify call can happen.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        createChannel();
        refreshCustomViewSupport();
    }

    /**
     * Turns the custom layout off on the one manufacturer named in the check when it runs API 27.
     * It also turns it off when the process name differs from the package name and contains
     * "sandbox"; otherwise it turns the layout on. The process name is read only on API 28 and
     * above, so below that the sandbox test never fires.
     */
    public final void refreshCustomViewSupport() {
        boolean force = false;
        try {
            force = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == 27;
        } catch (Exception ignored) {}
        if (force) {
            customViewEnabled = false;
            return;
        }
        boolean sandbox = false;
        Context ctx = contextRef.get();
        if (ctx != null) {
            try {
                String pkg = ctx.getPackageName();
                String proc = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    proc = Application.getProcessName();
                }
                if (proc != null && !proc.equals(pkg) && proc.contains("sandbox")) {
                    sandbox = true;
                }
            } catch (Exception ignored) {}
        }
        if (sandbox) {
            customViewEnabled = false;
        } else {
            customViewEnabled = true;
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized DownloadNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadNotificationManager(context);
        }
        return instance;
    }

    public static NotificationCompat.Builder createBuilder(Context context) {
        // The channel id must match the one registered in createChannel. setOnlyAlertOnce keeps
        // repeated updates to the same id from alerting again. State methods override the small
        // icon and the priority.
        return new NotificationCompat.Builder(context, "dirichlet_download_channel")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());
    }

    /**
     * 创建通知渠道
     */
    public final void createChannel() {
        // Channels exist only from API 26, so on older versions this just fetches the
        // NotificationManager. The sound is cleared and vibration is disabled so frequent progress
        // updates stay silent.
        Context ctx = contextRef.get();
        if (ctx == null) return;
        
        // Assigned on every API level. The show methods check it for null, which only happens when
        // the context was already gone during construction.
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelCreated) {
            NotificationChannel channel = new NotificationChannel(
                    "dirichlet_download_channel",
                    "下载通知",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("下载进度通知");
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            channelCreated = true;
        }
    }

    /**
     * submit().get() blocks the worker thread until the bitmap is decoded. The result is then
     * posted to the main looper, so applyIcon mutates the cached info and calls notify on the main
     * thread. Exceptions are swallowed, which leaves the notification without an icon.
     */
    public final void loadIconAsync(final int downloadId, final String iconUrl) {
        final Context ctx = contextRef.get();
        if (ctx == null) return;
        executor.execute(() -> {
            try {
                Bitmap bmp = Glide.with(ctx).asBitmap().load(iconUrl).submit().get();
                if (bmp != null) {
                    new Handler(Looper.getMainLooper()).post(() -> applyIcon(downloadId, bmp));
                }
            } catch (Exception e) {
                e.getMessage();
            }
        });
    }

    /**
     * Stores the bitmap in the cached info so that every later show call includes it. If a
     * notification id already exists, it also reposts a notification carrying only the title and
     * the icon, until the next show call rebuilds the full content. With no id yet, the icon is
     * only cached.
     */
    private void applyIcon(int downloadId, Bitmap bmp) {
        NotifyInfo info = downloadInfos.get(downloadId);
        if (info != null) {
            info.icon = bmp;
            if (bmp != null) {
                Context ctx = contextRef.get();
                if (ctx == null || notificationManager == null) return;
                Integer nid = notificationIds.get(downloadId);
                if (nid == null) return;
                NotifyInfo refreshed = downloadInfos.get(downloadId);
                if (refreshed == null) return;

                NotificationCompat.Builder builder = createBuilder(ctx);
                String title = refreshed.title != null ? refreshed.title : "下载中";
                builder.setContentTitle(title);

                if (customViewEnabled) {
                    RemoteViews rv = buildRemoteViews(ctx);
                    rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), bmp);
                    builder.setCustomContentView(rv);
                } else {
                    builder.setLargeIcon(bmp);
                }
                notificationManager.notify(nid, builder.build());
            }
        }
    }

    /**
     * Call this before showPreparingNotification so the package name is known for replacing an
     * older notification and the icon load can start early. Registering the same id again replaces
     * the info and drops any icon already loaded.
     */
    public final void registerDownload(int downloadId, String title, String packageName, String iconUrl) {
        NotifyInfo info = new NotifyInfo(title, packageName);
        info.iconUrl = iconUrl;
        downloadInfos.put(downloadId, info);
        if (info.iconUrl != null && !info.iconUrl.isEmpty()) {
            loadIconAsync(downloadId, info.iconUrl);
        }
    }

    public final void showPreparingNotification(int downloadId, String title) {
        // Shows an indeterminate bar and is the only place a notification id is allocated. The
        // progress, paused, complete and error calls do nothing for a download until this has run.
        Context ctx = contextRef.get();
        if (ctx == null || notificationManager == null) return;

        // 直接获取或创建缓存的 NotifyInfo
        NotifyInfo info = downloadInfos.get(downloadId);
        if (info == null) {
            // An unregistered download is cached with a null package name, so the per-package
            // replacement below is skipped for it.
            info = new NotifyInfo(title, null);
            downloadInfos.put(downloadId, info);
        }

        // 若 packageName 已存在历史通知，先取消旧 id
        if (info.packageName != null) {
            // Cancels a notification that an earlier download id posted for the same package, so
            // downloading the same app again does not leave two entries. Only the package mapping
            // is dropped here; the old download's other map entries stay in place.
            Integer oldIdByPkg = notificationIdByPackage.get(info.packageName);
            if (oldIdByPkg != null) {
                notificationManager.cancel(oldIdByPkg);
                notificationIdByPackage.remove(info.packageName);
            }
        }

        // 获取或生成 notificationId
        Integer oldId = notificationIds.get(downloadId);
        // The counter starts at 10000 and incrementAndGet increments before returning, so the
        // first id is 10001 and the next is 10002. An existing id is reused so a second preparing
        // call updates the same status-bar entry.
        final int nid = oldId != null ? oldId : idCounter.incrementAndGet();
        if (oldId == null) {
            notificationIds.put(downloadId, nid);
        }
        if (info.packageName != null) {
            notificationIdByPackage.put(info.packageName, nid);
        }

        NotificationCompat.Builder builder = createBuilder(ctx)
                .setContentTitle(title)
                .setOngoing(true)
                .setAutoCancel(false);

        if (customViewEnabled) {
            RemoteViews rv = buildRemoteViews(ctx);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_title", "id", ctx.getPackageName()), title);
            // Max 100, progress 0 and indeterminate true give an animated bar with no position.
            rv.setProgressBar(ctx.getResources().getIdentifier("pb_progress", "id", ctx.getPackageName()), 100, 0, true);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_content", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_preparing", "string", ctx.getPackageName())));
            if (info.icon != null) {
                rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), info.icon);
            }
            // The cancel broadcast is attached to the layout's pause button.
            setCancelAction(ctx, rv, downloadId, nid, info);
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setContentText(ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_preparing", "string", ctx.getPackageName())))
                    .setProgress(100, 0, true);
            if (info.icon != null) {
                builder.setLargeIcon(info.icon);
            }
            // The standard layout has no buttons, so tapping the notification body sends the
            // cancel broadcast instead.
            Intent cancel = new Intent();
            cancel.setAction(ApkNotificationReceiver.buildAction(ctx, "_download_cancel"));
            cancel.putExtra("download_id", downloadId);
            cancel.putExtra("notification_id", nid);
            cancel.putExtra("process_id", Process.myPid());
            // Shares request code nid with the delete intent below; the different action makes
            // them separate PendingIntents.
            builder.setContentIntent(PendingIntent.getBroadcast(
                    ctx, nid, cancel, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // 删除意图
        Intent delete = new Intent();
        // Fires when the user dismisses the notification. The extras carry the download id,
        // notification id and process id to the receiver.
        delete.setAction(ApkNotificationReceiver.buildAction(ctx, "_notification_delete"));
        delete.putExtra("download_id", downloadId);
        delete.putExtra("notification_id", nid);
        delete.putExtra("process_id", Process.myPid());
        builder.setDeleteIntent(PendingIntent.getBroadcast(
                ctx, nid, delete, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();
        // Assignment makes FLAG_NO_CLEAR the only flag bit, so clear-all does not remove the
        // notification.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(nid, notification);
    }

    /**
     * 显示进度通知
     */
    public final void showProgressNotification(int downloadId, int percent, long downloadedBytes, long totalBytes, long speedBps) {
        // Returns without posting if no id was assigned, or if removeNotification already ran. The
        // custom bar is measured in bytes; the standard bar uses percent.
        Context ctx = contextRef.get();
        if (ctx == null || notificationManager == null) return;
        
        Integer notificationId = notificationIds.get(downloadId);
        if (notificationId == null) return;
        
        // 从缓存获取下载信息
        NotifyInfo info = downloadInfos.get(downloadId);
        String packageName = info != null ? info.title : "下载中";
        
        // 计算剩余时间
        int remainTime = 0;
        // Integer division gives whole seconds. For example, 10,000,000 total, 4,000,000
        // downloaded and 1,000,000 B/s give 6. A zero or negative speed leaves 0.
        if (speedBps > 0) {
            long remainingBytes = totalBytes - downloadedBytes;
            remainTime = (int) (remainingBytes / speedBps);
        }
        
        // 格式化下载速度
        String speedText;
        // 512 gives "512 B/s", 1536 gives "1.5 KB/s" and 3,145,728 gives "3.0 MB/s". String.format
        // uses the default locale, so the decimal separator can be a comma.
        if (speedBps < 1024) {
            speedText = speedBps + " B/s";
        } else if (speedBps < 1024 * 1024) {
            speedText = String.format("%.1f KB/s", speedBps / 1024.0);
        } else {
            speedText = String.format("%.1f MB/s", speedBps / (1024.0 * 1024.0));
        }

        // 总大小超出 int 范围时按比例缩小进度值
        Integer divisorValue = progressDivisors.get(downloadId);
        // Computed from the first progress call's total and cached for the download, so the bar's
        // max stays fixed. For 5,000,000,000 bytes: 5,000,000,000 / 2,147,483,647 = 2, plus 1
        // gives 3, and max becomes 1,666,666,666, which fits in an int. Totals up to
        // Integer.MAX_VALUE keep a divisor of 1.
        if (divisorValue == null) {
            if (totalBytes > 2147483647L) {
                divisorValue = (int) (totalBytes / 2147483647L) + 1;
            } else {
                divisorValue = 1;
            }
            progressDivisors.put(downloadId, divisorValue);
        }
        int divisor = divisorValue;
        // Builds a resource label, a space, the seconds and a resource unit string.
        String remainTimeText = ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_last_duration", "string", ctx.getPackageName())) + " " + remainTime + ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_str_seconds", "string", ctx.getPackageName()));

        NotificationCompat.Builder builder = createBuilder(ctx)
                .setContentTitle(packageName)
                .setOngoing(true)
                .setAutoCancel(false);

        if (customViewEnabled) {
            RemoteViews rv = buildRemoteViews(ctx);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_title", "id", ctx.getPackageName()), packageName);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_title", "id", ctx.getPackageName()), percent + "%");
            // Dividing by the cached divisor keeps both values within int range before the cast.
            int progress = (int) (downloadedBytes / divisor);
            int max = (int) (totalBytes / divisor);
            rv.setProgressBar(ctx.getResources().getIdentifier("pb_progress", "id", ctx.getPackageName()), max, progress, false);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_content", "id", ctx.getPackageName()), speedText);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_content", "id", ctx.getPackageName()), remainTimeText);
            if (info != null && info.icon != null) {
                rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), info.icon);
            }
            setCancelAction(ctx, rv, downloadId, notificationId, info);
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            // Percent is used directly against a max of 100 here, so byte scaling is not needed.
            builder.setContentText(percent + "% · " + speedText)
                    .setSubText(remainTimeText)
                    .setProgress(100, percent, false);
            if (info != null && info.icon != null) {
                builder.setLargeIcon(info.icon);
            }
        }

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Attaches the cancel broadcast to the pause-button id. Package name and callback id extras
     * are added only when cached info exists. With request code notificationId and the same action
     * as the standard-mode cancel intent, both resolve to one PendingIntent whose extras
     * FLAG_UPDATE_CURRENT replaces.
     */
    public static void setCancelAction(Context ctx, RemoteViews rv, int downloadId, int notificationId, NotifyInfo info) {
        Intent cancel = new Intent();
        cancel.setAction(ApkNotificationReceiver.buildAction(ctx, "_download_cancel"));
        cancel.putExtra("download_id", downloadId);
        cancel.putExtra("notification_id", notificationId);
        cancel.putExtra("process_id", Process.myPid());
        if (info != null) {
            cancel.putExtra("package_name", info.packageName);
            cancel.putExtra("callback_id", 0);
        }
        PendingIntent pi = PendingIntent.getBroadcast(
                ctx, notificationId, cancel, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(ctx.getResources().getIdentifier("btn_pause", "id", ctx.getPackageName()), pi);
    }

    /**
     * The broadcast of the resume button, which the paused and the failed notification both show.
     * Shares request code nid with the cancel intent. The different action keeps them separate
     * PendingIntents.
     */
    private static PendingIntent resumeIntent(Context ctx, int downloadId, int nid) {
        Intent resume = new Intent();
        resume.setAction(ApkNotificationReceiver.buildAction(ctx, "_download_resume"));
        resume.putExtra("download_id", downloadId);
        resume.putExtra("notification_id", nid);
        resume.putExtra("process_id", Process.myPid());
        return PendingIntent.getBroadcast(ctx, nid, resume, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Swaps the pause button for a resume button and draws the bar as percent out of 100, not in
     * scaled bytes. Unlike the progress state, it relies on setOngoing alone and assigns no flags
     * directly.
     */
    public final void showPausedNotification(int downloadId, int percent) {
        Context ctx = contextRef.get();
        if (ctx == null || notificationManager == null) return;
        Integer notificationId = notificationIds.get(downloadId);
        if (notificationId == null) return;
        NotifyInfo info = downloadInfos.get(downloadId);
        String packageName = info != null ? info.title : "下载已暂停";
        NotificationCompat.Builder builder = createBuilder(ctx)
                .setSmallIcon(android.R.drawable.ic_media_pause)
                .setContentTitle(packageName)
                .setOngoing(true)
                .setAutoCancel(false);
        if (customViewEnabled) {
            RemoteViews rv = buildRemoteViews(ctx);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_title", "id", ctx.getPackageName()), packageName);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_title", "id", ctx.getPackageName()), percent + "%");
            rv.setProgressBar(ctx.getResources().getIdentifier("pb_progress", "id", ctx.getPackageName()), 100, percent, false);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_content", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_paused", "string", ctx.getPackageName())));
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_content", "id", ctx.getPackageName()), "");
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_pause", "id", ctx.getPackageName()), android.view.View.GONE);
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), android.view.View.VISIBLE);
            rv.setTextViewText(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_btn_continue", "string", ctx.getPackageName())));
            // Clicking resume sends the shared resume broadcast for this download.
            rv.setOnClickPendingIntent(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), resumeIntent(ctx, downloadId, notificationId));
            if (info != null && info.icon != null) {
                rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), info.icon);
            }
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setContentText(ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_paused", "string", ctx.getPackageName())) + " · " + percent + "%").setProgress(100, percent, false);
            if (info != null && info.icon != null) builder.setLargeIcon(info.icon);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 显示下载完成通知
     */
    public final void showCompleteNotification(int downloadId, String apkPath) {
        // When the APK exists, both the install button and a tap on the body open the installer.
        // When createInstallIntent returns null, neither click action is set.
        Context ctx = contextRef.get();
        if (ctx == null || notificationManager == null) return;
        
        Integer notificationId = notificationIds.get(downloadId);
        if (notificationId == null) {
            return;
        }
        
        NotifyInfo info = downloadInfos.get(downloadId);
        String packageName = info != null ? info.title : "下载完成";
        
        NotificationCompat.Builder builder = createBuilder(ctx)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(packageName)
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (customViewEnabled) {
            RemoteViews rv = buildRemoteViews(ctx);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_title", "id", ctx.getPackageName()), packageName);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_title", "id", ctx.getPackageName()), "");
            rv.setViewVisibility(ctx.getResources().getIdentifier("pb_progress", "id", ctx.getPackageName()), android.view.View.GONE);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_content", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_complete", "string", ctx.getPackageName())));
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_content", "id", ctx.getPackageName()), "");
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_pause", "id", ctx.getPackageName()), android.view.View.GONE);
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), android.view.View.VISIBLE);
            rv.setTextViewText(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_btn_install", "string", ctx.getPackageName())));
            PendingIntent installPending = createInstallIntent(ctx, apkPath, notificationId);
            if (installPending != null) {
                rv.setOnClickPendingIntent(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), installPending);
            }
            if (info != null && info.icon != null) {
                rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), info.icon);
            }
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setContentText(ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_complete", "string", ctx.getPackageName())))
                    .setProgress(0, 0, false);
            if (info != null && info.icon != null) {
                builder.setLargeIcon(info.icon);
            }
        }
        PendingIntent contentPending = createInstallIntent(ctx, apkPath, notificationId);
        if (contentPending != null) {
            builder.setContentIntent(contentPending);
        }

        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL as the only flag means a tap dismisses the notification and clear-all
        // can remove it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        final int nid = notificationId;
        // Each call starts a new Timer thread, which runs the post once after 1000 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Posts only if the download still has an id, so a removeNotification within that
                // second keeps the completed notification from appearing.
                if (notificationIds.containsKey(downloadId)) {
                    notificationManager.notify(nid, notification);
                }
            }
        }, 1000);
    }

    /**
     * 显示错误通知
     */
    public final void showErrorNotification(int downloadId) {
        // The retry button reuses resumeIntent, so retrying sends the same broadcast as resuming a
        // paused download.
        Context ctx = contextRef.get();
        if (ctx == null || notificationManager == null) return;
        
        Integer notificationId = notificationIds.get(downloadId);
        if (notificationId == null) return;
        
        NotifyInfo info2 = downloadInfos.get(downloadId);
        String packageName = info2 != null ? info2.title : "下载失败";
        
        NotificationCompat.Builder builder = createBuilder(ctx)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(packageName)
                .setOngoing(false)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (customViewEnabled) {
            RemoteViews rv = buildRemoteViews(ctx);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_title", "id", ctx.getPackageName()), packageName);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_title", "id", ctx.getPackageName()), "");
            rv.setViewVisibility(ctx.getResources().getIdentifier("pb_progress", "id", ctx.getPackageName()), android.view.View.GONE);
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_content", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_error", "string", ctx.getPackageName())));
            rv.setTextViewText(ctx.getResources().getIdentifier("tv_sub_content", "id", ctx.getPackageName()), "");
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_pause", "id", ctx.getPackageName()), android.view.View.GONE);
            rv.setViewVisibility(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), android.view.View.VISIBLE);
            rv.setTextViewText(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_btn_retry", "string", ctx.getPackageName())));
            rv.setOnClickPendingIntent(ctx.getResources().getIdentifier("btn_resume", "id", ctx.getPackageName()), resumeIntent(ctx, downloadId, notificationId));
            if (info2 != null && info2.icon != null) {
                rv.setImageViewBitmap(ctx.getResources().getIdentifier("tv_icon", "id", ctx.getPackageName()), info2.icon);
            }
            builder.setCustomContentView(rv);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setContentText(ctx.getString(ctx.getResources().getIdentifier("tapad_dirichlet_download_error", "string", ctx.getPackageName())))
                    .setProgress(0, 0, false);
            if (info2 != null && info2.icon != null) {
                builder.setLargeIcon(info2.icon);
            }
        }

        Notification notification = builder.build();
        // Replaces the builder's auto-cancel flag with FLAG_NO_CLEAR alone, so the error entry
        // survives clear-all.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 移除通知
     */
    public final void removeNotification(int downloadId) {
        // Clears all per-download state even when notificationManager is null. Afterwards, show
        // calls for this id return early until showPreparingNotification allocates a new id from
        // the counter; old ids are never reused.
        Integer notificationId = notificationIds.remove(downloadId);
        if (notificationId != null && notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        NotifyInfo removed = downloadInfos.remove(downloadId);
        if (removed != null && removed.packageName != null) {
            notificationIdByPackage.remove(removed.packageName);
        }
        progressDivisors.remove(downloadId);
    }
}
