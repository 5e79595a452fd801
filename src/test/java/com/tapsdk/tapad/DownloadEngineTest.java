package com.tapsdk.tapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    static final String BASE = "https://dl.gamehubimg.example";

    Context context;
    File dir;
    final LinkedBlockingQueue<DownloadResult> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        backend.BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getCacheDir(), "dl");
        DownloadCoordinator.instance = null;
    }

    DownloadResult await(String taskId, int code) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            DownloadResult r = events.poll(100, TimeUnit.MILLISECONDS);
            if (r != null && r.code == code && taskId.equals(r.name)) {
                return r;
            }
        }
        throw new AssertionError("no event " + code + " for " + taskId);
    }

    HttpConfig config(String... urls) {
        HttpConfig.Builder builder = new HttpConfig.Builder();
        for (String url : urls) {
            builder.addUrl(Long.MAX_VALUE, url);
        }
        return builder.build();
    }

    @Test
    public void pausedBlockDownloadResumesFromItsBreakpointAfterRestart() throws Exception {
        String id = "com.demo.big_1.0_.apk";
        EventBus.getInstance().addListener(id, events::add);
        int size = 2 * 1024 * 1024;
        DownloadCoordinator.getInstance(context).start(id, config(BASE + "/apk/big.apk?size=" + size + "&slow=1500"), dir);
        Thread.sleep(700);
        DownloadCoordinator.getInstance(context).pause(id);
        await(id, 3);
        assertTrue(new File(dir, "big.apk.bp").exists());

        DownloadCoordinator.instance = null;
        DownloadCoordinator restarted = DownloadCoordinator.getInstance(context);
        restarted.start(id, config(BASE + "/apk/big.apk?size=" + size + "&slow=10"), dir);
        DownloadResult done = await(id, 6);
        assertEquals(size / 2, restarted.parallelTasks.get(id).initialBytes);
        assertArrayEquals(backend.DownloadRoutes.apk("big.apk", size), Files.readAllBytes(done.file.toPath()));
        assertTrue(!new File(dir, "big.apk.bp").exists());
    }

    @Test
    public void streamFallsBackToTheNextMirror() throws Exception {
        String id = "mirror";
        EventBus.getInstance().addListener(id, events::add);
        DownloadCoordinator.getInstance(context).start(id, config(BASE + "/broken/m.apk", BASE + "/apk/m.apk"), dir);
        await(id, 5);
        DownloadResult done = await(id, 6);
        assertNotNull(done.file);
        assertArrayEquals(backend.DownloadRoutes.apk("m.apk", 256 * 1024), Files.readAllBytes(done.file.toPath()));
    }
}
