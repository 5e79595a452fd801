/*
 * Decides whether the app runs inside a virtualized app container by probing in order: known
 * container classes, container native libraries mapped into the process, telltale Application
 * class names or superclasses, and an external cache directory whose canonical path differs from
 * its absolute path and points into a container directory. detectAsync runs isSandboxed on a
 * single low-priority daemon thread and publishes the answer in cachedResult, which stays null
 * until a run finishes. detectionRunning keeps concurrent callers from queuing a second run while
 * one is in flight.
 */
package com.tapsdk.tapad;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 沙箱/虚拟化环境检测器。
 */
public final class FlagHolder {

    /**
     * true = 运行在虚拟化/沙箱环境
     */
    public static volatile Boolean cachedResult = null;

    /**
     * Set by compareAndSet in detectAsync and cleared in the worker's finally block, so at most
     * one detection task is queued or running at a time.
     */
    public static final AtomicBoolean detectionRunning = new AtomicBoolean(false);

    /**
     * A single worker serializes detection; the thread is a daemon so it never keeps the process
     * alive, and it runs at minimum priority so other threads take precedence.
     */
    public static final ExecutorService detectorExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SandboxDetector");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /**
     * 异步检测。缓存命中直接返回不重复跑。
     */
    public static void detectAsync(Context ctx) {
        // After any run has stored a result, later calls return at once; a null context skips
        // detection without storing a result, so a later call can still run it.
        if (cachedResult != null) return;
        if (ctx == null) return;
        if (!detectionRunning.compareAndSet(false, true)) return;

        // Only the application context is captured by the task, so an Activity passed in is not
        // held by the background thread.
        final Context appCtx = ctx.getApplicationContext();
        detectorExecutor.execute(() -> {
            boolean result;
            try {
                result = isSandboxed(appCtx);
                // The result is published before the finally block clears detectionRunning; a
                // thrown error stores FALSE instead.
                cachedResult = result;
            } catch (Throwable t) {
                // 检测异常按"无沙箱"处理（fail-open）
                cachedResult = Boolean.FALSE;
            } finally {
                detectionRunning.set(false);
            }
        });
    }

    public static boolean isSandboxed(Context ctx) {
        // 已知沙箱/虚拟化框架的类
        String[] sandboxEnvClasses = {
                "com.lody.virtual.client.core.VirtualCore",
                "com.taptap.sandbox.client.core.VirtualCore",
                "io.virtualapp.VApp",
                "com.lody.virtual.client.VClientImpl"
        };
        // Class.forName succeeds only if the class can be loaded in this process; any hit returns
        // true at once, and later checks run only when earlier ones find nothing.
        for (String clzName : sandboxEnvClasses) {
            if (isClassPresent(clzName)) {
                return true;
            }
        }

        // /proc/self/maps 中的沙箱原生库。
        if (hasSandboxNativeLib()) {
            return true;
        }

        // Application 类名及其父类链的特征。
        boolean appHit = false;
        try {
            // If the application context is not an Application, the cast throws and the catch
            // below treats this check as a miss.
            Application app = (Application) ctx.getApplicationContext();
            if (app != null) {
                String appClzName = app.getClass().getName();
                if (appClzName.contains("StubApp")
                        || appClzName.contains("VirtualApp")
                        || appClzName.contains("SandboxApp")
                        || appClzName.contains("ProxyApp")) {
                    appHit = true;
                } else {
                    // 父类链兜底
                    Class<?> cls = app.getClass();
                    // Walks superclasses up to, but not including, Application and Object,
                    // matching the lower-case words case-sensitively, so a superclass named
                    // com.x.sandbox.Base hits while com.x.Sandbox.Base does not.
                    while ((cls = cls.getSuperclass()) != null
                            && cls != Application.class
                            && cls != Object.class) {
                        String name = cls.getName();
                        if (name.contains("virtual") || name.contains("sandbox")) {
                            appHit = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (appHit) return true;

        // 外部缓存目录的真实路径指向沙箱目录。
        boolean fileHit = false;
        try {
            File dir = ctx.getExternalCacheDir();
            if (dir != null) {
                String path = dir.getAbsolutePath();
                // getCanonicalPath resolves symbolic links; a hit needs both a differing real path
                // and one of the three directory fragments, so an ordinary linked storage path
                // alone does not count.
                String realPath = dir.getCanonicalPath();
                if (!path.equals(realPath)
                        && (realPath.contains("/com.taptap/")
                        || realPath.contains("/sandbox/")
                        || realPath.contains("/virtual/"))) {
                    fileHit = true;
                }
            }
        } catch (Exception ignored) {
        }
        if (fileHit) return true;

        return false;
    }

    /**
     * Only ClassNotFoundException is caught; other errors, such as a found class failing to
     * initialize, propagate out of isSandboxed, where detectAsync's catch stores FALSE.
     */
    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * /proc/self/maps 含沙箱原生库。
     */
    public static boolean hasSandboxNativeLib() {
        String[] sandboxLibHints = {
                "libva-native", "libsandbox", "libtapsandbox", "libvcore"
        };

        BufferedReader br = null;
        try {
            // Each line of /proc/self/maps describes one memory mapping of this process, including
            // the path of mapped shared libraries; lines are lower-cased so hints match regardless
            // of case.
            br = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = br.readLine()) != null) {
                String lower = line.toLowerCase();
                for (String hint : sandboxLibHints) {
                    if (lower.contains(hint)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            // An unreadable maps file counts as no hit rather than failing detection.
            return false;
        } finally {
            // Closes the reader on every exit path, including the early return from inside the
            // loop.
            if (br != null) {
                try { br.close(); } catch (Exception ignored) {}
            }
        }
    }
}
