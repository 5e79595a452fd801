/*
 * Checks the dialogs the SDK opens from its init config. Before init, beforeSdkInit chooses keys
 * by the running test's name and posts them to the test backend's config endpoint. After every
 * test, resetConfig writes empty or zero values back, so a later test's init sees none of them.
 * Each test then finds the dialog that init or login opened, taps through it, and checks what it
 * shows and whether the login goes on.
 */
package com.lanrato.h5gamessdk.view;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.baselibs.utils.DBUtil;
import com.lanrato.h5gamessdk.H5SdkRule;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.ScreenTestBase;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.lanrato.h5gamessdk.H5SdkRule.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the init config opens: splash, notice, update. */
@RunWith(RobolectricTestRunner.class)
public class InitDialogsTest extends ScreenTestBase {
    /**
     * TestName gives beforeSdkInit the running method's name, which is how it knows which config
     * to write.
     */
    @Rule
    public TestName test = new TestName();

    private static void config(String key, String value) {
        Map<String, String> config = new HashMap<>();
        config.put(key, value);
        try {
            H5SdkRule.call("https://game-api.example/test/config", config);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs before the SDK's init, so the config is already on the server when init fetches it.
     */
    @Override
    protected void beforeSdkInit() {
        switch (test.getMethodName()) {
            case "splashClosesItself":
                config("splash_msg", "适龄提示：本游戏适合12岁以上的玩家进入");
                break;
            case "cdkeyIsRefusedAndTheAccountSwitches":
                config("cdkey_open", "1");
                break;
            case "noticeHoldsTheLoginUntilClosed":
                // A fresh id from the nanosecond clock on every run, so no run reuses an earlier
                // run's notice id.
                config("notice_id", "n" + System.nanoTime());
                config("notice_msg", "今晚22:00停服维护");
                break;
            // Every other test, here only the update test, gets the update version and URL plus a
            // connected Wi-Fi network as the active network.
            default:
                config("update_version_code", "999");
                config("update_url", "https://img.example/game.apk");
                ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
                break;
        }
    }

    /**
     * Runs after every test whatever it set; notice_id is left as it was, since a new one is
     * written each time it is needed.
     */
    @After
    public void resetConfig() {
        config("splash_msg", "");
        config("notice_msg", "");
        config("update_version_code", "0");
        config("cdkey_open", "0");
    }

    /** The server wants an activation code for this game: every code is refused, the switch logs out. */
    @Test
    public void cdkeyIsRefusedAndTheAccountSwitches() {
        // The activation code is asked for after login but before the login result reaches the
        // game, as the empty loginResults below shows.
        loginWithNewAccount();
        waitFor(() -> showing(CdkeyDialog.class) != null);
        CdkeyDialog cdkey = showing(CdkeyDialog.class);
        View view = cdkey.getWindow().getDecorView();
        type(view, "cdkey_content", "abcd1234");
        tap(view, "confirm");
        // The server refuses the code with a toast; the dialog stays open and no login result is
        // delivered.
        waitFor(() -> "激活码无效".equals(toast()));
        assertTrue(cdkey.isShowing());
        assertTrue(loginResults.isEmpty());

        // Switching account closes the dialog and leaves the user logged out.
        tap(view, "change_account");
        assertFalse(cdkey.isShowing());
        assertFalse(com.lanrato.h5gamessdk.model.UserInformation.getInstance().isLogin());
    }

    @Test
    public void splashClosesItself() {
        SQSplashView splash = showing(SQSplashView.class);
        View view = splash.getWindow().getDecorView();
        // The splash shows the health notice and the configured message followed by a newline,
        // then closes itself within 2100 ms of looper time.
        assertTrue(text(view, "sq_h5_sdk_splash_notices").startsWith("健康游戏公告"));
        assertEquals("适龄提示：本游戏适合12岁以上的玩家进入\n", text(view, "sq_h5_sdk_splash_msgs"));
        idle(2100);
        assertFalse(splash.isShowing());
    }

    @Test
    public void noticeHoldsTheLoginUntilClosed() {
        SQNoticeDialog notice = showing(SQNoticeDialog.class);
        View view = notice.getWindow().getDecorView();
        assertEquals("今晚22:00停服维护", text(view, "text_dialog_msg"));
        // While the notice shows, a login call starts no activity; the login is held until the
        // notice is closed.
        SQGamesSDK.getInstance().sqSDKLogin(game, loginCallback);
        assertNull(shadowOf(game).getNextStartedActivity());

        ((ViewGroup) find(view, "toolbar")).getChildAt(3).performClick();
        // After a short idle the held login goes on and starts SDKLoginActivity.
        idle(100);
        assertFalse(notice.isShowing());
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The player updates now: the download panel shows until the package is there, then the install button. */
    @Test
    public void updateWithDownloadProgress() throws Exception {
        SQUpdateDialog update = showing(SQUpdateDialog.class);
        View view = update.getWindow().getDecorView();
        // Before the tap the dialog shows its first page and the don't-remind-again box.
        assertTrue(find(view, "sq_sdk_update_view_init").isShown());
        assertTrue(find(view, "sq_sdk_dialog_dont_remind_again").isShown());
        // the system's download ids start at 1 (Robolectric's at 0): one earlier download
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://img.example/earlier.apk")));
        tap(view, "btn_ok");
        assertTrue(find(view, "sq_sdk_update_progress_frame").isShown());
        assertTrue(find(view, "sq_sdk_update_view_downloading").isShown());

        // The SDK keeps the DownloadManager id and file name in its own stored values. The test
        // reads them back, marks that request successful, and creates the file in the app's
        // external downloads folder, where the SDK looks for it.
        long id = DBUtil.getLong(game, "sdk_sq_db_download", "sdk_sq_key_downloadId");
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        String name = DBUtil.getString(game, "sdk_sq_db_download", "sdk_sq_key_download_name");
        File apk = new File(game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The completion broadcast carrying that id makes the dialog switch to its finished page,
        // with the install button.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(100);
        assertTrue(find(view, "sq_sdk_update_view_download_finish").isShown());

        assertTrue(find(view, "sq_sdk_update_btn_finish").isShown());

        // an optional update: its close lets the login go on
        ((ViewGroup) find(view, "toolbar")).getChildAt(3).performClick();
        assertFalse(update.isShowing());
    }
}
