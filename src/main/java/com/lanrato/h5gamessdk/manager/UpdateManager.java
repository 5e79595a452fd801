/*
 * Routes every update-dialog call to one lazily created UpdateChannel. The channel class is named
 * by a manifest meta-data key; when the key is missing or loading fails, DefaultUpdateChannel is
 * used. checkUpdateState either answers its callback at once or parks it in a static field, and
 * notifyCancelUpdate later runs and clears it. The other public methods call ensureUpdateChannel
 * first, so they never see a null channel.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanrato.h5gamessdk.model.UpdateConfig;
import com.lanrato.h5gamessdk.module.UpdateChannel;
import com.lanrato.h5gamessdk.module.def.DefaultUpdateChannel;
import com.branefen.baselibs.utils.Logger;

/**
 * 应用更新模块管理类
 */
public class UpdateManager {

    private static final String TAG = UpdateManager.class.getSimpleName();

    /**
     * Manifest meta-data key whose string value must be the fully qualified name of an
     * UpdateChannel implementation.
     */
    private static final String KEY_UPDATE_CHANNEL = "sq_update_channel";

    /**
     * Created once by ensureUpdateChannel, then shared by all the static methods for the life of
     * the process.
     */
    private static UpdateChannel updateChannel;

    /**
     * Holds at most one pending callback. A second checkUpdateState while the dialog is showing
     * replaces the first, and the first then never runs.
     */
    private static OnUpdateStateCallback updateStateCallback;

    private static void ensureUpdateChannel() {
        if (updateChannel != null) {
            return;
        }
        try {
            Context context = SDKAppManager.getInstance().getContext();
            // If the app declares no meta-data, ApplicationInfo.metaData is null and the getString
            // below throws. The catch absorbs that, so the default channel is chosen.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channelName = applicationInfo.metaData.getString(KEY_UPDATE_CHANNEL);
            if (channelName != null) {
                // The named class needs a public no-arg constructor and must implement
                // UpdateChannel. A lookup, instantiation or cast failure lands in the catch.
                Class moduleClass = Class.forName(channelName);
                updateChannel = (UpdateChannel) moduleClass.newInstance();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Reached on a missing key or on any failure above, which guarantees a non-null channel
        // afterwards.
        if (updateChannel == null) {
            updateChannel = new DefaultUpdateChannel();
        }
    }

    public static boolean isUpdateDialogShowed() {
        ensureUpdateChannel();
        return updateChannel.isUpdateDialogShowed();
    }

    /**
     * If a dialog is showing, the callback is stored for notifyCancelUpdate. Otherwise it runs
     * immediately on the caller's thread.
     */
    public static void checkUpdateState(OnUpdateStateCallback stateCallback) {
        if (isUpdateDialogShowed()) {
            Logger.e("当前处于更新状态");
            updateStateCallback = stateCallback;
        } else {
            stateCallback.onNoUpdateOrUpdateCancel();
        }
    }

    public static void showUpdateDialog(Context context, String updateId, String message,
                                        String url, String updateVersion, int downloadWay,
                                        int updateType, int updateMethod) {
        ensureUpdateChannel();
        // The arguments are copied unchanged into a fresh config, so the chosen channel alone
        // decides how the download way, type and method values are read.
        UpdateConfig myUpdateConfig = new UpdateConfig();
        myUpdateConfig.setUpdateId(updateId);
        myUpdateConfig.setUpdateUrl(url);
        myUpdateConfig.setUpdateMsg(message);
        myUpdateConfig.setUpdateVersion(updateVersion);
        myUpdateConfig.setDownloadWay(downloadWay);
        myUpdateConfig.setUpdateType(updateType);
        myUpdateConfig.setUpdateMethod(updateMethod);

        updateChannel.showUpdateDialog(context, myUpdateConfig);
        Logger.printDebugLog(TAG, "message: " + message + ", url:" + url);
    }

    public static boolean isDontRemindAgain(Context context, String updateId) {
        ensureUpdateChannel();
        return updateChannel.isDontRemindAgain(context, updateId);
    }

    public static void setDontRemindAgain(Context context, String updateId) {
        ensureUpdateChannel();
        updateChannel.setDontRemindAgain(context, updateId);
    }

    /**
     * Does nothing if no callback was stored. The stored callback is cleared before it runs, so
     * it is invoked at most once.
     */
    public static void notifyCancelUpdate() {
        Logger.i("通知取消更新");
        if (updateStateCallback != null) {
            OnUpdateStateCallback callback = updateStateCallback;
            updateStateCallback = null;
            callback.onNoUpdateOrUpdateCancel();
        }
    }

    public interface OnUpdateStateCallback {
        void onNoUpdateOrUpdateCancel();
    }

}
