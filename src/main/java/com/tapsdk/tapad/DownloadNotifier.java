/*
 * Builds and updates the status-bar notification for one ad app download. initNotification must
 * run first: it creates the channel, the builder and, when customView is true, the RemoteViews
 * layout that later calls write into. showNotification shows the in-progress state. It gives the
 * notification a fresh id and records it in the shared static map keyed by the ad's package name,
 * so a newer download of the same package replaces the older notification. onDownloadFinished then
 * either rewrites the notification as complete or failed, with install or retry actions, or
 * cancels it and drops the map entry.
 */
package com.tapsdk.tapad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.runtime.download.ApkNotificationReceiver;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadNotifier {

    /**
     * Shared by every instance: maps a package name to the notification id currently shown for it.
     * An id that is no longer a value here is not posted by either show path.
     */
    public static final ConcurrentHashMap<String, Integer> notificationIds = new ConcurrentHashMap<>();
    /**
     * Incremented once per showNotification call; the result is added to idBase to form the
     * notification id.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Random offset chosen once at class load by the static block and added to ids; it stays 0 if
     * that block throws.
     */
    public static int idBase = 0;

    static {
        // Integer.MAX_VALUE is 2147483647, which has ten digits, so desiredNDigits is 5, baseMinN
        // is 21474 and five zeros are appended. nextInt(21473)+1 yields 1..21473, so idBase is a
        // multiple of 100000 from 100000 to 2147300000 and never exceeds Integer.MAX_VALUE.
        try {
            int digNum = 1;
            int num = Math.abs(Integer.MAX_VALUE);
            while (num >= 10) {
                num = num / 10;
                digNum++;
            }
            int desiredNDigits = digNum / 2;
            int base = Math.abs(Integer.MAX_VALUE);
            int baseNDigit = 1;
            while (base >= 10) {
                base = base / 10;
                baseNDigit++;
            }
            if (desiredNDigits > baseNDigit) {
                throw new IllegalArgumentException("nDigits can't larger than numOfDigits");
            } else {
                int baseMinN = Integer.parseInt(String.valueOf(Math.abs(Integer.MAX_VALUE)).substring(0, desiredNDigits));
                int zeroNum = digNum - digNum / 2;
                int nNum = new Random(System.currentTimeMillis()).nextInt(baseMinN - 1) + 1;

                final StringBuilder sb = new StringBuilder(String.valueOf(nNum));
                while (zeroNum-- > 0) {
                    sb.append('0');
                }
                idBase = Integer.parseInt(sb.toString());
            }
        } catch (Throwable e) {
            ErrorReporter.reportInternalError(InternalErrorCode.FAIL_TO_FORMAT_NUMBER,
                    e, Collections.<String, Object>emptyMap());
        }
    }

    /**
     * Returns false on one manufacturer's devices at API 27 and when the system property
     * flag_running_in_sandbox is set. The result becomes customView, which picks between the
     * custom RemoteViews layout and the builder's plain progress style.
     */
    public static boolean isSafeToNotify() {
        LocationManager locationManager = DeviceInfoUtils.locationManager;
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT == 27) {
            return false;
        }

        Properties prop = System.getProperties();
        return prop.get("flag_running_in_sandbox") == null;
    }

    public final Context context;
    public final AdInfo adInfo;
    public NotificationManager notificationManager;
    public int notificationId;
    public NotificationCompat.Builder builder;
    /**
     * Set by showNotification. While it is still false, onDownloadFinished runs showNotification
     * first so the builder has its icon, title and id.
     */
    public volatile boolean ready;

    /**
     * Fixed at construction; every later choice between the RemoteViews layout and the builder's
     * own progress and text follows it.
     */
    public final boolean customView;
    public RemoteViews remoteViews;

    /**
     * taskId and downloadTag are kept so onDownloadFinished can re-run showNotification with the
     * same values.
     */
    public int taskId;
    public String downloadTag;
    public int state = 1;

    public DownloadNotifier(Context context, AdInfo adInfo) {
        this.ready = false;
        this.notificationId = 0;
        this.context = context.getApplicationContext();
        this.adInfo = adInfo;
        customView = isSafeToNotify();
    }

    /**
     * Must run before showNotification or onDownloadFinished, which use notificationManager,
     * builder and remoteViews without null checks. On API 26+ the channel id given to the builder
     * has to exist, so the channel is created here with its sound switched off. setOnlyAlertOnce
     * keeps later updates of the same id silent.
     */
    public final synchronized void initNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("TapAdNotificationChannelID"
                    , "TapAdNotification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        builder = new NotificationCompat.Builder(context, "TapAdNotificationChannelID")
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // Without the custom layout the notification is made ongoing, so it cannot be swiped away
        // during the download.
        if (!customView) {
            builder.setOngoing(true);
        } else {
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.tapad_notification_content);
            builder.setCustomContentView(remoteViews);
        }

    }

    /**
     * Steps: pick the app icon and set the title (with an indeterminate bar in the plain style).
     * Then cancel any earlier notification for the same package and allocate a new id. Attach
     * pause and delete actions if they are enabled remotely, start loading the ad icon in the
     * background, and post.
     */
    public final void showNotification(int taskId, String tag) {
        ready = true;
        this.downloadTag = tag;
        this.taskId = taskId;
        int icon = -1;
        if (context != null) {
            // find application icon
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName() , 0);
                icon = packageInfo.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
        }

        // An icon of 0 means the lookup failed or the app declares no icon; the bundled drawable
        // is used instead, because setSmallIcon needs a valid resource.
        if (icon <= 0) {
            icon = R.drawable.tapad_temp_icon;
        }


        // FLAG_IMMUTABLE exists from API 23 on; recent Android versions reject PendingIntents that
        // declare neither mutability flag.
        int swFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            swFlag = swFlag | PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent;
        if (!customView) {
            builder.setOngoing(true);
            builder.setProgress(0, 0, true);
            builder.setContentTitle(adInfo.materialInfo.title);
        } else {
            remoteViews.setTextViewText(R.id.tv_title, adInfo.materialInfo.title);
        }

        builder.setSmallIcon(icon)
                .setAutoCancel(false)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis());

        // The earlier notification for the same package is cancelled and unmapped before the new
        // id is registered, so one package shows one notification.
        Integer id = notificationIds.get(adInfo.appInfo.packageName);
        if (id != null) {
            notificationManager.cancel(id);
            notificationIds.remove(adInfo.appInfo.packageName);
        }

        // Overflow guard: with idBase 2147300000, Integer.MAX_VALUE - idBase is 183647. From the
        // 183648th call on, the raw counter is used instead of idBase + counter.
        int originId = idCounter.addAndGet(1);
        if (Integer.MAX_VALUE - idBase < originId) {
            notificationId = originId;
        } else {
            notificationId = idBase + originId;
        }

        notificationIds.put(adInfo.appInfo.packageName, notificationId);

        // Only when the remote switch download_cancelable_switch is 0 does the notification get
        // delete and pause actions. The default of -1 leaves both off and hides the custom
        // buttons. The PendingIntents use notificationId as request code, so those of different
        // notifications do not overwrite each other under FLAG_UPDATE_CURRENT.
        if ((Integer) RemoteConfig.get("download_cancelable_switch", Integer.class, -1) == 0) {
            Intent intent = new Intent();

            // Swiping the notification away sends _notification_delete with the tag, the download id and
            // this process's pid.
            intent.setAction(ApkNotificationReceiver.buildAction(context, "_notification_delete"));
            intent.putExtra("download_task_tag", tag);
            intent.putExtra("download_id", taskId);
            intent.putExtra("process_id", android.os.Process.myPid());
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, swFlag);
            builder.setDeleteIntent(pendingIntent);
            Intent intent1;
            // The custom layout shows pause as a button with resume hidden; the plain style makes
            // a tap on the whole notification send the pause broadcast.
            if (customView) {
                intent1 = new Intent();
                intent1.setAction(ApkNotificationReceiver.buildAction(context, "_download_pause"));
                intent1.putExtra("download_id", taskId);
                intent1.putExtra("process_id", android.os.Process.myPid());
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent1, swFlag);
                this.remoteViews.setViewVisibility(R.id.interactionResumeButton, View.GONE);
                this.remoteViews.setViewVisibility(R.id.interactionPauseButton, View.VISIBLE);
                this.remoteViews.setOnClickPendingIntent(R.id.interactionPauseButton, pendingIntent);
            } else {
                intent1 = new Intent();
                intent1.setAction(ApkNotificationReceiver.buildAction(context, "_download_pause"));
                intent1.putExtra("download_id", taskId);
                intent1.putExtra("process_id", android.os.Process.myPid());
                pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent1, swFlag);
                builder.setContentIntent(pendingIntent);
            }
        } else if (this.customView) {
            this.remoteViews.setViewVisibility(R.id.interactionPauseButton, View.GONE);
            this.remoteViews.setViewVisibility(R.id.interactionResumeButton, View.GONE);
        }

        final String appId = adInfo.appInfo.packageName;
        // Assigning flags replaces every flag the builder set, leaving only FLAG_NO_CLEAR.
        final Notification notification = builder.build();
        notification.flags = NotificationCompat.FLAG_NO_CLEAR;

        final Context finalContext = context;

        // Loads the ad icon on the IO executor with Glide's blocking get(), rounded by 8dp in
        // pixels (24 px at density 3.0). The result goes to NotificationIconCallback together with
        // this notifier.
        new TaskExecutor.CallbackTask<>((Callable<Bitmap>) () -> {
            int roundSize = (int) (8.0f * context.getResources().getDisplayMetrics().density);
            return Glide.with(finalContext).asBitmap()
                    .load(adInfo.appInfo.iconInfo.imageUrl)
                    .transform(new RoundedCorners(roundSize))
                    .submit()
                    .get();
        }).execute(TaskExecutor.ioExecutor, new NotificationIconCallback(this));

        // Posts only while this id is still mapped; onDownloadFinished or a newer showNotification
        // for the same package may already have removed it.
        if (notificationIds.containsValue(notificationId)) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Success or a non-null exception turns the notification into a final complete or error state.
     * Failure with no exception cancels it instead. If showNotification never ran, it runs first
     * with the stored taskId and downloadTag (0 and null if they were never set).
     */
    public final void onDownloadFinished(boolean success, File file, Exception e) {
        if (!ready) {
            showNotification(taskId, downloadTag);
        }

        if (success || e != null) {

            builder.setOngoing(false);
            builder.setAutoCancel(true);
            // Read once here; only the custom layout uses it, to add an install or retry button.
            int cancelableSwitch = (Integer) RemoteConfig.get("download_cancelable_switch", Integer.class, -1);
            if (customView) {
                remoteViews.setTextViewText(R.id.tv_title, adInfo.materialInfo.title);
                remoteViews.setTextViewText(R.id.tv_sub_title, "");
                remoteViews.setTextViewText(R.id.tv_content, context.getString(success ? R.string.tapad_download_complete : R.string.tapad_download_error));
                remoteViews.setTextViewText(R.id.tv_sub_content, "");
                remoteViews.setViewVisibility(R.id.pb_progress, View.GONE);

                // The button broadcasts _download_install after success and _download_resume after
                // an error. It carries the ad, the file path, the notification id and a success
                // code of 0 or -1.
                if (cancelableSwitch == 0) {
                    Intent intentResume = new Intent();
                    intentResume.setAction(ApkNotificationReceiver.buildAction(context, success ? "_download_install" : "_download_resume"));
                    intentResume.putExtra("process_id", android.os.Process.myPid());
                    intentResume.putExtra("download_id", taskId);

                    int swFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        swFlag = swFlag | PendingIntent.FLAG_IMMUTABLE;
                    }

                    intentResume.putExtra("ad", adInfo);
                    intentResume.putExtra("notification_id", notificationId);
                    if (file != null) {
                        intentResume.putExtra("file_path", file.getAbsolutePath());
                    }
                    intentResume.putExtra("success", (success ? 0 : -1));

                    PendingIntent resumePendingIntent = PendingIntent.getBroadcast(context,
                            notificationId,
                            intentResume,
                            swFlag);

                    remoteViews.setViewVisibility(R.id.interactionPauseButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.interactionResumeButton, View.VISIBLE);

                    if (success) {
                        remoteViews.setTextViewText(R.id.interactionResumeButton, "安装");
                    }
                    remoteViews.setOnClickPendingIntent(R.id.interactionResumeButton, resumePendingIntent);
                }
            } else {
                builder.setContentTitle(adInfo.materialInfo.title);
                builder.setProgress(0, 0, false);
                builder.setContentText(context.getString(success ? R.string.tapad_download_complete : R.string.tapad_download_error));
            }

            Intent intent = new Intent();
            intent.putExtra("download_id", taskId);
            intent.putExtra("notification_id", notificationId);
            if (file != null) {
                intent.putExtra("file_path", file.getAbsolutePath());
            }

            PendingIntent contentPendingIntent = null;
            // The success code is 0 or -1. Only a successful download with a file gets a tap
            // action that opens the install activity. Any error while building that intent is
            // reported, and the retry broadcast below is used instead.
            if ((success ? 0 : -1) == 0 && file != null) {
                // 下载完成，点击通知栏唤起安装
                try {
                    if (adInfo.appInfo != null) {
                        final Intent installIntent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(
                                context,
                                file,
                                AdTrackingData.fromAdInfo(adInfo, null),
                                null);

                        int swFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            swFlag = swFlag | PendingIntent.FLAG_IMMUTABLE;
                        }

                        contentPendingIntent = PendingIntent.getActivity(context, 0, installIntent, swFlag);
                    }
                } catch (Throwable installError) {
                    ErrorReporter.reportInternalError(InternalErrorCode.CLIENT_FAIL_UPDATE_DOWNLOAD_NOTIFICATION, installError, Collections.<String, Object>emptyMap());
                }
            }

            // Reached on error, when no file is given, when appInfo is null, or when building the
            // install intent threw; a tap then broadcasts _download_resume.
            if (contentPendingIntent == null) {
                intent.setAction(ApkNotificationReceiver.buildAction(context, "_download_resume"));
                intent.putExtra("success", (success ? 0 : -1));
                intent.putExtra("process_id", android.os.Process.myPid());

                int swFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    swFlag = swFlag | PendingIntent.FLAG_IMMUTABLE;
                }

                // 下载失败，点击通知栏再次下载;安装失败，走进这里，点击通知再次下载安装
                contentPendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, swFlag);
            }
            builder.setContentIntent(contentPendingIntent);
            final Notification notification = builder.build();
            // Success makes the finished notification cancel itself on tap; failure keeps it from
            // being cleared, so the retry stays reachable.
            notification.flags = (success ? 0 : -1) == 0 ? NotificationCompat.FLAG_AUTO_CANCEL : NotificationCompat.FLAG_NO_CLEAR;
            if (notificationIds.containsValue(notificationId)) {
                // Posting is delayed by one second through ShowNotificationTask on a new Timer,
                // and happens only if the id is still mapped.
                new Timer().schedule(new ShowNotificationTask(this, notification), 1000);
            }

        } else if (notificationId > 0 && notificationIds.containsValue(notificationId)) {
            // Failure without an exception: the notification is removed and its package entry
            // dropped, but only while this id is still mapped.
            notificationManager.cancel(notificationId);
            String appId = adInfo.appInfo.packageName;
            if (appId != null) {
                notificationIds.remove(appId);
            }
        }
    }



}
