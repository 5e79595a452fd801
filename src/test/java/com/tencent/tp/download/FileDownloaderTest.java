/*
 * Checks FileDownloader.download against the back end started here. A first download writes the
 * file, reports progress up to its full size and leaves no path.tmp behind. A second call for a
 * file already at the expected size returns 200 without fetching anything. A listener that reports
 * cancellation gets 801 and no file.
 */
package com.tencent.tp.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void downloadsOnceThenFindsTheFileAndStopsWhenCancelled() throws Exception {
        BackendServer.start();
        String url = "https://h5-web.example/sdk_agreement.html";
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tp/agreement.html").getPath();
        List<Integer> progress = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public boolean isCancelled() {
                return false;
            }

            public void onProgress(int done, int total) {
                progress.add(done);
            }
        };

        assertEquals(200, FileDownloader.download(url, path, 0, listener));
        int size = (int) new File(path).length();
        // The last progress callback must report exactly the bytes on disk, so the final
        // onProgress carries the whole file.
        assertTrue(size > 0 && progress.get(progress.size() - 1) == size);
        // After a successful download, no path.tmp file may be left over.
        assertTrue(!new File(path + ".tmp").exists());

        // already there at its size: no request
        assertEquals(200, FileDownloader.download("https://h5-web.example/missing", path, size, listener));

        DownloadListener cancelled = new DownloadListener() {
            public boolean isCancelled() {
                return true;
            }

            public void onProgress(int done, int total) {
            }
        };
        String other = path + ".2";
        // A fresh path is used, so nothing on disk can satisfy the call early; cancelling must
        // leave nothing at it.
        assertEquals(801, FileDownloader.download(url, other, 0, cancelled));
        assertTrue(!new File(other).exists());
    }
}
