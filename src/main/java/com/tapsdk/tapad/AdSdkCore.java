/*
 * Collects ad telemetry in one process-wide instance. Most report methods build a parameter map
 * and pass it to recordEvent, which adds common parameters, tracking ids, a session id and a
 * normalized timestamp. recordEvent then hands the map to the TelemetryQueue, or buffers it in
 * eventQueue when the queue is absent or disabled. A second path, trackEvent, validates experiment
 * outcome and assignment events and holds them in a capped pendingQueue when the queue cannot take
 * them; flushPending drains that queue in order before the next send. handleAdResponse parses
 * response headers into a flag result, records it through sessionTracker and calls cacheAdEntries,
 * which sends one assignment event per id, deduplicated through cacheKeys. Shared state includes
 * the sliding session id, impressionStates keyed by request id (linking request, shown and click
 * times) and lastRequestTime, which trackEvent passes into every experiment event.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Core telemetry collection engine.
 * <p>
 * Thread-safe singleton with double-checked locking.
 * Handles event buffering, enrichment, and delegation to TelemetryQueue.
 */
public final class AdSdkCore {

    // Volatile for safe double-checked locking in multi-threaded initialization
    public static volatile AdSdkCore instance;
    /**
     * getDeviceId uses this context and falls back to AppContextHolder.context when it is null;
     * reportAdShown needs it for the APK cache check; attachCommonParams stores
     * previous_session_id only when it is set.
     */
    public Context context;
    /**
     * When this is null, attachCommonParams skips merging base or runtime info but still fills
     * session_id and device params.
     */
    public CommonParams telemetryProvider;
    /**
     * A null or disabled queue sends recordEvent output to eventQueue and trackEvent output to
     * pendingQueue; trackEvent and flushPending read it into a local once, so the check and the
     * use see the same queue.
     */
    public TelemetryQueue telemetryQueue;
    /**
     * Adds tracking ids in recordEvent and reportSdkEvent, records flag results in
     * handleAdResponse, and holds the request cache that lookupAdConfig reads.
     */
    public final AdTrackingManager sessionTracker = new AdTrackingManager();
    /**
     * Gates recordEvent and most report methods; trackEvent and reportSdkEvent do not check it, so
     * SDK outcome events still flow when it is false.
     */
    public boolean enabled = true;
    /**
     * Only read in the buffering branch of recordEvent.
     */
    public boolean debugLogging = false;

    // Impression state per request id: creation time and last shown time
    public final ConcurrentHashMap<String, ImpressionState> impressionStates = new ConcurrentHashMap<>();

    /**
     * createdAt is fixed when the entry is constructed, so time_to_show counts from the request
     * report that created it; lastShownAt stays 0 until a show, and reportAdClick treats 0 as not
     * shown and reports time_to_click 0.
     */
    public static final class ImpressionState {
        public long lastShownAt;
        public final long createdAt = System.currentTimeMillis();
    }

    /**
     * Filled by recordEvent while the telemetry queue is unavailable; each entry holds its own
     * copy of the params, so later changes to the caller's map do not reach it.
     */
    public final ConcurrentLinkedQueue<BufferedEvent> eventQueue = new ConcurrentLinkedQueue<>();

    /** Events waiting until the telemetry queue accepts them */
    public final ConcurrentLinkedQueue<PendingEvent> pendingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Counts pendingQueue entries so the cap can be checked atomically;
     * ConcurrentLinkedQueue.size() walks the whole queue. A slot is reserved before the offer, so
     * the count can briefly lead the queue length but never passes the cap.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Once 1024 slots are reserved, enqueuePending returns false and the event is dropped until
     * flushPending frees slots.
     */
    private static final int MAX_PENDING_COUNT = 1024;
    /**
     * Lets only one thread drain pendingQueue at a time; a concurrent caller of flushPending
     * returns at once.
     */
    public final AtomicBoolean flushing = new AtomicBoolean(false);

    /** Assignment ids that were already reported */
    public final ConcurrentHashMap<String, CacheKey> cacheKeys = new ConcurrentHashMap<>();
    /**
     * Keeps cacheKeys entries in insertion order so the oldest can be evicted first once the map
     * passes 8192 entries.
     */
    public final ConcurrentLinkedQueue<CacheKey> cacheKeyQueue = new ConcurrentLinkedQueue<>();

    /**
     * CacheKey does not override equals, so cacheKeys.remove(key, value) matches only this exact
     * object; an older placeholder being evicted cannot remove a newer placeholder stored under
     * the same id.
     */
    public static final class CacheKey {
        public final String key;
        public CacheKey(String key) { this.key = key; }
    }

    /**
     * params is the unmodifiable copy made in enqueuePending, so a queued event cannot change
     * after it is queued.
     */
    public static final class PendingEvent {
        public final String name;
        public final Map<String, Object> params;
        public PendingEvent(String name, Map<String, Object> params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Starts empty and is replaced each time getDeviceId reads a non-empty id; it is the fallback
     * when the store is unreachable or returns nothing.
     */
    public volatile String lastKnownDeviceId = "";

    /**
     * Null until the first named event without its own session_id passes through
     * attachCommonParams, which creates and rotates it.
     */
    public volatile String sessionId;
    /**
     * attachCommonParams refreshes this on every event it gives a session id, not only on
     * rotation, so the 30-minute limit counts from the last such event.
     */
    public long sessionStartTime = 0L;
    /**
     * Used only to persist previous_session_id when a new session is created.
     */
    public final SettingsStore settings = SettingsStore.getInstance();

    /**
     * Set by handleAdResponse to its now argument, even when the request id is rejected;
     * trackEvent passes it as a string to ExperimentEvents.fillCommonFields.
     */
    public volatile long lastRequestTime;

    /**
     * Holds the once-per-key reporter.
     */
    public final Monitor monitor = new Monitor();

    /** Reports that fire once per key and event in the process. */
    public static final class Monitor {
        public final OnceReporter onceReporter = new OnceReporter();
    }

    /**
     * Runs a task only for the first call with a given key and event name pair.
     */
    public static final class OnceReporter {
        public interface Task {
            void report(String key, String eventName);
        }

        /**
         * A concurrent set whose add is atomic, so when threads race on the same pair, exactly one
         * sees true.
         */
        private final java.util.Set<String> reported = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        public void reportOnce(String key, String eventName, Task task) {
            if (reported.add(key + "\u001f" + eventName)) {
                task.report(key, eventName);
            }
        }
    }

    /**
     * timestamp is the time of buffering, which can differ from the "timestamp" value inside
     * params.
     */
    public static final class BufferedEvent {
        public final String name;
        public final Map<String, Object> params;
        public final long timestamp;

        /**
         * The argument order (params, name, timestamp) differs from the field order; recordEvent
         * relies on this order.
         */
        public BufferedEvent(HashMap<String, Object> params, String name, long timestamp) {
            this.name = name;
            this.params = params;
            this.timestamp = timestamp;
        }
    }

    /**
     * Double-checked creation: the volatile instance field makes the fully built object visible to
     * threads that skip the lock.
     */
    public static AdSdkCore getInstance() {
        if (instance == null) {
            synchronized (AdSdkCore.class) {
                if (instance == null) {
                    instance = new AdSdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Attempt to hand the event to the telemetry queue; if that fails, buffer it in memory.
     */
    public final boolean trackEvent(String eventName, HashMap<String, Object> params) {
        // eventName and params must be non-null; an empty name or an empty map is rejected without
        // side effects.
        if (eventName.isEmpty() || params.isEmpty()) return false;

        // Use a defensive copy so external param maps are never mutated
        HashMap<String, Object> enrichedParams = new HashMap<>(params);
        // Enrichment order matters: common params, session id and device params are merged first,
        // then fillCommonFields adds the "adn" fields with lastRequestTime and the device id.
        attachCommonParams(eventName, enrichedParams);
        ExperimentEvents.fillCommonFields("adn", String.valueOf(lastRequestTime), getDeviceId(), enrichedParams);

        // The name sent by reportSdkEvent is checked as an outcome event; every other name, such
        // as the one from cacheAdEntries, must pass the assignment check. An event that fails is
        // dropped and false is returned.
        if ("bb84eac2".equals(eventName)) {
            if (!ExperimentEvents.isValidOutcomeEvent(enrichedParams)) {
                Objects.toString(enrichedParams.get("event_id"));
                return false;
            }
        } else {
            if (!ExperimentEvents.isValidAssignmentEvent(enrichedParams)) {
                Objects.toString(enrichedParams.get("event_id"));
                return false;
            }
        }

        // Read once so a concurrent reassignment cannot split the null check from the use.
        TelemetryQueue queue = telemetryQueue;
        if (queue == null || !queue.enabled) {
            // The return value reports whether a pending slot was reserved, not whether the event
            // was sent.
            return enqueuePending(eventName, enrichedParams);
        }

        // Flush earlier pending items before sending current event to keep order.
        if (pendingCount.get() > 0) {
            // flushPending stops at the first event the queue rejects; the current event is still
            // offered afterwards.
            flushPending();
        }

        // The third argument is true on this path and in flushPending, and false in recordEvent.
        if (queue.enqueueEvent(eventName, enrichedParams, true)) {
            return true;
        }

        // Rejected events join the pending queue; scheduleFlush is requested only when the queue
        // has persistEnabled set.
        boolean enqueued = enqueuePending(eventName, enrichedParams);
        if (enqueued && queue.persistEnabled) {
            queue.scheduleFlush(true, false);
        }
        return enqueued;
    }

    /**
     * Reserves a slot by compare-and-set before inserting. For example, if two threads both read
     * 1023, one moves the count to 1024, and the other fails its CAS, rereads 1024 and returns
     * false.
     */
    public final boolean enqueuePending(String eventName, HashMap<String, Object> params) {
        // Capacity-first: reserve slot before insert to avoid race overflow.
        while (true) {
            int current = pendingCount.get();
            if (current >= MAX_PENDING_COUNT) {
                Objects.toString(params.get("event_id"));
                return false;
            }
            if (pendingCount.compareAndSet(current, current + 1)) {
                break;
            }
        }

        // An unmodifiable copy keeps the queued event independent of the enriched map held by the
        // caller.
        Map<String, Object> safeParams = Collections.unmodifiableMap(new HashMap<>(params));
        boolean added = pendingQueue.offer(new PendingEvent(eventName, safeParams));
        // On the unbounded ConcurrentLinkedQueue the offer returns true; the failure branch gives
        // back the reserved slot so the count stays equal to the queue length.
        if (!added) {
            pendingCount.decrementAndGet();
            return false;
        }
        return true;
    }

    /**
     * Peeks before polling, so an event the queue rejects stays at the head and is retried first
     * on the next flush, keeping the original order.
     */
    public final void flushPending() {
        if (!flushing.compareAndSet(false, true)) {
            return;
        }
        try {
            TelemetryQueue queue = telemetryQueue;
            // Returns without draining; the finally block still clears the flushing flag.
            if (queue == null || !queue.enabled) {
                return;
            }
            while (true) {
                PendingEvent pending = pendingQueue.peek();
                if (pending == null) {
                    break;
                }
                if (!queue.enqueueEvent(pending.name, pending.params, true)) {
                    break;
                }
                // The count drops only when an element was actually removed, so it keeps matching
                // the queue.
                if (pendingQueue.poll() != null) {
                    pendingCount.decrementAndGet();
                }
            }
        } finally {
            // Runs even if enqueueEvent throws; otherwise every later flush would return at once.
            flushing.set(false);
        }
    }

    /**
     * A non-null params map is changed in place (common params, tracking ids, timestamp), so
     * callers that reuse their map pass a copy. Any exception is swallowed and the event is lost.
     */
    public final void recordEvent(String eventName, Map<String, Object> params) {
        if (!enabled) {
            return;
        }

        try {
            if (params == null) {
                params = new HashMap<>();
            }

            // Remember the caller's timestamp before common params are merged in
            Object originalTimestamp = params.get("timestamp");

            // Runs after the caller's timestamp is captured, so a timestamp merged in here is only
            // used when the caller supplied none.
            attachCommonParams(eventName, params);

            // Tracking ids are added after the common params.
            sessionTracker.attachTrackingIds(params);

            // Ensure timestamp is a positive Long; fall back to the current time.
            Object ts = originalTimestamp != null ? originalTimestamp : params.get("timestamp");
            // A Number is truncated with longValue, so 1.7E12 becomes 1700000000000.
            final Long tsLong;
            if (ts instanceof Number) {
                tsLong = ((Number) ts).longValue();
            } else if (ts instanceof String) {
                Long parsed;
                try {
                    // A non-numeric string such as "abc" throws and gives null.
                    parsed = Long.parseLong((String) ts);
                } catch (Exception ignored) {
                    parsed = null;
                }
                tsLong = parsed;
            } else {
                tsLong = null;
            }
            // Null, zero or negative values fall back to now; for example "0" parses to 0 and is
            // replaced, while "1700000000000" is kept as a Long.
            params.put("timestamp", (tsLong != null && tsLong > 0) ? tsLong : System.currentTimeMillis());

            TelemetryQueue queue = telemetryQueue;
            // Sent with false as the third argument; unlike trackEvent, there is no pending path
            // here.
            if (queue != null && queue.enabled) {
                telemetryQueue.enqueueEvent(eventName, params, false);
            } else {
                // Make defensive copy to prevent caller mutation
                HashMap<String, Object> safeParams = new HashMap<>(params);
                // The buffered entry gets its own copy, stamped with the buffering time.
                BufferedEvent record = new BufferedEvent(safeParams, eventName, System.currentTimeMillis());
                eventQueue.offer(record);
                if (debugLogging) {
                    Objects.toString(originalTimestamp);
                    eventQueue.size();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Escape hatch for events not covered by convenience methods.
     */
    public final void reportCustomEvent(Map<String, Object> properties, String tag, String external_request_id) {
        // tag is stored as request_id and external_request_id as track_id; the caller's properties
        // are added through putExtras after these keys.
        if (!enabled) {
            return;
        }

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", tag)
                    .put("track_id", external_request_id)
                    .putExtras(properties);

            // builder.toMap() is a fresh map, which recordEvent may change freely.
            recordEvent("4d235817", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * 兜底事件：记录 AdSdkCore 内部异常。
     */
    public final void reportInternalError(String internalErrorName, Throwable e, HashMap<String, Object> properties) {
        // properties and e must be non-null. Otherwise the NullPointerException is caught below
        // and nothing is recorded.
        if (!enabled) {
            return;
        }

        try {
            HashMap<String, Object> params = new HashMap<>();
            // Set before the loop, so a non-null "timestamp" in properties replaces it; null
            // values in properties are skipped.
            params.put("timestamp", System.currentTimeMillis());
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value != null) {
                    params.put(key, value);
                }
            }
            // Set after the loop, so this value wins over a properties entry with the same key.
            params.put("internal_error_name", internalErrorName);
            String message = e.getMessage();
            if (message != null) {
                params.put("internal_error_message", message);
            }
            // A copy is passed because recordEvent changes its map in place.
            recordEvent("fd91a2d8", new HashMap<>(params));
        } catch (Exception inner) {
        }
    }

    /** Returns the current device id, falling back to the last known one. */
    public final String getDeviceId() {
        // Uses the instance context when set, otherwise the holder's context; with neither, only
        // the cached id can be returned.
        Context ctx = (context != null) ? context : AppContextHolder.context;
        if (ctx != null) {
            try {
                // Reads the store on each call; a non-empty result refreshes lastKnownDeviceId,
                // and an empty or null one is replaced by the cached value.
                String gaid = AdnDidStore.getInstance(ctx).getAdnDid();
                if (gaid != null && !gaid.isEmpty()) {
                    lastKnownDeviceId = gaid;
                }
                if (gaid == null || gaid.isEmpty()) {
                    gaid = lastKnownDeviceId;
                }
                return gaid;
            } catch (Throwable t) {
            }
        }
        // Reached when no context exists or the store throws; the result is "" if no id was ever
        // read.
        return lastKnownDeviceId;
    }

    /**
     * Merges provider info into sdkData, sets session_id when it is missing, then adds device
     * params. sdkData is changed in place; a null or empty eventName still gets provider info and
     * device params.
     */
    public final void attachCommonParams(String eventName, Map<String, Object> sdkData) {
        if (telemetryProvider != null) {
            try {
                Map<String, Object> finalParams = null;

                // For these events a flag decides whether the runtime parameter set is used
                boolean useRuntimeParams = false;
                // Only these three event names consult the runtime flag; all others always use
                // getBaseInfo().
                if (eventName != null && !eventName.isEmpty()) {
                    if ("ae7ceba7".equals(eventName)
                            || "1ea8f9c4".equals(eventName)
                            || "3205d189".equals(eventName)) {
                        try {
                            // Any failure while reading or parsing the flag leaves
                            // useRuntimeParams false, so base info is used.
                            useRuntimeParams = FlagReader.parse(
                                    DynamicParamStore.getInstance().get(ConfigKeys.RUNTIME_COMMON_PARAMS)).enabled;
                        } catch (Throwable ignored) {
                        }
                    }
                }
                finalParams = useRuntimeParams
                        ? telemetryProvider.getRuntimeInfo()
                        : telemetryProvider.getBaseInfo();
                // Provider failures here are swallowed, and session and device params are still
                // added below.
                MapMerger.merge(sdkData, finalParams);
            } catch (Throwable t) {
            }
        }

        // Set session_id only for named events that have no session_id yet.
        if (eventName != null && !eventName.isEmpty()) {
            // A non-empty session_id already in sdkData is left as is, and the session clock is
            // not refreshed.
            Object existingSessionId = sdkData.get("session_id");
            // Treat a blank or missing session_id as absent so we always fill it in.
            if (existingSessionId == null || (existingSessionId instanceof String && ((String) existingSessionId).isEmpty())) {
                // One timestamp serves both the rotation check and the new session id.
                long currentTime = System.currentTimeMillis();

                // Rotate session after 30 minutes (1_800_000 ms) of inactivity.
                // Session ID format: "sess_{epochMillis}_{hex-random}".
                boolean needNewSession = (sessionId == null) ||
                        (sessionStartTime > 0 && (currentTime - sessionStartTime) > 30 * 60 * 1000);

                // Example: sessionStartTime 1000000 and now 2800001 give a gap of 1800001, which
                // is over 1800000, so a new session starts. A non-null id with sessionStartTime 0
                // is never rotated.
                if (needNewSession) {
                    // Math.random() * 0x1000 gives an int in [0, 4096), so the suffix has one to
                    // three hex digits; for example 2748 becomes "abc".
                    int integerHash = (int) (Math.random() * 0x1000);
                    sessionId = "sess_" + currentTime + "_" + Integer.toHexString(integerHash);
                    sessionStartTime = currentTime;
                    if (context != null) {
                        // The new id is persisted only when the instance context is set.
                        settings.putString("previous_session_id", sessionId, 2);
                    }
                }

                // Refreshed on every call that fills session_id, which makes the 30-minute window
                // slide.
                sessionStartTime = currentTime;
                String currentSessionId = sessionId;
                if (currentSessionId != null && !currentSessionId.isEmpty()) {
                    sdkData.put("session_id", currentSessionId);
                }
            }
        }
        // Runs for every call, including unnamed events and those that already had a session id.
        DeviceParamsFiller.putDeviceParams(AppContextHolder.context, sdkData);
    }

    /**
     * Nullable price and adn values are passed through as they are; adType is stored by name, or
     * null.
     */
    public final void reportAdLoss(String requestId, String trackId, AdFormat adType, long spaceId, int lossReason, String lossReasonName, Double highestLossPrice, Integer adnId, String reqUuid) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", trackId)
                    .put("ad_type", adType != null ? adType.name() : null)
                    .put("space_id", Long.valueOf(spaceId))
                    .put("loss_reason", Integer.valueOf(lossReason))
                    .put("loss_reason_name", lossReasonName)
                    .put("highest_loss_price", highestLossPrice)
                    .put("adn_id", adnId)
                    .put("req_uuid", reqUuid)
                    .putExtras(null);

            recordEvent("214921c6", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * win_price is boxed from a primitive, while expect_cost_price may be null.
     */
    public final void reportAdWin(String requestId, String trackId, AdFormat adType, long spaceId, double winPrice, Double expectCostPrice, String encryptedPrice, String mediaId) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", trackId)
                    .put("ad_type", adType != null ? adType.name() : null)
                    .put("space_id", Long.valueOf(spaceId))
                    .put("win_price", Double.valueOf(winPrice))
                    .put("expect_cost_price", expectCostPrice)
                    .put("encrypted_price", encryptedPrice)
                    .put("media_id", mediaId)
                    .putExtras(null);

            recordEvent("208b52eb", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * The SDK outcome event is sent before the enabled check, so it goes out even when recording
     * is off. A request id that is reported again replaces its ImpressionState, which restarts the
     * time_to_show clock.
     */
    public final void reportAdRequest(String newRequestID, long spaceId, AdFormat adType, int sessionAdNumber, Map<String, Object> customParams) {
        HashMap<String, Object> sdkExtras = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
        sdkExtras.put("request_id", newRequestID);
        sdkExtras.put("space_id", spaceId);
        sdkExtras.put("ad_type", adType == null ? "unknown" : adType.name());
        reportSdkEvent("request", sdkExtras);
        if (!enabled) return;

        try {
            // Track impression state for the time-to-show metric
            if (newRequestID != null && !newRequestID.isEmpty()) {
                impressionStates.put(newRequestID, new ImpressionState());
            }

            ParamsBuilder builder = new ParamsBuilder()
                    .withRequestId(newRequestID)
                    .withSpaceId(spaceId)
                    .withExtras(adType);
            // custom_params holds the caller's map object itself, not the copy made above.
            builder.params.put("ad_count", sessionAdNumber);
            builder.params.put("custom_params", customParams);

            recordEvent("28d85dfe", builder.toMap());
        } catch (Exception e) {
        }
    }

    public final void reportAdShown(AdFormat adType, AdInfo adInfo, HashMap<String, Object> extendParam) {
        // extendParam and adType must be non-null. The copy and adType.name() run outside the try
        // block, so a null there throws to the caller.
        if (adInfo == null) return;

        // The SDK event is reported even when event recording is disabled
        HashMap<String, Object> sdkExtras = new HashMap<>(extendParam);
        sdkExtras.put("request_id", adInfo.getOriginLoadRequestId());
        sdkExtras.put("track_id", adInfo.trackId);
        sdkExtras.put("space_id", adInfo.spaceId);
        sdkExtras.put("ad_type", adType.name());
        if (adInfo.mediaId > 0) {
            sdkExtras.put("media_id", adInfo.mediaId);
        }
        // Experiment fields are added to the SDK event here and, separately, to the recorded event
        // below.
        adInfo.addExperimentTelemetryFields(sdkExtras);
        reportSdkEvent("shown", sdkExtras);

        if (!enabled) return;

        try {
            String requestId = adInfo.getOriginLoadRequestId();
            String trackId = adInfo.trackId;
            // The space id from trackBackData is used only when it is positive; otherwise
            // adInfo.spaceId is used.
            long spaceId = (adInfo.trackBackData != null && adInfo.trackBackData.spaceId > 0)
                    ? adInfo.trackBackData.spaceId
                    : adInfo.spaceId;

            // Calculate time-to-show from impression state.
            long currentTime = System.currentTimeMillis();
            // With no entry, for example when no request was reported, one is created now, so
            // time_to_show is about 0. With a request at 1000 and a show at 3500, it is 2500.
            ImpressionState impressionState = impressionStates.get(requestId);
            if (impressionState == null && requestId != null && !requestId.isEmpty()) {
                impressionState = new ImpressionState();
                impressionStates.put(requestId, impressionState);
            }
            long timeToShow = (impressionState != null) ? currentTime - impressionState.createdAt : 0;
            if (impressionState != null) {
                // reportAdClick measures time_to_click from this value.
                impressionState.lastShownAt = currentTime;
            }

            AdRequestParams requestParams = new AdRequestParams()
                    .withRequestId(requestId)
                    .withTrackId(trackId)
                    .withExtras(adType)
                    .withSpaceId(spaceId);
            requestParams.params.put("time_to_show", timeToShow);
            requestParams.params.put("bid_price", adInfo.bidPrice);
            if (adInfo.minaId > 0) {
                requestParams.params.put("mina_id", adInfo.minaId);
            }

            // Only a String render_type is copied explicitly; putExtras then adds every entry of
            // extendParam anyway.
            if (extendParam.containsKey("render_type")) {
                Object rt = extendParam.get("render_type");
                if (rt instanceof String) {
                    requestParams.params.put("render_type", (String) rt);
                }
            }
            requestParams.putExtras(extendParam);

            // Check APK cache when impression occurs; false when the check is not possible
            Boolean apkCacheResult = null;
            // has_cached_apk is left out for ads that are not downloads or have no APK urls. It is
            // false when there is no context or the check throws.
            if (adInfo.appInfo != null && !adInfo.appInfo.apkUrls.isEmpty()
                    && AdActionHelper.isDownloadAd(adInfo)) {
                apkCacheResult = Boolean.FALSE;
                Context ctx = context;
                if (ctx != null) {
                    try {
                        apkCacheResult = ApkFileValidator.isCachedApkValid(
                                ctx, adInfo);
                    } catch (Exception e) {
                    }
                }
            }
            if (apkCacheResult != null) {
                requestParams.put("has_cached_apk", apkCacheResult);
            }
            HashMap<String, Object> eventParams = requestParams.toMap();
            adInfo.addExperimentTelemetryFields(eventParams);
            recordEvent("43218a30", eventParams);
        } catch (Exception e) {
        }
    }

    /** Overload of {@link #reportAdShown} accepting fields directly. */
    public final void reportAdShownById(String experiment_id, String lagrange_request_id, AdFormat adType, long spaceId, Map<String, Object> extendParam) {
        HashMap<String, Object> sdkExtras = extendParam == null ? new HashMap<>() : new HashMap<>(extendParam);
        sdkExtras.put("request_id", experiment_id);
        sdkExtras.put("track_id", lagrange_request_id);
        sdkExtras.put("space_id", spaceId);
        sdkExtras.put("ad_type", adType == null ? "unknown" : adType.name());
        reportSdkEvent("shown", sdkExtras);
        if (!enabled) return;

        try {
            long currentTime = System.currentTimeMillis();
            ImpressionState impressionState = impressionStates.get(experiment_id);
            if (impressionState == null && experiment_id != null && !experiment_id.isEmpty()) {
                impressionState = new ImpressionState();
                impressionStates.put(experiment_id, impressionState);
            }
            if (impressionState != null) {
                impressionState.lastShownAt = currentTime;
            }

            AdRequestParams requestParams = new AdRequestParams()
                    .withRequestId(experiment_id)
                    .withTrackId(lagrange_request_id)
                    .withExtras(adType)
                    .withSpaceId(spaceId);

            requestParams.putExtras(extendParam);

            recordEvent("43218a30", requestParams.toMap());
        } catch (Exception e) {
        }
    }

    /** Public API: report that a dialog was shown. */
    public final void reportPopupShow(String requestId, String trackId, String popupType, String popupId, String triggerEvent, boolean isBlocking, HashMap<String, Object> extendParam) {
        // popup_source is always "sdk" and is_system_dialog always false; caller extras are merged
        // last.
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", trackId)
                    .put("popup_type", popupType)
                    .put("popup_id", popupId)
                    .put("popup_source", "sdk")
                    .put("trigger_event", triggerEvent)
                    .put("is_system_dialog", Boolean.FALSE)
                    .put("is_blocking", Boolean.valueOf(isBlocking))
                    .putExtras(extendParam);

            recordEvent("15967f45", builder.toMap());
        } catch (Exception e) {
        }
    }

    /** Public API: report that a dialog was dismissed. */
    public final void reportPopupDismiss(String requestId, String trackId, String popupType, String popupId, String dismissReason, Long timeSinceShow, HashMap<String, Object> extendParam) {
        // time_since_show may be null and is passed through.
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", trackId)
                    .put("popup_type", popupType)
                    .put("popup_id", popupId)
                    .put("dismiss_reason", dismissReason)
                    .put("time_since_show", timeSinceShow)
                    .putExtras(extendParam);

            recordEvent("1d5f5ba1", builder.toMap());
        } catch (Exception e) {
        }
    }

    /** Public API: report an action taken in a dialog. */
    public final void reportPopupAction(String requestId, String trackId, String popupType, String popupId, String actionType, String buttonText, String decision, Long timeSinceShow, HashMap<String, Object> extendParam) {
        // Records the chosen action, the button text and the decision, plus the time since the
        // popup was shown.
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", trackId)
                    .put("popup_type", popupType)
                    .put("popup_id", popupId)
                    .put("action_type", actionType)
                    .put("button_text", buttonText)
                    .put("decision", decision)
                    .put("time_since_show", timeSinceShow)
                    .putExtras(extendParam);

            recordEvent("99a956ae", builder.toMap());
        } catch (Exception e) {
        }
    }

    public final void reportAdClick(String requestId, String postbackId, AdFormat adType, Map<String, Object> customParams) {
        HashMap<String, Object> sdkExtras = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
        sdkExtras.put("request_id", requestId);
        sdkExtras.put("track_id", postbackId);
        sdkExtras.put("ad_type", adType == null ? "unknown" : adType.name());
        // The SDK click event is sent before the enabled check.
        reportSdkEvent("click", sdkExtras);

        if (!enabled) return;

        try {
            // Calculate time from impression to click
            long currentTime = System.currentTimeMillis();
            ImpressionState impressionState = impressionStates.get(requestId);
            // Example: lastShownAt 10000 and now 14500 give 4500. With no entry, or a lastShownAt
            // of 0, the result is 0.
            long timeToClick = (impressionState != null && impressionState.lastShownAt > 0)
                    ? currentTime - impressionState.lastShownAt
                    : 0;

            // Only inject when caller did not provide a value or when it is above one hour
            // (3_600_000 ms). Defensive copy avoids mutating the caller's map.
            Map<String, Object> clickParams = customParams != null
                    ? new HashMap<>(customParams)
                    : new HashMap<>();
            Object existingTime = clickParams.get("time_to_click");
            // A numeric caller value up to one hour is kept; for example 5000 stays, while 4000000
            // or the String "5000" is replaced by the computed value.
            if (!(existingTime instanceof Number) ||
                    ((Number) existingTime).longValue() > 3_600_000L) {
                clickParams.put("time_to_click", timeToClick);
            }

            ParamsBuilder builder = new ParamsBuilder()
                    .withRequestId(requestId)
                    .withTrackId(postbackId)
                    .withExtras(adType)
                    .putExtras(clickParams);

            recordEvent("b0b1c4bd", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * visitTime is stored as view_duration.
     */
    public final void reportLandingView(long visitTime, String requestId, String postbackId, String landingUrl) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", postbackId)
                    .put("landing_url", landingUrl)
                    .put("view_duration", Long.valueOf(visitTime))
                    .putExtras(null);

            recordEvent("ee8f376e", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * close_type and close_reason are set before the custom params are merged in.
     */
    public final void reportAdClose(String experiment_id, String lagrange_request_id, AdFormat adType, String closeType, String closeReason, Map<String, Object> customParams) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .withRequestId(experiment_id)
                    .withTrackId(lagrange_request_id)
                    .withExtras(adType);
            builder.params.put("close_type", closeType);
            builder.params.put("close_reason", closeReason);

            recordEvent("58cd087a", builder.putExtras(customParams).toMap());
        } catch (Exception e) {
        }
    }

    /**
     * The SDK valid_exposure event is sent before the enabled check and carries no ad_type.
     */
    public final void reportExposure(String experiment_id, String lagrange_request_id, int visibilityPercent, long visibilityDuration, Map<String, Object> customParams) {
        HashMap<String, Object> sdkExtras = customParams == null ? new HashMap<>() : new HashMap<>(customParams);
        sdkExtras.put("request_id", experiment_id);
        sdkExtras.put("track_id", lagrange_request_id);
        reportSdkEvent("valid_exposure", sdkExtras);

        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .withRequestId(experiment_id)
                    .withTrackId(lagrange_request_id);
            builder.params.put("visibility_percent", visibilityPercent);
            builder.params.put("visibility_duration", visibilityDuration);

            recordEvent("7a35dbeb", builder.putExtras(customParams).toMap());
        } catch (Exception e) {
        }
    }

    /**
     * errorType is stored as error_reason and fallbackResult as fallback_action.
     */
    public final void reportErrorFallback(String requestId, String postbackId, String errorType, String fallbackResult) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .requestId(requestId)
                    .trackId(postbackId)
                    .put("error_reason", errorType)
                    .put("fallback_action", fallbackResult)
                    .putExtras(null);

            recordEvent("c2d39265", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * The request and track ids are always null here; reason fills permission_name.
     */
    public final void reportPermissionRequest(String permission, String reason) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .requestId(null)
                    .trackId(null)
                    .put("permission_type", permission)
                    .put("permission_name", reason)
                    .putExtras(null);

            recordEvent("740edcbc", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * summary fills user_action and duration fills request_duration.
     */
    public final void reportPermissionResult(String requestId, String postbackId, String permission, String reason, boolean granted, long duration, String summary) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .requestId(requestId)
                    .trackId(postbackId)
                    .put("permission_type", permission)
                    .put("permission_name", reason)
                    .put("granted", Boolean.valueOf(granted))
                    .put("request_duration", Long.valueOf(duration))
                    .put("user_action", summary)
                    .putExtras(null);

            recordEvent("0bafde34", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * permission_type is always "all" and click_source always "compliance_view".
     */
    public final void reportComplianceClick(String requestId, String trackId, String permissionUrl) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .requestId(requestId)
                    .trackId(trackId)
                    .put("permission_type", "all")
                    .put("permission_url", permissionUrl)
                    .put("click_source", "compliance_view")
                    .putExtras(null);

            recordEvent("d209faff", builder.toMap());
        } catch (Exception e) {
        }
    }

    /** Helper for generic SDK events. */
    public final void reportSdkEvent(String event_type, HashMap<String, Object> customParams) {
        // customParams must be non-null. This path ignores enabled, and an empty outcome map from
        // buildOutcomeEvent sends nothing.
        HashMap<String, Object> sdkExtras = new HashMap<>(customParams);
        sessionTracker.attachTrackingIds(sdkExtras);
        HashMap<String, Object> storageEvent = ExperimentEvents.buildOutcomeEvent(
                sdkExtras, "adn", event_type, System.currentTimeMillis());
        if (!storageEvent.isEmpty()) {
            trackEvent("bb84eac2", storageEvent);
        }
    }

    /** Helper for events that carry their timestamp in customParams. */
    public final void reportTimestampedEvent(String eventName, Map<String, Object> customParams) {
        // A non-null customParams map gets a timestamp added in place when it has none, and
        // recordEvent then changes it further.
        if (!enabled) return;

        try {
            if (customParams == null) {
                customParams = new HashMap<>();
            }

            // Only set timestamp if not already provided by caller
            if (!customParams.containsKey("timestamp")) {
                customParams.put("timestamp", System.currentTimeMillis());
            }

            recordEvent(eventName, customParams);
        } catch (Exception e) {
        }
    }

    /**
     * The connectionType argument is stored under deeplink_url.
     */
    public final void reportDeeplink(String requestId, String postbackId, String connectionType) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", postbackId)
                    .put("deeplink_url", connectionType)
                    .putExtras(null);

            recordEvent("4534d202", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * The status argument is stored under deeplink_url.
     */
    public final void reportDeeplinkOpen(String requestId, String postbackId, String status) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("track_id", postbackId)
                    .put("deeplink_url", status)
                    .putExtras(null);

            recordEvent("efc49457", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * apkUrl is stored as package_name and jumpType as launch_method.
     */
    public final void reportWxLaunch(String splashRequestId, String trackId, String wxAppId, String miniId, String path, String apkUrl, String jumpType) {
        if (!enabled) return;

        try {
            ParamsBuilder builder = new ParamsBuilder()
                    .requestId(splashRequestId)
                    .trackId(trackId)
                    .put("wx_app_id", wxAppId)
                    .put("wx_mini_program_id", miniId)
                    .put("wx_mini_program_path", path)
                    .put("package_name", apkUrl)
                    .put("launch_method", jumpType)
                    .putExtras(null);

            recordEvent("9247c3b4", builder.toMap());
        } catch (Exception e) {
        }
    }

    /**
     * Null becomes "" and other values are trimmed.
     */
    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Groups features by assignment id and sends one assignment event per id not seen before. The
     * LinkedHashMap keeps ids in first-seen order, so events go out in feature order.
     */
    public final void cacheAdEntries(FeatureSet paramSet, String requestId, long lastRequestTime, String n) {
        if (paramSet == null || !paramSet.enabled) return;

        List<AdItem> features = paramSet.features;
        if (features.isEmpty()) return;

        n = trimOrEmpty(n);
        String affiliateId = String.valueOf(lastRequestTime);
        Map<String, List<AdItem>> group = new LinkedHashMap<>();
        for (AdItem item : features) {
            // Items whose lineageField is "request_id" use requestId; all others use the trimmed
            // n.
            String lineageId = "request_id".equals(item.lineageField) ? requestId : n;
            // Items with a blank lineage value are skipped and produce no event.
            if (lineageId == null || lineageId.trim().isEmpty()) continue;
            String experimentId = ExperimentEvents.buildAssignmentId(
                    item, affiliateId, lineageId);
            List<AdItem> items = group.get(experimentId);
            if (items == null) {
                items = new ArrayList<>();
                group.put(experimentId, items);
            }
            items.add(item);
        }
        for (Map.Entry<String, List<AdItem>> experimentIdEntry : group.entrySet()) {
            // 先以占位对象尝试插入；若 key 已存在则跳过本条事件上报。
            String experimentId = experimentIdEntry.getKey();
            CacheKey placeholderKey = new CacheKey(experimentId);
            // putIfAbsent claims the id atomically; an id already sent, or being sent by another
            // thread, is skipped.
            if (cacheKeys.putIfAbsent(experimentId, placeholderKey) != null) {
                continue;
            }
            // 维护FIFO队列，并在超出上限时驱逐最老的缓存项；
            // cacheKeys.remove(k.key, k) 仅在值匹配时才删除。
            cacheKeyQueue.offer(placeholderKey);
            // Example: with 8193 ids cached, the oldest queued key is polled and removed. A key
            // whose map entry was already replaced or released leaves the size unchanged, so the
            // loop polls again.
            while (cacheKeys.size() > 8192) {
                CacheKey k = cacheKeyQueue.poll();
                if (k == null) {
                    break;
                }
                cacheKeys.remove(k.key, k);
            }
            List<AdItem> items = experimentIdEntry.getValue();
            long startTime = System.currentTimeMillis();
            HashMap<String, Object> assignmentEvent = ExperimentEvents.buildAssignmentEvent(
                    items, affiliateId, n, requestId, "adn", startTime);
            // trackEvent returns false when validation fails or no pending slot is left.
            boolean recordEvent = trackEvent("306d9f00", assignmentEvent);
            if (!recordEvent) {
                // Release the placeholder so a later attempt can report it again
                cacheKeys.remove(placeholderKey.key, placeholderKey);
                // Releasing both the map entry and the queue node lets a later call report this id
                // again.
                cacheKeyQueue.remove(placeholderKey);
            }
        }
    }

    /**
     * The result bound to request id n while it is fresh; FeatureFlagResolver.ENABLED otherwise.
     */
    public final FeatureFlagResolver lookupAdConfig(String n) {
        // The key is trimmed before the lookup; a stale or missing entry, or one without a source,
        // yields FeatureFlagResolver.ENABLED.
        long now = System.currentTimeMillis();
        AdTrackingManager.ContextEntry cached = sessionTracker.requestCache.getIfFresh(now, AdTrackingManager.trimOrEmpty(n));
        FeatureFlagResolver trackedResult = cached == null ? null : cached.source;
        return trackedResult != null ? trackedResult : FeatureFlagResolver.ENABLED;
    }

    public final boolean handleAdResponse(String requestId, Map<String, String> headers, Iterable<String> newResourceId, long now, FeatureSet cs, String n) {
        // lastRequestTime is recorded before the request id is checked, so even a rejected call
        // updates it.
        lastRequestTime = now;
        if (requestId == null || requestId.trim().isEmpty()) {
            return false;
        }

        String affiliateId = String.valueOf(now);
        n = trimOrEmpty(n);
        // The parse result is read only through its complete flag and its config.
        ConfigParser.ParseResult parsed = ConfigParser.parseConfig(headers, "adn", null);
        FeatureFlagResolver flightResult = parsed.config;
        String requestProvider = requestId;

        // An incomplete or disabled parse still records tracking, using a result built from cs
        // alone, and returns false without caching assignments.
        if (!parsed.complete || !flightResult.enabled) {
            FeatureFlagResolver trackResult = FeatureFlagResolver.create(cs, null);
            sessionTracker.trackEventBasic(trackResult, requestProvider, affiliateId, n);
            if (newResourceId != null) {
                for (String trackingCode : newResourceId) {
                    sessionTracker.trackEvent(trackResult, trackingCode, requestProvider, affiliateId, n);
                }
            }
            return false;
        }

        FeatureSet mergedFlight = flightResult.config;
        if (cs != null) {
            // Merging happens only when cs is given; otherwise the header config is used alone.
            mergedFlight = cs.merge(mergedFlight);
        }
        flightResult = FeatureFlagResolver.create(mergedFlight, flightResult.settings);
        // If the merged config turns out disabled, the same cs-only fallback as above applies.
        if (!flightResult.enabled) {
            FeatureFlagResolver trackResult = FeatureFlagResolver.create(cs, null);
            sessionTracker.trackEventBasic(trackResult, requestProvider, affiliateId, n);
            if (newResourceId != null) {
                for (String trackingCode : newResourceId) {
                    sessionTracker.trackEvent(trackResult, trackingCode, requestProvider, affiliateId, n);
                }
            }
            return false;
        }

        // On success, tracking uses the merged result, and its config drives the assignment
        // events, with now serving as the affiliate id.
        sessionTracker.trackEventBasic(flightResult, requestProvider, affiliateId, n);
        if (newResourceId != null) {
            for (String trackingCode : newResourceId) {
                sessionTracker.trackEvent(flightResult, trackingCode, requestProvider, affiliateId, n);
            }
        }
        cacheAdEntries(flightResult.config, requestProvider, now, n);
        return true;
    }

}
