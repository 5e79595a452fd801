/*
 * Robolectric tests of an ad's APK download as AdConfig drives it. Each test builds an AdInfo with
 * ad(), dispatches start and pause actions, then waits through waitFor for AdConfig's state and
 * for the BannerEventListener calls gathered in heard. The states seen are 1 before downloading, 3
 * paused, 4 with the file complete and 5 failed. setUp starts the test back end and calls restart,
 * which resets the SDK's static singletons; this gives each test, and a simulated process restart
 * within a test, a start without earlier tasks, listeners or receivers. One test drives
 * DownloadCoordinator directly, and another pauses and resumes through the download notification's
 * buttons.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * An ad's app download as the ad screens drive it, through AdConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    static final String BASE = "https://dl.gamehubimg.example";
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes, the size each APK is served with and expected at.
     */
    static final int SIZE = 2 * 1024 * 1024;

    Application app;
    /**
     * A copy-on-write list, so waitFor can read it on the test thread while callbacks append to
     * it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    final AdConfig.BannerEventListener listener = new AdConfig.BannerEventListener() {
        public void onDownloadStart() { heard.add("start"); }
        public void onDownloadProgress(int progress) { heard.add("progress"); }
        public void onDownloadPause() { heard.add("pause"); }
        public void onDownloadComplete() { heard.add("complete"); }
        public void onDownloadError() { heard.add("error"); }
        public void onInstalled() { heard.add("installed"); }
    };

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        restart();
    }

    /** The phone on Wi-Fi, with free storage, as an ad's download asks. */
    public static void onWifiWithStorage(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network gets a Wi-Fi transport with internet capability.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The shadow StatFs reports 1 << 20 = 1,048,576 blocks in total, free and available at the
        // root.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * What a new process starts from: no manager, no coordinator, no listeners or receiver, no pending installs
     * or package receiver, no file-provider roots of an earlier test's directories; the SDK's
     * context, on Wi-Fi with free storage, a while after booting.
     */
    public static void restart() throws Exception {
        // FileProvider's roots cache is a private static map, so it is reached by reflection and
        // read with get(null).
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setContext(app);
        onWifiWithStorage(app);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // With these fields reset, the next use builds each object afresh against this
        // application; for example, DownloadCoordinator.getInstance makes a new coordinator once
        // instance is null.
        AdConfig.manager = null;
        AdConfig.controllers.clear();
        DownloadCoordinator.instance = null;
        DownloadManager.receiverRegistered = false;
        EventBus.INSTANCE.listeners.clear();
        ApkDownloadTask.cacheDir = null;
        DownloadRecordCache.instance = null;
        LifecycleTracker.instance = null;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // The digest has 16 bytes. %02x writes each one, negative ones included, as two lowercase
        // hex digits, which gives a 32-character string.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** An ad whose APK mirrors expire in an hour; a mirror written "expired:<url>" expired in 2001. */
    static AdInfo ad(String name, long apkSize, String md5, String... urls) {
        TapAdResp.AppInfo.Builder appInfo = new TapAdResp.AppInfo.Builder().setPackageName("com.demo." + name)
                .setAppName("Demo").setVersionName("1.0").setApkSize(apkSize)
                .setApkMd5(md5);
        for (String url : urls) {
            // "expired:" is eight characters long, so substring(8) leaves just the URL.
            boolean expired = url.startsWith("expired:");
            appInfo.addApkUrls(new TapAdResp.ApkUrlInfo.Builder().setUrl(expired ? url.substring(8) : url)
                    .setExpireTime(expired ? 1000000000L : 3600));
        }
        TapAdResp.InteractionInfo.Builder download = new TapAdResp.InteractionInfo.Builder()
                .setInteractionType(InteractionTypeEnum.InteractionType_appDownload);
        return new AdInfo(TapAdResp.AdObject.newBuilder().setTrackId("t-" + name).setAppInfo(appInfo)
                .setMaterialInfo(TapAdResp.MaterialInfo.newBuilder().setTitle("Demo " + name))
                .setBtnInteractionInfo(download).setViewInteractionInfo(download).build(),
                new TrackBackData(1, "r-" + name, "u-" + name));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so callbacks posted to it run, then sleeps 20 ms. After
        // 20 s of wall time the test fails with "timed out".
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadSkipsExpiredAndBrokenMirrorsPausesResumesAndHandsTheCheckedApkToTheInstaller() throws Exception {
        // The mirror the download should end on. Its bytes are the ones DownloadRoutes.apk builds
        // for "game.apk" at SIZE, and the ad carries their MD5.
        String url = BASE + "/apk/game.apk?size=" + SIZE + "&slow=300";
        AdInfo ad = ad("game", SIZE, md5(backend.DownloadRoutes.apk("game.apk", SIZE)),
                "expired:" + BASE + "/apk/old.apk", BASE + "/broken/game.apk", url);
        AdConfig config = new AdConfig(app, listener, ad, AdFormat.NativeFeedAd);
        // A new config with nothing downloaded starts in state 1.
        assertEquals(1, config.getState());

        config.dispatch(new AdConfig.StartDownloadAction(ad));
        waitFor(() -> heard.contains("progress"));
        // The first pause action pauses the download (state 3). The same action on a paused config
        // lets the download go on until state 4, when the whole file is there.
        config.dispatch(new AdConfig.PauseDownloadAction());
        waitFor(() -> config.getState() == 3);
        config.dispatch(new AdConfig.PauseDownloadAction());
        waitFor(() -> config.getState() == 4);

        File apk = ApkDownloadTask.getTargetFile(app, ad);
        // The file must equal the served bytes exactly.
        assertArrayEquals(backend.DownloadRoutes.apk("game.apk", SIZE), Files.readAllBytes(apk.toPath()));
        assertTrue(heard.containsAll(java.util.Arrays.asList("start", "pause", "complete")));
        // The install is started through the stub translucent activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Stub_Install_or_OpenApp_Translucent_Activity.class.getName(), install.getComponent().getClassName());

        // the cached APK is found again, but not as the file of an ad with another MD5
        assertEquals(4, new AdConfig(app, null, ad, AdFormat.NativeFeedAd).getState());
        // This ad has the same name and package but an MD5 of other bytes. Even with an identical
        // file copied to its target, its config stays at state 1.
        AdInfo other = ad("game", SIZE, md5(new byte[1]), url);
        Files.copy(apk.toPath(), ApkDownloadTask.getTargetFile(app, other).toPath());
        assertEquals(1, new AdConfig(app, null, other, AdFormat.NativeFeedAd).getState());
    }

    @Test
    public void pausedDownloadGoesOnFromItsBreakpointAfterARestart() throws Exception {
        AdInfo ad = ad("big", SIZE, "", BASE + "/apk/big.apk?size=" + SIZE + "&slow=1500");
        AdConfig config = new AdConfig(app, listener, ad, AdFormat.RewardedAd);
        config.dispatch(new AdConfig.StartDownloadAction(ad));
        waitFor(() -> heard.contains("progress"));
        // Lets the download run a while past its first progress before the pause.
        Thread.sleep(400);
        config.dispatch(new AdConfig.PauseDownloadAction());
        // Waiting for the coordinator's active entry to go as well makes sure the run has ended.
        // enqueue saves a paused block-split task's breakpoint right after its run, before the
        // finally removes that entry.
        waitFor(() -> config.getState() == 3 && !DownloadCoordinator.getInstance(app).activeTasks.containsKey(AdKeyUtil.keyOf(ad)));

        // restart() drops the coordinator, so the second start builds a new task from the
        // breakpoint file left on disk.
        restart();
        AdConfig again = new AdConfig(app, listener, ad, AdFormat.RewardedAd);
        again.dispatch(new AdConfig.StartDownloadAction(ad));
        waitFor(() -> again.getState() == 4);
        // The new task must begin with SIZE / 2 = 1,048,576 bytes counted as already there.
        assertEquals(SIZE / 2, DownloadCoordinator.getInstance(app).parallelTasks.get(AdKeyUtil.keyOf(ad)).initialBytes);
    }

    @Test
    public void fileOfTheWrongSizeFailsTheDownloadAndIsDeleted() throws Exception {
        // The ad declares 1000 bytes but the mirror serves 4096, so the download fails (state 5),
        // error is heard and the file is gone.
        AdInfo ad = ad("bad", 1000, "", BASE + "/apk/bad.apk?size=4096");
        AdConfig config = new AdConfig(app, listener, ad, AdFormat.Banner);
        config.dispatch(new AdConfig.StartDownloadAction(ad));
        waitFor(() -> config.getState() == 5);
        assertTrue(heard.contains("error"));
        assertFalse(ApkDownloadTask.getTargetFile(app, ad).exists());
    }

    /** As a timed-out mirror does: the task is cancelled and started again under its id. */
    @Test
    public void taskStartedAgainAfterItsCancelWaitsForTheCancelledRun() throws Exception {
        DownloadCoordinator coordinator = DownloadCoordinator.getInstance(app);
        // With a single URL the coordinator runs the download as a block-split DownloadTask, kept
        // in parallelTasks.
        HttpConfig.Builder builder = new HttpConfig.Builder().addUrl(Long.MAX_VALUE, BASE + "/apk/again.apk?size=" + SIZE + "&hold=1500");
        builder.sdkVersion = "again";
        File dir = app.getCacheDir();
        coordinator.start("again", builder.build(), dir);
        DownloadTask first = coordinator.parallelTasks.get("again");
        // its blocks are asked for and held by the server: the run can't end at once
        waitFor(() -> first.futures != null && !first.futures.isEmpty());
        // cancel removes the task and marks it cancelled, but its run stays in activeTasks until
        // it ends. The start right after finds that entry and is parked in waiting, as the next
        // line checks at once.
        coordinator.cancel("again");
        coordinator.start("again", builder.build(), dir);
        assertTrue(coordinator.waiting.containsKey("again"));
        File apk = new File(dir, "again");
        // When the cancelled run ends, its finally runs the parked start, and the file that start
        // writes reaches SIZE bytes with the served content.
        waitFor(() -> apk.length() == SIZE);
        assertArrayEquals(backend.DownloadRoutes.apk("again.apk", SIZE), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void notificationPausesTheDownloadThroughTheReceiverAndOffersTheInstall() throws Exception {
        app.getSharedPreferences("tapad_settings", Context.MODE_PRIVATE).edit()
                .putInt("exp_download_cancelable_switch", 0).commit();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        AdInfo ad = ad("notified", SIZE, md5(backend.DownloadRoutes.apk("notified.apk", SIZE)),
                BASE + "/apk/notified.apk?size=" + SIZE + "&slow=3000");
        Supplier<Notification> shown = () -> {
            // The notifier keeps notification ids by package name, so no id yet means no
            // notification shown.
            Integer id = DownloadNotifier.notificationIds.get(ad.appInfo.packageName);
            return id == null ? null : notifications.getNotification(id);
        };
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Collects the result codes posted on the EventBus under the ad's key; 3 is the
        // coordinator's paused result.
        EventBus.getInstance().addListener(AdKeyUtil.keyOf(ad), result -> codes.add(result.code));
        AdConfig config = new AdConfig(app, listener, ad, AdFormat.NativeFeedAd);
        config.dispatch(new AdConfig.StartDownloadAction(ad));
        waitFor(() -> shown.get() != null);

        // the notification pauses the download itself; the ad's screen pauses and resumes its own
        click(shown.get(), "interactionPauseButton");
        // The notification's pause shows up as code 3 on the bus.
        waitFor(() -> codes.contains(3));
        config.dispatch(new AdConfig.PauseDownloadAction());
        waitFor(() -> config.getState() == 3);
        config.dispatch(new AdConfig.PauseDownloadAction());
        // The download is done once the state is 4 and the notification is set to go away when
        // tapped.
        waitFor(() -> config.getState() == 4 && (shown.get().flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping resume on the finished download leads to the install. Started activities are
        // skipped until one with ACTION_VIEW, which must carry the APK MIME type.
        click(shown.get(), "interactionResumeButton");
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    void click(Notification notification, String button) {
        // The notification's RemoteViews are inflated into a throwaway FrameLayout so its buttons
        // exist as views. The button is found by resource name and clicked, then the main looper
        // is idled so whatever the click posted runs.
        FrameLayout parent = new FrameLayout(app);
        parent.addView(notification.contentView.apply(app, parent));
        parent.findViewById(app.getResources().getIdentifier(button, "id", app.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
