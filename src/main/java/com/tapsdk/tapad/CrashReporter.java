/*
 * install makes a CrashHandler, which wraps an adapter around this reporter, the process-wide
 * default. report builds one telemetry event from the common base info plus the crash fields, and
 * saves the queue only when the event was accepted.
 */
package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports uncaught crashes of the process into the telemetry queue, then hands them on to the
 * handler that was installed before.
 */
public final class CrashReporter {
    /** Set while a crash is being reported on a thread, so a crash in reporting is not reported. */
    public static final ThreadLocal<Boolean> reportingGuard = new ThreadLocal<>();

    public final Context context;
    public final TelemetryQueue queue;
    public final CommonParams commonParams;

    /** What CrashHandler reports through. */
    public interface ReportHandler {
    }

    public CrashReporter(Context context, TelemetryQueue queue, CommonParams commonParams) {
        this.context = context;
        this.queue = queue;
        this.commonParams = commonParams;
    }

    /** Installs the crash handler in front of the current default handler. */
    public void install() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is already a CrashHandler, the handler it saved is used instead,
        // so installing twice does not chain two handlers and a crash is passed on only once.
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).defaultHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(new CrashListenerAdapter(this), previous));
    }

    /** Enqueues a crash event (type, trace, whether it was handled) and saves the queue. */
    public void report(String type, String trace, boolean handled) {
        if (queue == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (commonParams != null) {
            // Base info goes in first, so the crash fields put afterwards overwrite any base entry
            // that has the same key.
            params.putAll(commonParams.getBaseInfo());
        }
        params.put("crash_type", type);
        params.put("stack_trace", trace);
        params.put("handled", handled);
        params.put("timestamp", System.currentTimeMillis());
        if (queue.enqueueEvent("fff00690", params, false)) {
            queue.persistQueue();
        }
    }
}
