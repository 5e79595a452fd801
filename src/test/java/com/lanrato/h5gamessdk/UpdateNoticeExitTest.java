/*
 * Robolectric tests of what follows the SDK's init config. A notice dialog and an update dialog
 * keep a login request from opening the login page until both are closed. An update APK is fetched
 * through the system DownloadManager and handed to the package installer. An exit answers its
 * callback only after its confirm dialog. Each test starts from sdk.init() of the H5SdkRule and
 * steers the back end by handing a config map to H5SdkRule.call.
 */
package com.lanrato.h5gamessdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.branefen.baselibs.utils.DBUtil;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.download.DownloadListener;
import com.lanrato.h5gamessdk.download.Downloader;
import com.lanrato.h5gamessdk.manager.NoticeManager;
import com.lanrato.h5gamessdk.manager.UpdateManager;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.lanrato.h5gamessdk.view.SQNoticeDialog;
import com.lanrato.h5gamessdk.view.SQUpdateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanrato.h5gamessdk.H5SdkRule.call;
import static com.lanrato.h5gamessdk.H5SdkRule.idle;
import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static com.lanrato.h5gamessdk.H5SdkRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The init config's notice and update hold the login; the update downloads and installs; exit confirms. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeExitTest {
    @Rule
    public H5SdkRule sdk = new H5SdkRule();

    /**
     * Sets the config the back end hands out: a notice text, and an update version code with its
     * APK URL. The notice_id takes the current nanoTime, so each call carries a notice id not used
     * before.
     */
    private static void config(String noticeMsg, String updateVersion) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put("notice_id", "n" + System.nanoTime());
        config.put("notice_msg", noticeMsg);
        config.put("update_version_code", updateVersion);
        config.put("update_url", "https://img.example/game.apk");
        call("https://game-api.example/test/config", config);
    }

    @Test
    public void noticeAndUpdateHoldTheLoginUntilClosed() throws Exception {
        config("停服维护公告", "999");
        // The finally puts back an empty notice and version "0" even when the wait times out, so a
        // later init finds neither dialog.
        try {
            sdk.init();
            waitFor(() -> UpdateManager.isUpdateDialogShowed() && NoticeManager.isNoticeDialogShowed());
        } finally {
            config("", "0");
        }
        // The login is asked for while both dialogs show, and no activity may be started: the
        // login is held.
        SQGamesSDK.getInstance().sqSDKLogin(sdk.activity, new H5SdkRule.Result());
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());

        // Closing the update dialog and reporting the cancel still starts nothing, because the
        // notice dialog keeps holding the login.
        showing(SQUpdateDialog.class).dismiss();
        UpdateManager.notifyCancelUpdate();
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());
        showing(SQNoticeDialog.class).close(sdk.activity);
        // Only once the notice is closed too does the held login go on and open SDKLoginActivity.
        Intent next = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), next.getComponent().getClassName());

        // a later update is cancelled and a later notice closed: the login page opens no more
        UpdateManager.notifyCancelUpdate();
        // The later notice gets a fresh id; closing it must not start a second login page.
        NoticeManager.showNoticeDialog(sdk.activity, "n" + System.nanoTime(), "维护结束", false);
        showing(SQNoticeDialog.class).close(sdk.activity);
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());
    }

    @Test
    public void updateDownloadsThenInstalls() throws Exception {
        sdk.init();
        ConnectivityManager cm = (ConnectivityManager) sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Puts the shadow ConnectivityManager on a connected Wi-Fi network before the download
        // starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the system's download ids start at 1 (Robolectric's at 0): one earlier download
        DownloadManager dm = (DownloadManager) sdk.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("https://img.example/earlier.apk")));
        // Each listener call appends its name in order: the first entry must be "start" and the
        // last "complete".
        final List<String> events = new ArrayList<>();
        Downloader downloader = new Downloader(sdk.activity, "https://img.example/game.apk", "999");
        downloader.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onUpdate(long done, long total) {
                events.add("update");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        });
        downloader.down();
        assertEquals("start", events.get(0));

        // the system download finishes: the file is there and DownloadManager says so
        long id = DBUtil.getLong(sdk.activity, "sdk_sq_db_download", "sdk_sq_key_downloadId");
        // The id is the one the Downloader stored in its DBUtil preferences. Marking that shadow
        // request successful makes DownloadManager report the download as done.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        String name = DBUtil.getString(sdk.activity, "sdk_sq_db_download", "sdk_sq_key_download_name");
        // An empty file with the stored name is made in the app's external Downloads directory, so
        // the completion handling finds the APK where it expects it.
        File apk = new File(sdk.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The completion broadcast carries the same id, and idle(100) lets the receiver and the
        // work it posts run.
        sdk.activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(100);
        assertEquals("complete", events.get(events.size() - 1));
        Intent install = shadowOf(sdk.activity).getNextStartedActivity();
        // The started activity is the installer, recognised by the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the end of the download is heard once: one installer
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());
    }

    @Test
    public void exitAnswersAfterTheConfirm() throws Exception {
        sdk.init();
        H5SdkRule.Result exit = new H5SdkRule.Result();
        SQGamesSDK.getInstance().sqSDKExit(sdk.activity, exit);
        // sqSDKExit shows an SQAlertDialog, so the latest dialog is that confirm.
        SQAlertDialog confirm = (SQAlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is found by its resource name, looked up in the app's package at run
        // time.
        confirm.findViewById(sdk.activity.getResources().getIdentifier("positive", "id",
                sdk.activity.getPackageName())).performClick();
        // The click alone gives no answer yet. waitFor then polls until the exit callback has a
        // code, which must be 0.
        assertNull(exit.code);
        waitFor(() -> exit.code != null);
        assertEquals(0, (int) exit.code);
    }
}
