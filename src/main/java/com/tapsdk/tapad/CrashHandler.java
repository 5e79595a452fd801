/*
 * Handles a thread's uncaught throwable by rendering its stack trace to a string, sending it to
 * the CrashReporter reached through the adapter, and then forwarding the same thread and throwable
 * to the previously installed handler. A thread-local guard on CrashReporter blocks re-entry on
 * the same thread while this runs. The guard is cleared only after forwarding finishes.
 */
package com.tapsdk.tapad;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：非 OOM 的异常把堆栈（最多 20000 字符）上报，再交给原先的 handler。
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;
    public final CrashReporter.ReportHandler reporter;

    /**
     * Taking a CrashListenerAdapter here is what lets uncaughtException cast the reporter field
     * back to reach its crashReporter.
     */
    public CrashHandler(CrashListenerAdapter reporter, Thread.UncaughtExceptionHandler defaultHandler) {
        this.reporter = reporter;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        // 兜底守卫：上报过程中若再次抛出异常，禁止再次进入，避免无限递归。
        if (Boolean.TRUE.equals(CrashReporter.reportingGuard.get())) return;
        CrashReporter.reportingGuard.set(Boolean.TRUE);
        try {
            // OutOfMemoryError and a null throwable skip reporting, but the finally block still
            // hands them to the previous handler.
            if (!(error instanceof OutOfMemoryError)) {
                CrashReporter crashReporter = ((CrashListenerAdapter) reporter).crashReporter;
                if (error != null) {
                    StringWriter writer = new StringWriter();
                    error.printStackTrace(new PrintWriter(writer));
                    String trace = writer.toString();
                    // Example: a 50000-character trace is sent as its first 20000 characters;
                    // shorter traces are sent unchanged.
                    crashReporter.report("crash", trace.length() > 20000 ? trace.substring(0, 20000) : trace, false);
                }
            }
        } catch (Throwable ignored) {//NOSONAR
            // 上报失败也不影响 crash 交给 defaultHandler。
        } finally {
            // The inner finally clears the guard even if the previous handler throws, so a later
            // crash on this thread is reported again.
            try {
                if (defaultHandler != null) defaultHandler.uncaughtException(thread, error);
            } finally {
                CrashReporter.reportingGuard.remove();
            }
        }
    }
}
