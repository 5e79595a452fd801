/*
 * Downloads an update APK through the system DownloadManager, tracks its progress and completion,
 * and installs the file once it is finished. The constructor reloads the download id stored with
 * DBUtil and, when the stored url and version match the new ones, reports that download's current
 * progress. A content observer on the downloads provider and an ACTION_DOWNLOAD_COMPLETE receiver
 * both feed state changes into callbackByStatus or the install path. Those changes reach the
 * DownloadListener on the main thread. down() either installs a finished file or enqueues a new
 * request through realDown, whose id, url, file name and version are persisted so a later instance
 * can pick them up.
 */
package com.lanrato.h5gamessdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.DBUtil;
import com.branefen.baselibs.utils.Logger;
import com.galrotor.component.sqfileprovider.SQFileProvider;

import java.io.File;

/**
 * 下载器
 */
public class Downloader {


    /**
     * Registered with notifyForDescendants true, so a change to any download row under this URI
     * triggers DownloadChangeObserver.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private Context context;
    private DownloadManager downloadmanager = null;
    /**
     * DBUtil store name and keys describing the last enqueued download; the constructor compares
     * the stored url and version with the new ones before reusing the stored id.
     */
    private String DB_DOWNLOAD = "sdk_sq_db_download";
    private String KEY_DOWNLOAD_ID = "sdk_sq_key_downloadId";
    private String KEY_DOWNLOAD_URL = "sdk_sq_key_download_url";
    private String KEY_DOWNLOAD_NAME = "sdk_sq_key_download_name";
    private String KEY_DOWNLOAD_VERSION = "sdk_sq_key_download_version";
    private int downloadType = 1;
    private String downloadUrl;
    private String downloadVersion;
    /**
     * 0 means no known download: updateView returns early for ids <= 0 and the completion receiver
     * ignores ids <= 0.
     */
    private long downloadId = 0;
    private boolean isDownloading = false;
    private boolean isComplete = false;
    /**
     * Replaced by realDown with a timestamped name, and by down() and installApk with the name
     * stored under KEY_DOWNLOAD_NAME.
     */
    private String download_file_name = "sdk_sq_update_temp.apk";

    public Downloader(Context context, String url, String version) {
        this.context = context;
        this.downloadUrl = url;
        this.downloadVersion = version;
        downloadmanager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.downloadManagerPro = new DownloadManagerPro(downloadmanager);
        // Bound to the main looper, so listener callbacks and toasts run on the UI thread
        // whichever thread delivers the observer's onChange.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message args are ints; they are widened to long here and compared with the long
                // fields in callbackByStatus.
                long o_downloadSize = msg.arg1;
                long o_totalSize = msg.arg2;
                int o_status = (int) msg.obj;
                Logger.d("downloadSize:" + o_downloadSize + ",totalSize:" + o_totalSize + ",status:" + o_status);
                callbackByStatus(o_status, o_downloadSize, o_totalSize);
            }
        };

        // 初始化数据
        downloadId = DBUtil.getLong(context, DB_DOWNLOAD, KEY_DOWNLOAD_ID);
        // 如果下载地址和版本一样
        if (isSameDownloadUrl(url) && isSameUpdateVersion(version)) {
            // 初始化进度
            updateView();
        }
        // Registering at construction lets a download started by an earlier instance report
        // progress before down() is called.
        registerObserver();
    }

    /**
     * Starts at 1, the value callbackByStatus treats as still waiting when status 0 arrives;
     * installApk resets it to 1 before retrying.
     */
    private int downloadStatus = 1;

    private DownloadManagerPro downloadManagerPro;
    private long downloadSize;
    private long totalSize;
    private Handler handler;


    /**
     * 按下载状态回调监听器，状态为0时视为更新文件已被删除
     */
    private void callbackByStatus(int status, long downloadSize, long totalSize) {
        // Status 0 while still at 1 or already FAILED is dropped; otherwise one toast is shown and
        // it becomes FAILED. For example, RUNNING then 0 shows the toast and stores FAILED, so the
        // next 0 returns silently.
        if (status == 0) {
            // 如果之前是等待中
            if (downloadStatus == 1) {
                return;
            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                // 如果上次异常，则没必要在异常
                return;
            }
            CommonUtils.showToast(context, "更新文件已被删除。");
            status = DownloadManager.STATUS_FAILED;
        }
        // Stored before the switch so down() sees the latest state, including RUNNING updates that
        // return early below.
        downloadStatus = status;
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                Log.v("downloader", "STATUS_FAILED");
                // Removing the entry and clearing isDownloading lets the next realDown pass its
                // guard and enqueue a fresh request.
                downloadmanager.remove(downloadId);
                isComplete = false;
                isDownloading = false;
                downloadListener.onError();
                break;
            case DownloadManager.STATUS_PAUSED:
                Log.v("downloader", "STATUS_PAUSED");
                downloadListener.onPause();
                break;
            case DownloadManager.STATUS_PENDING:
                Log.v("downloader", "STATUS_PENDING");
                break;
            case DownloadManager.STATUS_RUNNING:
                Log.v("downloader", "STATUS_RUNNING");
                // The observer fires on any change to the provider, so repeated RUNNING reports
                // with the same byte count are dropped; two reports of 1000 bytes give one
                // onUpdate.
                if (this.downloadSize == downloadSize) {
                    return;
                }
                this.downloadSize = downloadSize;
                this.totalSize = totalSize;
                downloadListener.onUpdate(downloadSize, totalSize);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                Log.v("downloader", "下载完成");
                isComplete = true;
                isDownloading = false;
                downloadListener.onComplete();
                break;
            default:
                break;
        }
    }


    /**
     * Completion broadcasts for other download ids are ignored; only the id enqueued or restored
     * by this instance is handled.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long _downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.e("downloader", "下载完成：" + _downloadId + ",action:" + intent.getAction());
            if (_downloadId > 0 && _downloadId == downloadId) {
                // The status is queried again because the broadcast carries only the id, and
                // success and failure are handled differently.
                int downloadStatus = downloadManagerPro.getStatusById(_downloadId);
                if (downloadListener != null) {
                    boolean isComplete = (downloadStatus == DownloadManager.STATUS_SUCCESSFUL);
                    if (isComplete) {
                        Downloader.this.downloadStatus = downloadStatus;
                        downloadListener.onComplete();
                        installApk();
                    } else {
                        // On failure the state is set to something other than SUCCESSFUL, so the
                        // next down() takes the download branch instead of trying to install.
                        Downloader.this.downloadStatus = DownloadManager.STATUS_PENDING;
                        downloadListener.onError();
                    }
                    Downloader.this.isComplete = isComplete;
                    isDownloading = false;
                }
                // 本次下载已结束，注销监听；再次下载时 down() 重新注册
                unregisterObserver();

            }
        }
    };

    /**
     * 开始下载，已下载完成时直接安装
     */
    public void down() {
        Logger.i("call down(), downloadStatus:" + downloadStatus + ", isComplete:" + isComplete);

        // Installing needs both the SUCCESSFUL status and isComplete; SUCCESSFUL with isComplete
        // false neither installs nor downloads and only re-registers.
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
            if (isComplete) {
                // 如果已下载完成，则直接安装
                download_file_name = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME);
                Logger.i("download file:" + download_file_name);
                installApk();
                return;
            }
        } else {
            if (NetworkUtils.getNetWorkType(context) != 1) { // 非WIFI提示
                // On mobile data realDown runs only after the user confirms; cancelling just
                // dismisses, and the registration below still happens.
                new SQAlertDialog(context)
                        .setTitle("温馨提示")
                        .setMessage("当前处于2G/3G/4G网络，下载将耗费流量\n是否继续下载？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                realDown();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                realDown();
            }
        }

        // The completion receiver unregisters after each finished download, so this re-arms both
        // listeners; the flag makes repeat calls harmless.
        registerObserver();
    }

    private void realDown() {
        // Prevents a second enqueue while one request is active; the flag is cleared on failure or
        // completion.
        if (isDownloading) {
            CommonUtils.showToast(context, "下载更新中，请耐心等待。");
            return;
        }
        DownloadManager.Request request;
        Uri uri = Uri.parse(this.downloadUrl);
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdir();

        // A new timestamped name per attempt (package_millis.apk) keeps an older file from being
        // overwritten; it is persisted below so installApk can find it later.
        download_file_name = context.getPackageName() + "_" + System.currentTimeMillis() + ".apk";
        Logger.i("开始下载操作:" + download_file_name);

        downloadListener.onStart();
        request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);                   // 设置漫游状态下是否可以下载
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, download_file_name);
        // The id returned by enqueue identifies this download in later queries, broadcasts and
        // removal, and is saved with the url, name and version for the next instance.
        this.downloadId = downloadmanager.enqueue(request);
        //保存downloadId和apk的url
        DBUtil.setLong(context, DB_DOWNLOAD, KEY_DOWNLOAD_ID, downloadId);
        DBUtil.setString(context, DB_DOWNLOAD, KEY_DOWNLOAD_URL, downloadUrl);
        DBUtil.setString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME, download_file_name);
        DBUtil.setString(context, DB_DOWNLOAD, KEY_DOWNLOAD_VERSION, downloadVersion);
        this.isDownloading = true;
    }

    private boolean isObserverRegistered = false;

    /**
     * 只注册一次，重复注册会让每次广播和变化回调两次
     */
    private void registerObserver() {
        if (isObserverRegistered) {
            return;
        }
        isObserverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, and unregisterObserver uses the same context, so
        // the two calls must stay paired.
        context.getApplicationContext().registerReceiver(downloadCompleteReceiver, filter);
        if (null == downloadObserver) {
            // Created with a null handler; its onChange only queries the status and posts to the
            // main-thread handler, so no UI work happens here.
            downloadObserver = new DownloadChangeObserver(null);
        }
        context.getContentResolver().registerContentObserver(Downloader.CONTENT_URI, true, downloadObserver);
    }

    private void unregisterObserver() {
        // The flag is cleared first so the next registerObserver call registers both listeners
        // again.
        isObserverRegistered = false;
        context.getApplicationContext().unregisterReceiver(downloadCompleteReceiver);
        context.getContentResolver().unregisterContentObserver(downloadObserver);
    }

    class DownloadChangeObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }
    }

    /**
     * Queries bytes and status for the current id and hands them to the main handler; called at
     * construction and on each provider change.
     */
    private void updateView() {
        if (downloadId <= 0) {
            return;
        }
        // 通过downloadManagerPro中的方法获取到下载的下载状态
        int[] bytesAndStatusId = downloadManagerPro.getBytesAndStatus(this.downloadId);
        // 发送消息
        Handler handler = this.handler;
        // arg1 carries downloaded bytes, arg2 total bytes and obj the status, matching the order
        // handleMessage reads them.
        handler.sendMessage(handler.obtainMessage(0, bytesAndStatusId[0], bytesAndStatusId[1], Integer.valueOf(bytesAndStatusId[2])));
    }

    private DownloadChangeObserver downloadObserver;
    private DownloadListener downloadListener;

    /**
     * callbackByStatus and realDown call the listener without a null check, so it has to be set
     * before down() and before the first posted progress message is handled.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * 检测是否同一个版本
     */
    private boolean isSameUpdateVersion(String newV) {
        String lastUrl = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_VERSION);
        // An exact string comparison, so any difference in the version string counts as a new
        // version and stored progress is not reported.
        boolean isSame = lastUrl.equals(newV);
        Logger.i("[downloader] isSameUpdateVersion:" + isSame + "\n" + " ,lastUrl:" + lastUrl + "\n ,newUrl:" + newV);
        return isSame;
    }

    /**
     * 检测是否同一个下载地址
     */
    private boolean isSameDownloadUrl(String newUrl) {
        String lastUrl = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_URL);
        boolean isSame = lastUrl.equals(newUrl);
        Logger.i("[downloader] isSameDownloadUrl:" + isSame + "\n" + " ,lastUrl:" + lastUrl + "\n ,newUrl:" + newUrl);
        return isSame;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadVersion(String downloadVersion) {
        this.downloadVersion = downloadVersion;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * 安装APK
     */
    private void installApk() {
        Log.i("downloader", "start installApk");
        download_file_name = DBUtil.getString(context, DB_DOWNLOAD, KEY_DOWNLOAD_NAME);
        // Rebuilt from the stored name under the app's external downloads directory, the same
        // place setDestinationInExternalFilesDir wrote it.
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + download_file_name;
        File file = new File(filePath);
        Logger.i("[downloader] installApk filePath:" + file.getAbsolutePath());
        if (file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = SQFileProvider.getAuthority(context);
                    Uri downloadedApkUri = SQFileProvider.getUriForFile(context, authority, file);
                    intent.setDataAndType(downloadedApkUri, "application/vnd.android.package-archive");

                } else {
                    Uri uri = Uri.fromFile(file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                }
                // FLAG_ACTIVITY_NEW_TASK lets this start even when the context is not an activity.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure to launch the installer leaves the file in place and shows a toast
                // instead of retrying.
                CommonUtils.showToast(context, "更新已完成，请打开下载器安装最新游戏包。");
            }
        } else {
            Log.e("downloader", "file not exit ! download retry! ");
            CommonUtils.showToast(context, "文件不存在，将重新下载。");
            // Resetting both flags makes down() skip its install branch and start a new download
            // instead of calling installApk again in a loop.
            downloadStatus = 1;
            isComplete = false;
            down();
        }

    }
}
