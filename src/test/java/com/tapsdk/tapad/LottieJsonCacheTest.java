package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** LottieJsonCache's rules: a fresh file answers, an expired one is fetched again, the size cap. */
@RunWith(RobolectricTestRunner.class)
public class LottieJsonCacheTest {

    @Test
    public void freshFilesAnswerExpiredOnesAreFetchedAgainAndOldestGoFirstOverTheCap() throws Exception {
        backend.BackendServer.start();
        LottieJsonCache.instance = null;
        LottieJsonCache cache = LottieJsonCache.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        String served = cache.loadJson(AnimatedImageViewTest.URL);
        assertTrue(served.contains("\"layers\""));
        File cached = cache.cacheDir.listFiles()[0];

        Files.write(cached.toPath(), "{\"from\":\"disk\"}".getBytes("UTF-8"));
        assertEquals("{\"from\":\"disk\"}", cache.loadJson(AnimatedImageViewTest.URL));
        cached.setLastModified(System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
        assertEquals(served, cache.loadJson(AnimatedImageViewTest.URL));
        assertEquals(served, new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

        // Six 4 MB files, oldest first, and the JSON: above 20 MB the oldest go until at most 16 MB
        // remain, which leaves three of them.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            File big = new File(cache.cacheDir, "big" + i);
            try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
                out.setLength(4L * 1024 * 1024);
            }
            big.setLastModified(now - (6 - i) * 60_000L);
        }
        cache.deleteExpiredFiles();
        assertFalse(new File(cache.cacheDir, "big0").exists());
        assertFalse(new File(cache.cacheDir, "big2").exists());
        assertTrue(new File(cache.cacheDir, "big3").exists());
        assertTrue(cached.exists());
    }
}
