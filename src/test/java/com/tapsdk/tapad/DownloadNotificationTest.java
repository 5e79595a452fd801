/*
 * Runs real downloads through DownloadManager against the backend started in setUp, then checks
 * the notifications DownloadNotificationManager posts for them: resuming from the paused
 * notification, retrying from the error notification, and cancelling when the notification is
 * swiped away. Each enqueue registers an EventBus listener under "download_<id>" that puts every
 * DownloadResult into events, and await takes events until one with the wanted code arrives. setUp
 * clears the DownloadCoordinator and DownloadNotificationManager singletons and the
 * receiverRegistered flag, so each test registers its receiver and maps notification ids afresh.
 * shown turns a download id into its posted notification through the manager's notificationIds
 * map.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    static final String URL = "https://dl.gamehubimg.example/apk/notified.apk?size=2097152&slow=1000";

    Application app;
    ShadowNotificationManager notifications;
    /**
     * A thread-safe queue lets the EventBus listener add events from any thread while await drains
     * them on the test thread.
     */
    final LinkedBlockingQueue<DownloadResult> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        DownloadCoordinator.instance = null;
        DownloadNotificationManager.instance = null;
        DownloadManager.receiverRegistered = false;
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Events with other codes are thrown away as they are polled, so codes must be awaited in the
     * order they arrive; a code that has already gone by makes this fail with an AssertionError
     * after 20 s.
     */
    void await(int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper between polls lets main-thread posts from the download run,
            // which may be what sends the next event.
            shadowOf(Looper.getMainLooper()).idle();
            DownloadResult r = events.poll(50, TimeUnit.MILLISECONDS);
            if (r != null && r.code == code) {
                return;
            }
        }
        throw new AssertionError("no event " + code);
    }

    int enqueue(DownloadManager manager, String name, String url) {
        // The name passed in is stored in the builder's sdkVersion field, and the URL is added
        // with Long.MAX_VALUE as its first argument.
        HttpConfig.Builder builder = new HttpConfig.Builder().addUrl(Long.MAX_VALUE, url);
        builder.sdkVersion = name;
        // The id is taken first so the listener is registered under the same key before the
        // download can post any event.
        int id = DownloadManager.idGenerator.getAndIncrement();
        EventBus.getInstance().addListener("download_" + id, events::add);
        return manager.enqueue(builder.build(), 0, id, "Demo", null);
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // This waits at most 400 × 50 ms = 20 s and does not fail on timeout; callers check the
        // condition themselves afterwards.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    Notification shown(int id) {
        // This returns null when no notification id has been mapped to this download yet.
        Integer nid = DownloadNotificationManager.getInstance(app).notificationIds.get(id);
        return nid == null ? null : notifications.getNotification(nid);
    }

    @Test
    public void resumeButtonOfThePausedNotificationResumesTheDownloadToTheInstallNotification() throws Exception {
        DownloadManager manager = new DownloadManager(app, DownloadManager.defaultConfig());
        int id = enqueue(manager, "resumed.apk", URL);
        // The test waits for event code 2 before pausing and for code 3 after.
        await(2);
        manager.pause(id);
        await(3);

        Notification paused = shown(id);
        // The notification can still be replaced after the event arrives, so the test polls up to
        // 40 × 50 ms until its small icon is the pause icon.
        for (int i = 0; i < 40 && paused.getSmallIcon().getResId() != android.R.drawable.ic_media_pause; i++) {
            Thread.sleep(50);
            paused = shown(id);
        }
        FrameLayout parent = new FrameLayout(app);
        // The notification's RemoteViews are inflated into a real view tree so the resume button
        // can be clicked as a user would click it.
        parent.addView(paused.contentView.apply(app, parent));
        // The button id is looked up by name at run time through getIdentifier.
        parent.findViewById(app.getResources().getIdentifier("btn_resume", "id", app.getPackageName())).performClick();
        await(4);
        await(6);
        // The sleep and the idle give the last notification time to be posted before its content
        // intent is read.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();

        // The final notification's content intent views the file as an Android package archive,
        // which is how the install is offered.
        Intent install = shadowOf(shown(id).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void retryButtonOfTheErrorNotificationStartsTheDownloadAgain() throws Exception {
        DownloadManager manager = new DownloadManager(app, DownloadManager.defaultConfig());
        HttpConfig.Builder builder = new HttpConfig.Builder().addUrl(Long.MAX_VALUE, "https://dl.gamehubimg.example/apk/retried.apk?size=4096");
        builder.sdkVersion = "retried.apk";
        // an MD5 the file doesn't have makes the finished download fail
        builder.channel = "00000000000000000000000000000000";
        int id = DownloadManager.idGenerator.getAndIncrement();
        EventBus.getInstance().addListener("download_" + id, events::add);
        manager.enqueue(builder.build(), 0, id, "Demo", null);
        // After code 7 the test waits for the notification to show the error icon, so the buttons
        // read below come from the error notification.
        await(7);
        waitFor(() -> shown(id) != null && shown(id).getSmallIcon().getResId() == android.R.drawable.stat_notify_error);

        FrameLayout parent = new FrameLayout(app);
        parent.addView(shown(id).contentView.apply(app, parent));
        parent.findViewById(app.getResources().getIdentifier("btn_resume", "id", app.getPackageName())).performClick();
        await(4);
    }

    @Test
    public void swipingTheNotificationAwayCancelsTheDownload() throws Exception {
        DownloadManager manager = new DownloadManager(app, DownloadManager.defaultConfig());
        // Only the preparing notification holds the delete intent: the download queue waits, once
        // it has shown it, until the notification is swiped, so no progress replaces it before.
        CountDownLatch swiped = new CountDownLatch(1);
        // The listener is registered under the id the generator hands out next, so it is in place
        // before enqueue posts code 1.
        EventBus.getInstance().addListener("download_" + DownloadManager.idGenerator.get(), r -> {
            if (r.code == 1) {
                // Posting a blocking task at the front of the download queue's handler stalls the
                // queue for up to 20 s, until the latch is released.
                DownloadQueue.getInstance().handler.postAtFrontOfQueue(() -> {
                    try {
                        swiped.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                });
            }
        });
        int id = enqueue(manager, "swiped.apk", "https://dl.gamehubimg.example/apk/swiped.apk?size=4096&hold=3000");
        await(1);
        waitFor(() -> shown(id) != null);
        Notification preparing = shown(id);
        assertNotNull(preparing);
        // The preparing notification's delete intent carries an action ending in
        // "_notification_delete".
        assertTrue(shadowOf(preparing.deleteIntent).getSavedIntent().getAction().endsWith("_notification_delete"));

        // Sending the delete intent mimics the swipe; idling delivers it, and only then is the
        // queue released so it continues after the cancel.
        preparing.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        swiped.countDown();
        await(9);
        // Once the download has ended, no notification is left for it.
        assertNull(shown(id));
    }
}
