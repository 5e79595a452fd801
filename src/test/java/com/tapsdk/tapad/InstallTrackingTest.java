/*
 * Follows an app-download ad after its APK is on disk:
 * Stub_Install_or_OpenApp_Translucent_Activity handing the file to the installer, the package
 * being added, an install recorded before the process ended and reported at the next start, and
 * the ApkOpenDialogManager dialog that opens the installed app. Each ad built by ad(kind) carries
 * monitor URLs ending in kind_start, kind_done and kind_reminder, and assertHits asks the backend
 * how many requests each kind has received. install registers a package with a launcher activity
 * in Robolectric's package manager, so checks for the package and launches of it find it. setUp
 * starts the backend, sets the application on AppContextHolder and calls AdDownloadTest.restart.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * After an ad's APK is downloaded: the install start, the package appearing, and the offer to
 * open the app.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTrackingTest {
    static final String MONITOR = "https://dl.gamehubimg.example/monitor/";

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        AdDownloadTest.restart();
    }

    /** Waits until the stand-in got the monitor URL of this kind that many times. */
    static void assertHits(String kind, int expected) throws Exception {
        int count = 0;
        // The loop runs up to 100 rounds of 50 ms, idling the main looper each time so queued
        // reports get sent, and stops once the count reaches expected; the count is then asserted
        // equal to expected.
        for (int i = 0; i < 100 && count < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            try (InputStream in = new URL("https://dl.gamehubimg.example/monitor-log?kind=" + kind).openStream()) {
                // The "\\A" delimiter makes the Scanner return the whole response body as one
                // token, which is parsed as JSON for its count field.
                count = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getInt("count");
            }
        }
        assertEquals(expected, count);
    }

    static AdInfo ad(String kind) {
        // Each kind gets its own package name and its own monitor URLs, so counts from different
        // tests cannot mix.
        return new AdInfo(TapAdResp.AdObject.newBuilder().setTrackId("t-install").setShowApkOpenDialog(1)
                .setAppInfo(new TapAdResp.AppInfo.Builder().setPackageName("com.demo." + kind).setAppName("Demo").setVersionName("1.0"))
                .setBtnInteractionInfo(new TapAdResp.InteractionInfo.Builder()
                        .setInteractionType(InteractionTypeEnum.InteractionType_appDownload))
                .addInstallStartMonitorUrls(MONITOR + kind + "_start").addInstalledMonitorUrls(MONITOR + kind + "_done")
                .addReminderActivationMonitorUrls(MONITOR + kind + "_reminder?action=__REMINDER_ACTIVATION_ACTION__")
                .build(), new TrackBackData(1, "r-install", "u-install"));
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A Main activity with a MAIN/LAUNCHER filter makes the package launchable, which the
        // open-app dialog test needs.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void installStartAndInstalledMonitorUrlsFireWhenThePackageAppears() throws Exception {
        AdInfo ad = ad("tracking");
        AdConfig config = new AdConfig(RuntimeEnvironment.getApplication(), null, ad, AdFormat.NativeFeedAd);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tracked.apk");
        // A few bytes give the trampoline an existing APK file whose URI it can pass to the
        // installer.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(RuntimeEnvironment.getApplication(),
                apk, AdTrackingData.fromAdInfo(ad, AdFormat.NativeFeedAd), AdFormat.NativeFeedAd);

        // setup takes the activity through its lifecycle; it starts the package installer and
        // finishes itself.
        Activity trampoline = Robolectric.buildActivity(Stub_Install_or_OpenApp_Translucent_Activity.class, intent).setup().get();
        Intent installer = shadowOf(trampoline).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(trampoline.isFinishing());
        // The install start is reported exactly once.
        assertHits("tracking_start", 1);

        install("com.demo.tracking");
        // After registering the package, the test sends the PACKAGE_ADDED broadcast itself; the
        // installed URL then fires and config.isInstalled turns true.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.demo.tracking")));
        assertHits("tracking_done", 1);
        assertTrue(config.isInstalled());
    }

    @Test
    public void installWhileTheProcessWasGoneIsReportedAtTheNextInit() throws Exception {
        AdInfo ad = ad("restored");
        // The pending install is recorded under download id 4, then the singleton is dropped so
        // the restore below reads the record as a new process would.
        DownloadRecordCache.getInstance().recordPendingInstall(4, AdFormat.NativeFeedAd,
                AdTrackingData.fromAdInfo(ad, AdFormat.NativeFeedAd), "com.demo.restored", false);
        DownloadRecordCache.instance = null;
        // The package appears while nothing is watching, and scheduleRestore then finds it
        // installed and reports the done URL.
        install("com.demo.restored");
        DownloadRecordCache.scheduleRestore(RuntimeEnvironment.getApplication());
        assertHits("restored_done", 1);
    }

    @Test
    public void openTheAppDialogLaunchesTheInstalledApp() throws Exception {
        install("com.demo.dialog");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApkOpenDialogManager.InstanceHolder.INSTANCE.showApkDialog(activity, ad("dialog"), new ApkOpenDialogManager.DialogListener() {
            public void onShow() {
            }

            public void onDismiss() {
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's message names the app "Demo" from the ad's AppInfo.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Demo 已安装完成"));

        // Clicking the positive button launches the installed package; idling the looper runs the
        // work that click posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.demo.dialog", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // The test expects three reminder requests after the click.
        assertHits("dialog_reminder", 3);
    }
}
