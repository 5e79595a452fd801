/*
 * Posts a runnable to the DownloadQueue handler. Null runnables are ignored, and anything the
 * runnable throws is swallowed.
 */
package com.tapsdk.tapad;

public final class MainThreadUtil {

    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) return;
        DownloadQueue.getInstance().handler.post(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                try { t.getMessage(); } catch (Throwable ignored) {}
            }
        });
    }
}
