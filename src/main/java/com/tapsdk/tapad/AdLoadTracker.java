/*
 * Times one ad load from the moment of construction and sends its outcome through a Reporter;
 * create wires that Reporter to reportLoadResult. Clock and Reporter are interfaces, so time and
 * delivery can be swapped, and create supplies a clock that reads System.nanoTime in milliseconds.
 * The reported flag lets reportFailure send only on its first call. loadSource and runtime are
 * volatile, so other threads can change them before a report reads them.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports the outcome of a single ad load, at most once.
 */
public final class AdLoadTracker {

    public interface Clock {
        long now();
    }

    public interface Reporter {
        void report(
                String requestId,
                long spaceId,
                AdFormat adType,
                String runtime,
                String result,
                int usableAdCount,
                String loadSource,
                long loadLatencyMs,
                Integer errorCode
        );
    }

    public final String requestId;
    public final long spaceId;
    public final AdFormat adType;
    public final long startTimeNanos;
    public final AtomicBoolean reported = new AtomicBoolean(false);
    public final Clock clock;
    public final Reporter reporter;
    public volatile String loadSource = "unknown";
    public volatile String runtime = "java";

    public AdLoadTracker(String requestId, long spaceId, AdFormat adType, Clock clock, Reporter reporter) {
        // A null request id becomes an empty string, so the reporter never receives null here.
        this.requestId = requestId != null ? requestId : "";
        this.spaceId = spaceId;
        this.adType = adType;
        this.clock = clock;
        this.reporter = reporter;
        // The start reading comes from the injected clock, so latency is measured in that clock's
        // units; with create's clock the value is in milliseconds.
        this.startTimeNanos = clock.now();
    }

    public static AdLoadTracker create(String requestId, long spaceId, AdFormat adType) {
        return new AdLoadTracker(
                requestId,
                spaceId,
                adType,
                () -> TimeUnit.NANOSECONDS.toMillis(System.nanoTime()),
                AdLoadTracker::reportLoadResult
        );
    }

    public static void reportLoadResult(
            String requestId,
            long spaceId,
            AdFormat adType,
            String runtime,
            String result,
            int usableAdCount,
            String loadSource,
            long loadLatencyMs,
            Integer errorCode
    ) {
        // getInstance runs outside the try, so only failures while building or sending the payload
        // are swallowed.
        AdSdkCore core = AdSdkCore.getInstance();
        try {
            HashMap<String, Object> payload = new HashMap<>();
            payload.put("request_id", requestId);
            payload.put("space_id", spaceId);
            payload.put("ad_type", adType != null ? adType.name() : "unknown");
            payload.put("product", "adn");
            payload.put("runtime", runtime);
            payload.put("result", result);
            // Negative counts and latencies are clamped to 0 before sending, and error_code is
            // added only when it is non-null.
            payload.put("usable_ad_count", Math.max(0, usableAdCount));
            payload.put("load_source", loadSource);
            payload.put("load_latency_ms", Math.max(0L, loadLatencyMs));
            if (errorCode != null) {
                payload.put("error_code", errorCode);
            }
            core.reportSdkEvent("load_result", payload);
            // load_result goes to reportSdkEvent first, and if that throws, recordEvent is
            // skipped; the second event is recorded only while the core's enabled flag is set.
            if (core.enabled) {
                core.recordEvent("c0fa7e46", payload);
            }
        } catch (Exception ignored) {
        }
    }

    public final boolean reportFailure(int errorCode) {
        ErrorCode defaultError = ErrorCode.UNKNOWN_ERROR;
        // Error code 103002 maps to no_fill, and any other code maps to error.
        String result = errorCode == 103002 ? "no_fill" : "error";
        // compareAndSet lets only the first caller across threads report; later calls return false
        // without sending.
        if (!reported.compareAndSet(false, true)) {
            return false;
        }
        // Example: a start reading of 1000 and a current reading of 1250 give a latency of 250; a
        // clock reading below the start gives 0. A failure always reports a usable count of 0.
        long latency = Math.max(0L, clock.now() - startTimeNanos);
        reporter.report(
                requestId,
                spaceId,
                adType,
                runtime,
                result,
                0,
                loadSource,
                latency,
                errorCode
        );
        return true;
    }
}
