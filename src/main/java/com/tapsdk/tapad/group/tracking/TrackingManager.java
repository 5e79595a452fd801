/*
 * Collects SDK status events and experiment events and passes them to a native-backed
 * TelemetryQueue, which is built once in init from cached server settings. Status events go
 * through reportStatusEvent: trace ids are mirrored between alias keys, common device and app
 * fields are merged in, the hashed whitelist filters the event, and Sirius decision fields are
 * attached before recordEvent enqueues it. Experiment assignment, exposure and outcome events
 * share recordExperimentEvent, which validates each event and sends it straight to the queue. When
 * the queue refuses an event or is not ready, the event waits in a bounded in-memory queue that
 * flushPendingExperimentEvents drains in order. Assignment events are deduplicated by event id,
 * with a bounded set of recent ids.
 */
package com.tapsdk.tapad.group.tracking;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.tapad.AdItem;
import com.tapsdk.tapad.DynamicParamKeys;
import com.tapsdk.tapad.EventEndpoints;
import com.tapsdk.tapad.ExperimentEvents;
import com.tapsdk.tapad.FeatureSet;
import com.tapsdk.tapad.FlagReader;
import com.tapsdk.tapad.MapMerger;
import com.tapsdk.tapad.TelemetryQueue;
import com.tapsdk.tapad.group.config.DirichletSdkImpl;
import com.tapsdk.tapad.group.config.MediationDynamicParamManager;
import com.tapsdk.tapad.group.config.SiriusDecisionContext;
import com.tapsdk.tapad.group.config.SiriusDecisionRegistry;
import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.http.RequestInfo;
import com.tapsdk.tapad.group.http.infos.AppInfo;
import com.tapsdk.tapad.group.http.infos.DeviceInfo;
import com.tapsdk.tapad.group.http.infos.ExtraInfo;
import com.tapsdk.tapad.group.http.infos.GeoInfo;
import com.tapsdk.tapad.group.http.infos.SettingsInfo;
import com.tapsdk.tapad.group.model.OaidModel;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 数据上报与追踪
 */
public class TrackingManager {

    /**
     * Passed to TelemetryQueue both as its instance id and as a later constructor argument.
     */
    private static final String TELEMETRY_INSTANCE_ID = "dirichlet_adn";

    /**
     * Set only after the telemetry queue reports itself enabled. recordEvent, reportStatusEvent
     * and sendRequestFillEvent drop their work until then.
     */
    private boolean initialized = false;

    // Native telemetry core; assigned during init.
    private TelemetryQueue rustTelemetry = null;

    private static volatile TrackingManager instance = null;
    /**
     * Holds the session id cached by the previous run, read in init before the current id
     * overwrites it. It is reported as previous_session_id.
     */
    private static String cachedSessionId = "";
    /**
     * A new random id for each TrackingManager object. The singleton makes it one id per process,
     * and init caches it for the next run.
     */
    private final String sessionId = UUID.randomUUID().toString();

    /**
     * Holds the 8-character MD5 fragments built by hashCountlyEventNames. An empty list lets every
     * status event through; otherwise only events whose getValue() equals one of the entries are
     * sent.
     */
    private volatile java.util.List<String> statusKeysWhite = new java.util.ArrayList<>();
    private TelemetryServerUrlManager urlManager = null;

    /**
     * Gates only recordEvent, so it controls status events. Experiment events do not check it.
     */
    private boolean sdkStatusOpen = true;

    /**
     * Kept at 1 or more by init and updateCountlyCount, then passed to the telemetry queue on
     * construction and on reconfigure.
     */
    private volatile int countlyCount = 1;
    private volatile String telemetryServerUrl = EventEndpoints.eventReportPath;

    /**
     * Cap on buffered experiment events. enqueuePendingExperimentEvent rejects new events once the
     * counter reaches it.
     */
    private static final int MAX_PENDING_EXPERIMENT_EVENTS = 1024;
    /**
     * Cap on remembered assignment event ids. Beyond it, the oldest ids are evicted in insertion
     * order.
     */
    private static final int MAX_REPORTED_ASSIGNMENTS = 8192;
    private final SiriusDecisionRegistry siriusDecisionRegistry = new SiriusDecisionRegistry();
    /**
     * Device-level decisions used for events that carry neither a request id nor a track id.
     * Replaced as a whole by registerSiriusDeviceDecisions.
     */
    private volatile SiriusDecisionContext siriusDeviceDecisions = SiriusDecisionContext.fromSdkParam(null);
    private final ConcurrentLinkedQueue<PendingExperimentEvent> pendingExperimentEvents = new ConcurrentLinkedQueue<>();
    /**
     * Tracks the size of pendingExperimentEvents separately, so the cap can be checked atomically
     * without the queue's linear size().
     */
    private final AtomicInteger pendingExperimentEventCount = new AtomicInteger();
    /**
     * Guard that lets only one thread drain the pending queue at a time.
     */
    private final AtomicBoolean flushingExperimentEvents = new AtomicBoolean();
    /**
     * Maps each assignment event id to the marker that scheduled it. Together with
     * reportedAssignmentOrder it forms a bounded FIFO set used for deduplication.
     */
    private final ConcurrentHashMap<String, ReportedAssignment> reportedAssignmentEventIds = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<ReportedAssignment> reportedAssignmentOrder = new ConcurrentLinkedQueue<>();

    /**
     * Marker for one scheduled assignment. Each mark creates its own object, so removals that
     * match by object never discard a marker created by a later mark for the same event id.
     */
    public static final class ReportedAssignment {
        public final String eventId;

        public ReportedAssignment(String eventId) {
            this.eventId = eventId;
        }
    }

    /**
     * Pushes the current countlyCount and telemetryServerUrl to the live queue. It does nothing
     * until both the queue and the URL manager exist, so settings changed before init take effect
     * when the queue is constructed.
     */
    private void applyRustTelemetryConfiguration() {
        TelemetryQueue telemetry = rustTelemetry;
        TelemetryServerUrlManager mgr = urlManager;
        if (telemetry != null && mgr != null) {
            telemetry.reconfigure(countlyCount, telemetryServerUrl, Collections.emptyList());
        }
    }

    /**
     * An experiment event waiting for the telemetry queue. The fields map is an unmodifiable copy
     * made when the event is queued.
     */
    public static final class PendingExperimentEvent {
        public final String eventName;
        public final Map<String, Object> fields;

        public PendingExperimentEvent(String eventName, Map<String, Object> fields) {
            this.eventName = eventName;
            this.fields = fields;
        }
    }

    /**
     * Drains buffered experiment events into the telemetry queue in FIFO order. A second caller
     * returns at once while a drain is running. If the telemetry is missing or disabled, the
     * backlog stays.
     */
    private void flushPendingExperimentEvents() {
        if (!flushingExperimentEvents.compareAndSet(false, true)) {
            return;
        }
        try {
            final TelemetryQueue telemetry = rustTelemetry;
            if (telemetry == null || !telemetry.enabled) {
                return;
            }
            while (true) {
                // Peeks, enqueues and only then polls. An event the queue refuses stays at the
                // head, so order is kept and the drain stops until the next call. The counter
                // drops only for events actually removed.
                PendingExperimentEvent event = pendingExperimentEvents.peek();
                if (event == null) {
                    break;
                }
                if (!telemetry.enqueueEvent(event.eventName, event.fields, true)) {
                    break;
                }
                if (pendingExperimentEvents.poll() != null) {
                    pendingExperimentEventCount.decrementAndGet();
                }
            }
        } finally {
            flushingExperimentEvents.set(false);
        }
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private TrackingManager() {
    }

    /**
     * 返回第一个非空的 URL，否则返回 fallback
     */
    private static String firstNonEmpty(java.util.List<String> urls, String fallback) {
        if (urls != null) {
            for (String url : urls) {
                // Returns the first URL that is neither null nor empty, trimmed. For example, ["",
                // " b "] yields "b". A list of only empty entries falls back.
                if (!TextUtils.isEmpty(url)) return url.trim();
            }
        }
        return fallback;
    }

    /**
     * Turns configured event names into the form compared against status event values. Each
     * non-blank name is trimmed and MD5-hashed as UTF-8, and the 32-char hex digest is cut to
     * characters 12 to 19, giving 8 chars. Duplicates are dropped with first-seen order kept. If
     * hashing throws, the trimmed name itself is kept. A null, empty or all-blank input gives an
     * empty list, which reportStatusEvent reads as "allow all".
     */
    public static List<String> hashCountlyEventNames(List<String> rawEvents) {
        if (rawEvents == null || rawEvents.isEmpty()) {
            return Collections.emptyList();
        }

        final ArrayList<String> hashed = new ArrayList<>(rawEvents.size());
        for (String raw : rawEvents) {
            if (raw == null) {
                continue;
            }

            final String trimmed = raw.trim();
            if (trimmed.isEmpty()) {
                continue;
            }

            String normalized = trimmed;
            if (!normalized.isEmpty()) {
                try {
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] bytes = digest.digest(normalized.getBytes("UTF-8"));

                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        // Masking with 0xFF avoids sign extension on negative bytes, and the
                        // single-digit case is zero-padded so every byte adds exactly two hex
                        // chars.
                        String hex = Integer.toHexString(0xFF & b);
                        if (hex.length() == 1) sb.append('0');
                        sb.append(hex);
                    }
                    String acsMd5 = sb.toString();
                    normalized = acsMd5.substring(12, 20);
                } catch (Exception ignore) {
                }
            }

            if (!normalized.isEmpty() && !hashed.contains(normalized)) {
                hashed.add(normalized);
            }
        }
        if (hashed.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(hashed);
    }

    /**
     * Double-checked locking. It depends on instance being volatile so that other threads never
     * see a partly built object.
     */
    public static TrackingManager getInstance() {
        if (instance == null) {
            synchronized (TrackingManager.class) {
                if (instance == null) {
                    instance = new TrackingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the telemetry queue from cached server settings and reports the SDK init event. A
     * repeated call after success returns at once. If the queue is not enabled, initialized stays
     * false and a later call tries again. Any exception is printed and swallowed.
     */
    public void init(Context context, String thinkingIoUrl, String defaultTelemetryUrl) {
        if (initialized) {
            return;
        }

        long st = System.currentTimeMillis();
        try {
            // Assigned first, because applyRustTelemetryConfiguration and the update methods only
            // act once urlManager is set.
            urlManager = TelemetryServerUrlManager.getInstance(context);

            String serverUrl = TextUtils.isEmpty(thinkingIoUrl)
                    ? "YOUR_TELEMETRY_APP_KEY" : thinkingIoUrl;
            // An explicit default URL wins. Otherwise the URL manager chooses from its cached
            // servers.
            String selectedServerUrl = TextUtils.isEmpty(defaultTelemetryUrl)
                    ? urlManager.getAvailableServerUrl()
                    : defaultTelemetryUrl;
            telemetryServerUrl = selectedServerUrl;
            String appKey = serverUrl;

            // check 配置
            statusKeysWhite = hashCountlyEventNames(urlManager.getCachedCountlyEvents());
            sdkStatusOpen = urlManager.getCachedSdkStatusOpen();
            countlyCount = urlManager.getCachedCountlyCount();
            // Read before cacheSessionId below overwrites the stored value with this run's id.
            cachedSessionId = urlManager.getCachedSessionId();

            // 缓存当前session
            urlManager.cacheSessionId(sessionId);

            // 兜底
            if (countlyCount < 1) {
                countlyCount = 1;
            }

            final TelemetryQueue telemetry = new TelemetryQueue(
                    context,
                    TELEMETRY_INSTANCE_ID,
                    selectedServerUrl,
                    appKey,
                    ExtraInfo.newInstance().getTapadnInstallId(),
                    TELEMETRY_INSTANCE_ID,
                    countlyCount,
                    Collections.emptyList(),
                    false
            );
            rustTelemetry = telemetry;
            if (!telemetry.enabled) {
                new IllegalStateException("Rust telemetry native core is not configured").getMessage();
                return;
            }
            // The queue runs this hook to drain the in-memory backlog of experiment events.
            rustTelemetry.drainCallback = new Runnable() {
                @Override
                public void run() {
                    flushPendingExperimentEvents();
                }
            };
            applyRustTelemetryConfiguration();
            // Set before the flush and the init report, so the reportStatusEvent call below passes
            // its initialized check.
            initialized = true;
            // Drains experiment events that were buffered before the queue existed.
            flushPendingExperimentEvents();

            // 上报：Dirichlet SDK 初始化
            Map<String, Object> data = createCommonSegmentation();
            data.put("previous_session_id", cachedSessionId);
            // Extra device and app fields are added only when the dynamic FullDeviceParams flag
            // parses as enabled.
            if (isFullDeviceParamsTrackingEnabled()) {
                addFullDeviceParams(data);
            }
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_INIT, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("cost time: " + (System.currentTimeMillis() - st));
    }

    /**
     * Returns false when the parameter is missing, fails to parse, or throws.
     */
    private boolean isFullDeviceParamsTrackingEnabled() {
        try {
            return FlagReader.parse(MediationDynamicParamManager.getInstance()
                    .getParam(DynamicParamKeys.FullDeviceParams.key, null)).enabled;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Adds app, device, extra, geo and settings details to the init payload. Each info class
     * writes its own keys into the same map. Build fingerprint, OAID and DRM id are added
     * directly.
     */
    private void addFullDeviceParams(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        AppInfo.newInstance().recordTrackingInitMap(data);
        DeviceInfo.newInstance().recordTrackingInitMap(data);
        data.put("build_fingerprint", android.os.Build.FINGERPRINT);
        data.put("oaid", OaidModel.getOaid());
        data.put("drm_id", DeviceInfo.newInstance().getDrmId());

        ExtraInfo.newInstance().recordTrackingInitMap(data);
        GeoInfo.newInstance().recordTrackingInitMap(data);
        SettingsInfo.newInstance().recordTrackingInitMap(data);
    }

    /**
     * Last step for status events. It drops the event when status reporting is off, before init,
     * or when the name is empty, and it ignores the queue's accept result, so a refused status
     * event is not kept.
     */
    private void recordEvent(String event, Map<String, Object> data) {

        if (!sdkStatusOpen) {
            return;
        }

        try {
            if (!initialized) {
                return;
            }

            if (TextUtils.isEmpty(event)) {
                return;
            }
            final TelemetryQueue telemetry = rustTelemetry;
            if (telemetry != null) {
                telemetry.enqueueEvent(event, data, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reserves a slot with a compare-and-set loop, so concurrent callers never push the count past
     * 1024. For example, at 1023 one caller takes the last slot and the next gets false. The slot
     * is released if offer fails.
     */
    private boolean enqueuePendingExperimentEvent(String eventName, Map<String, Object> fields) {
        while (true) {
            int current = pendingExperimentEventCount.get();
            if (current >= MAX_PENDING_EXPERIMENT_EVENTS) {
                Objects.toString(fields.get("event_id"));
                return false;
            }
            if (pendingExperimentEventCount.compareAndSet(current, current + 1)) {
                break;
            }
        }
        PendingExperimentEvent pending = new PendingExperimentEvent(
                eventName,
                java.util.Collections.unmodifiableMap(new HashMap<>(fields)));
        boolean queued = pendingExperimentEvents.offer(pending);
        if (!queued) {
            pendingExperimentEventCount.decrementAndGet();
        }
        return queued;
    }

    /**
     * Sends an assignment, exposure or outcome event, or buffers it. Returns false for a null or
     * empty name or fields, or when validation fails. Otherwise it returns true when the event was
     * enqueued or buffered.
     */
    private boolean recordExperimentEvent(String eventName, Map<String, Object> fields) {
        if (eventName == null || eventName.isEmpty() || fields == null || fields.isEmpty()) {
            return false;
        }
        // Common segmentation is the base, and the caller's fields are merged onto it.
        final Map<String, Object> event = createCommonSegmentation();
        MapMerger.merge(event, fields);
        ExperimentEvents.fillCommonFields(
                "mediation",
                String.valueOf(DirichletSdkImpl.getInstance().mMediaId),
                currentAdnDid(),
                event);
        // Events named "bb84eac2" are the ones reportExperimentOutcome sends and are checked with
        // the outcome rules. All other names use the assignment rules.
        boolean valid = "bb84eac2".equals(eventName)
                ? ExperimentEvents.isValidOutcomeEvent(event)
                : ExperimentEvents.isValidAssignmentEvent(event);
        if (!valid) {
            Objects.toString(event.get("event_id"));
            return false;
        }
        final TelemetryQueue telemetry = rustTelemetry;
        if (initialized && telemetry != null && telemetry.enabled) {
            // Drains the backlog first, so older buffered events reach the queue before this one.
            if (pendingExperimentEventCount.get() > 0) {
                flushPendingExperimentEvents();
            }
            if (telemetry.enqueueEvent(eventName, event, true)) {
                return true;
            }
            // When the queue refuses the event, it is buffered, and a flush is scheduled if the
            // queue persists events.
            final boolean queued = enqueuePendingExperimentEvent(eventName, event);
            if (queued && telemetry.persistEnabled) {
                telemetry.scheduleFlush(true, false);
            }
            return queued;
        }
        // Before init or while telemetry is disabled, events are only buffered. init's flush later
        // drains them.
        return enqueuePendingExperimentEvent(eventName, event);
    }

    /**
     * Returns "" when the device id is null or its lookup throws. It is passed into the common
     * experiment fields.
     */
    private String currentAdnDid() {
        try {
            String value = DeviceInfo.newInstance().getAdnDid();
            return value == null
                    ? ""
                    : value;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Sends one assignment event per distinct assignment id. Items are grouped by the id built
     * from the item, the project (media id), and either the request id or the adn did, depending
     * on each item's lineage field. Items with a blank lineage value are skipped. For example,
     * registerSiriusDeviceDecisions passes "", so request_id items are dropped there.
     */
    private void reportAssignments(SiriusDecisionContext context, String requestId) {
        if (context == null || !context.isValid() || context.isEmpty()) {
            return;
        }
        String scopeId = DeviceInfo.newInstance().getAdnDid();
        String projectId = String.valueOf(DirichletSdkImpl.getInstance().mMediaId);
        // LinkedHashMap keeps the order in which ids first appear. Items that resolve to the same
        // id are sent together in one event.
        Map<String, List<AdItem>> items = new LinkedHashMap<>();
        for (AdItem item : context.getDecisions()) {
            String value = "request_id".equals(item.lineageField)
                    ? requestId
                    : scopeId;
            if (value == null || value.trim().isEmpty()) {
                continue;
            }
            String eventId = ExperimentEvents.buildAssignmentId(item, projectId, value);
            List<AdItem> collected = items.get(eventId);
            if (collected == null) {
                collected = new ArrayList<>();
                items.put(eventId, collected);
            }
            collected.add(item);
        }
        for (Map.Entry<String, List<AdItem>> assignment : items.entrySet()) {
            // A null marker means this id is already remembered, so it is not sent again.
            ReportedAssignment marker = markAssignmentScheduled(assignment.getKey());
            if (marker == null) {
                continue;
            }
            final boolean queued = recordExperimentEvent(
                    "306d9f00",
                    ExperimentEvents.buildAssignmentEvent(
                            assignment.getValue(),
                            projectId,
                            scopeId,
                            requestId,
                            "mediation",
                            System.currentTimeMillis()
                    )
            );
            // Forgets the id when the event was rejected, so a later registration can try it
            // again.
            if (!queued) {
                unmarkAssignmentScheduled(marker);
            }
        }
    }

    /**
     * Builds the sender used by the consume and report methods. Each exposure becomes a "fff00690"
     * experiment event. For items whose lineage is request_id, the given id is added as
     * request_id, and a blank id makes delivery return false.
     */
    private FeatureSet.Sender requestExposureReporter(final String requestId) {
        return new FeatureSet.Sender() {
            @Override
            public boolean deliver(AdItem item, String ruleId, long layerId, String inputId) {
                HashMap<String, Object> event = ExperimentEvents.buildExposureEvent(
                        item,
                        ruleId,
                        layerId,
                        inputId
                );
                event.put("product", "mediation");
                if ("request_id".equals(item.lineageField)) {
                    if (requestId == null || requestId.trim().isEmpty()) {
                        return false;
                    }
                    event.put("request_id", requestId);
                }
                return recordExperimentEvent(
                        "fff00690",
                        event
                );
            }
        };
    }

    /**
     * Returns a new marker when the id was not yet remembered, or null for a duplicate.
     * putIfAbsent makes the check-and-insert atomic. After insertion, the oldest markers are
     * evicted until the map holds at most 8192 ids.
     */
    private ReportedAssignment markAssignmentScheduled(String eventId) {
        ReportedAssignment marker = new ReportedAssignment(eventId);
        if (reportedAssignmentEventIds.putIfAbsent(eventId, marker) != null) {
            return null;
        }
        reportedAssignmentOrder.offer(marker);
        while (reportedAssignmentEventIds.size() > MAX_REPORTED_ASSIGNMENTS) {
            ReportedAssignment oldest = reportedAssignmentOrder.poll();
            if (oldest == null) {
                break;
            }
            // The two-argument remove deletes the entry only if it still holds that same marker. A
            // marker already removed by unmark leaves newer entries alone.
            reportedAssignmentEventIds.remove(oldest.eventId, oldest);
        }
        return marker;
    }

    /**
     * Removes a marker from both the map and the order queue. queue.remove is linear in the number
     * of remembered ids.
     */
    private void unmarkAssignmentScheduled(ReportedAssignment marker) {
        if (marker == null) {
            return;
        }
        reportedAssignmentEventIds.remove(marker.eventId, marker);
        reportedAssignmentOrder.remove(marker);
    }

    /**
     * The volatile read returns whichever context was last registered. It is never null.
     */
    public SiriusDecisionContext snapshotSiriusDeviceDecisions() {
        return siriusDeviceDecisions;
    }

    /**
     * Invalid or null input is stored as an empty context. Valid input is stored without request
     * parameters, and its device-scoped assignments are reported at once.
     */
    public void registerSiriusDeviceDecisions(SiriusDecisionContext context) {
        siriusDeviceDecisions = context == null || !context.isValid()
                ? SiriusDecisionContext.empty()
                : context.withoutRequestParameters();
        reportAssignments(siriusDeviceDecisions, "");
    }

    /**
     * Reports exposure against the device-level decisions. Items whose lineage is not adn_did are
     * refused, because device decisions carry no request id.
     */
    public boolean reportSiriusDeviceExposure(String hint, String mediaName) {
        return siriusDeviceDecisions.reportExposure(
                hint,
                mediaName,
                new FeatureSet.Sender() {
                    @Override
                    public boolean deliver(AdItem item, String ruleId, long layerId, String inputId) {
                        if (!"adn_did".equals(item.lineageField)) {
                            return false;
                        }
                        HashMap<String, Object> event = ExperimentEvents.buildExposureEvent(
                                item,
                                ruleId,
                                layerId,
                                inputId
                        );
                        event.put("product", "mediation");
                        return recordExperimentEvent(
                                "fff00690",
                                event
                        );
                    }
                }
        );
    }

    /**
     * Stores the context under mediaId and reports its assignments with mediaId as the request id.
     * addSiriusContextForStatusEvent later finds it by matching an event's request id against this
     * key.
     */
    public void registerSiriusDecisions(String mediaId, SiriusDecisionContext context) {
        if (context == null || !context.isValid()) {
            context = SiriusDecisionContext.empty();
        }
        siriusDecisionRegistry.register(mediaId, context);
        reportAssignments(context, mediaId);
    }

    /**
     * Reads a boolean decision and reports the exposure with sign as the request id. A null
     * context falls back to an empty one, which presumably returns defaultValue.
     */
    public boolean consumeSiriusBoolean(SiriusDecisionContext context,
                                        String mediaId,
                                        boolean defaultValue,
                                        String hint,
                                        String sign) {
        if (context == null) {
            context = SiriusDecisionContext.empty();
        }
        return context.consumeBoolean(mediaId, defaultValue, hint, requestExposureReporter(sign));
    }

    /**
     * Same flow as consumeSiriusBoolean, for int values.
     */
    public int consumeSiriusInt(SiriusDecisionContext context,
                                String mediaId,
                                int defaultValue,
                                String hint,
                                String sign) {
        if (context == null) {
            context = SiriusDecisionContext.empty();
        }
        return context.consumeInt(mediaId, defaultValue, hint, requestExposureReporter(sign));
    }

    /**
     * Same flow as consumeSiriusBoolean, for long values.
     */
    public long consumeSiriusLong(SiriusDecisionContext context,
                                  String mediaId,
                                  long defaultValue,
                                  String hint,
                                  String sign) {
        if (context == null) {
            context = SiriusDecisionContext.empty();
        }
        return context.consumeLong(mediaId, defaultValue, hint, requestExposureReporter(sign));
    }

    /**
     * Same flow as consumeSiriusBoolean, for string values.
     */
    public String consumeSiriusString(SiriusDecisionContext context,
                                      String mediaId,
                                      String defaultValue,
                                      String hint,
                                      String sign) {
        if (context == null) {
            context = SiriusDecisionContext.empty();
        }
        return context.consumeString(mediaId, defaultValue, hint, requestExposureReporter(sign));
    }

    /**
     * Returns false without reporting for a null or invalid context. Otherwise sign is the request
     * id in the exposure event.
     */
    public boolean reportSiriusExposure(SiriusDecisionContext context,
                                        String mediaId,
                                        String hint,
                                        String sign) {
        if (context == null || !context.isValid()) {
            return false;
        }
        return context.reportExposure(mediaId, hint, requestExposureReporter(sign));
    }

    /**
     * Adds Sirius telemetry fields to an event map. The context registered under the event's
     * request id is used when found. Device decisions are used only when the map has neither a
     * request id nor any track id. A track id without a request id, or an unknown request id, adds
     * nothing.
     */
    public void addSiriusContextForStatusEvent(Map<String, Object> data) {
        if (data == null || SiriusDecisionContext.consumeOriginContextMarker(data)) {
            return;
        }
        String requestId = firstNonBlank(data, "ad_request_id", "request_id");
        String adTrackId = firstNonBlank(
                data,
                "ad_track_id",
                "track_id",
                "ad_origin_track_id",
                "adn_track_id");
        SiriusDecisionContext context = requestId.isEmpty()
                ? null
                : siriusDecisionRegistry.find(requestId);
        if (context != null) {
            context.addTelemetryFields(data);
        } else if (requestId.isEmpty() && adTrackId.isEmpty()) {
            siriusDeviceDecisions.addTelemetryFields(data);
        }
    }

    /**
     * Sends a status event. The caller's map is copied, so it is not changed. The derived
     * experiment outcome is reported before the initialized check, so it is buffered even before
     * init. Then the hashed whitelist filters the event, common fields are merged in, and Sirius
     * fields are attached.
     */
    public void reportStatusEvent(SdkStatusEvent sdkStatusEvent, Map<String, Object> data) {
        final Map<String, Object> event = data == null
                ? null
                : new HashMap<>(data);
        // Load-reject events skip offset mirroring, so their offset and request_offset keys are
        // left as given.
        normalizeTraceAliases(event, sdkStatusEvent != SdkStatusEvent.DIRICHLET_ADS_LOAD_REJECT);
        reportCanonicalOutcomeForStatusEvent(sdkStatusEvent, event);
        if (!initialized) {
            return;
        }

        if (!statusKeysWhite.isEmpty()) {
            if (!statusKeysWhite.contains(sdkStatusEvent.getValue())) {
                return;
            }
        }

        try {
            Map<String, Object> payload = mergeStatusEventFields(createCommonSegmentation(), event);
            // Mirrored again on the merged payload, so the alias pairs match in the final map.
            normalizeTraceAliases(payload, sdkStatusEvent != SdkStatusEvent.DIRICHLET_ADS_LOAD_REJECT);
            addSiriusContextForStatusEvent(payload);
            String trackingName = mapStatusEventToCountly(sdkStatusEvent);
            recordEvent(trackingName, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new map with common as the base and caller merged on top. Neither input is
     * changed.
     */
    public static Map<String, Object> mergeStatusEventFields(Map<String, Object> common,
                                                             Map<String, Object> caller) {
        HashMap<String, Object> event = common == null
                ? new HashMap<String, Object>()
                : new HashMap<>(common);
        MapMerger.merge(event, caller);
        return event;
    }

    /**
     * Returns the trimmed string form of the first key whose value is not blank, or "". Non-string
     * values are converted with String.valueOf.
     */
    private static String firstNonBlank(Map<String, Object> data, String... keys) {
        for (String key : keys) {
            Object value = data.get(key);
            if (value == null) {
                continue;
            }
            String text = String.valueOf(value).trim();
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }

    /**
     * Mirrors the request, track and offset aliases.
     */
    public static void normalizeTraceAliases(Map<String, Object> data) {
        normalizeTraceAliases(data, true);
    }

    /**
     * Makes each alias pair hold the same value, with the canonical key taking priority. For
     * example, {"request_id": " r1 "} becomes ad_request_id = request_id = "r1". Offsets are
     * mirrored only when preferSourceOffset is true.
     */
    public static void normalizeTraceAliases(Map<String, Object> data,
                                             boolean preferSourceOffset) {
        if (data == null) {
            return;
        }
        mirrorStringAlias(data, "ad_request_id", "request_id");
        mirrorStringAlias(data, "ad_track_id", "track_id");
        if (preferSourceOffset) {
            mirrorValueAlias(data, "request_offset", "offset");
        }
    }

    /**
     * When both keys are blank or absent, the map is left unchanged. Otherwise both keys receive
     * the trimmed text.
     */
    private static void mirrorStringAlias(Map<String, Object> data,
                                          String canonical,
                                          String legacy) {
        String value = firstNonBlank(data, canonical, legacy);
        if (value.isEmpty()) {
            return;
        }
        data.put(canonical, value);
        data.put(legacy, value);
    }

    /**
     * Unlike the string alias, this keeps the original object and type. For example, with no
     * request_offset and offset = 3, both keys become the integer 3.
     */
    private static void mirrorValueAlias(Map<String, Object> data,
                                         String canonical,
                                         String legacy) {
        Object value = meaningfulTraceValue(data.get(canonical))
                ? data.get(canonical)
                : data.get(legacy);
        if (!meaningfulTraceValue(value)) {
            return;
        }
        data.put(canonical, value);
        data.put(legacy, value);
    }

    /**
     * Null and whitespace-only text count as missing. Any other object, including the number 0,
     * counts as present.
     */
    private static boolean meaningfulTraceValue(Object value) {
        return value != null
                && (!(value instanceof CharSequence)
                || value.toString().trim().length() > 0);
    }

    /**
     * Writes the raw id into both keys, then normalizes, so a non-blank id ends up trimmed in
     * both. A null id is written as is and left alone.
     */
    public static void putRequestIdAliases(Map<String, Object> data, String requestId) {
        if (data == null) {
            return;
        }
        data.put("request_id", requestId);
        data.put("ad_request_id", requestId);
        normalizeTraceAliases(data);
    }

    /**
     * Used by every common segmentation, so each event carries these version fields.
     */
    public static void putSdkVersionFields(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        data.put("sdk_version", "5.1.2.4");
        data.put("sdk_version_code", 50102004);
    }

    /**
     * Builds the fields shared by every status and experiment event. An exception while collecting
     * is printed, and the fields gathered so far are returned. The media's global settings are
     * merged last.
     */
    private Map<String, Object> createCommonSegmentation() {
        HashMap<String, Object> ret = new HashMap<>();
        try {
            DirichletSdkImpl instance = DirichletSdkImpl.getInstance();

            putSdkVersionFields(ret);

            // SDK基础属性
            // os_type 操作系统
            ret.put("os_type", 1);
            // 媒体id
            ret.put("media_id", instance.mMediaId);
            // 上报时间
            ret.put("timestamp", System.currentTimeMillis());
            // 会话id
            ret.put("session_id", sessionId);
            // 包名
            ret.put("app_package", AppInfo.newInstance().getPackageName());
            // mina id
            ret.put("mina_id", DirichletSdkImpl.minaId);

            // app 版本号
            ret.put("app_version",  AppInfo.newInstance().getAppVersion());
            // adn did
            ret.put("adn_did", DeviceInfo.newInstance().getAdnDid());
            ret.put("sdk_first_install_time", ExtraInfo.newInstance().getTapadnInstallTime());
            // 设备品牌
            ret.put("device_brand", Build.BRAND);
            // 设备机型
            ret.put("device_model", Build.MODEL);

            // 安卓版本号
            ret.put("android_api_version",  Build.VERSION.SDK_INT);

            // 屏幕宽度
            ret.put("screen_width",  DeviceInfo.newInstance().getScreenWidth());
            // 屏幕高度
            ret.put("screen_height",  DeviceInfo.newInstance().getScreenHeight());
            //进程名
            ret.put("process_name", AppInfo.newInstance().getProcessName());
            // Records the calling thread, so the value depends on where the event was reported
            // from.
            ret.put("thread_name", Thread.currentThread().getName());

            // 上报媒体全局配置
            MapMerger.merge(
                    ret,
                    new HashMap<String, Object>(DirichletSdkImpl.getInstance().getMediaGlobalSettingsMap()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A null type maps to a fixed fallback name. Otherwise the event's own value is used.
     */
    private String mapStatusEventToCountly(SdkStatusEvent type) {
        if (type == null) {
            return "sdk_unknown_event";
        }

        return type.getValue();
    }

    /**
     * Only status events with a canonical outcome type produce an outcome event. All others return
     * here.
     */
    private void reportCanonicalOutcomeForStatusEvent(SdkStatusEvent sdkStatusEvent,
                                                      Map<String, Object> data) {
        String outcomeType = canonicalOutcomeTypeForStatusEvent(sdkStatusEvent);
        if (outcomeType == null) {
            return;
        }
        reportExperimentOutcome(outcomeType, data);
    }

    /**
     * Maps ad load to "request", both show events to "shown", and both click events to "click".
     * Any other event, or null, gives null, meaning no outcome.
     */
    public static String canonicalOutcomeTypeForStatusEvent(SdkStatusEvent sdkStatusEvent) {
        if (sdkStatusEvent == null) {
            return null;
        }
        if (sdkStatusEvent == SdkStatusEvent.DIRICHLET_AD_LOAD) {
            return "request";
        }
        if (sdkStatusEvent == SdkStatusEvent.DIRICHLET_ON_SHOW) {
            return "shown";
        }
        if (sdkStatusEvent == SdkStatusEvent.DIRICHLET_ON_ITEM_SHOW) {
            return "shown";
        }
        if (sdkStatusEvent == SdkStatusEvent.DIRICHLET_ON_CLICK
                || sdkStatusEvent == SdkStatusEvent.DIRICHLET_ON_ITEM_CLICK) {
            return "click";
        }
        return null;
    }

    /**
     * Returns false for null data, for an empty built outcome, or when recordExperimentEvent
     * rejects the outcome. It works on a copy, so the caller's map keeps its original keys.
     */
    public boolean reportExperimentOutcome(String outcomeType, Map<String, Object> data) {
        if (data == null) {
            return false;
        }
        final HashMap<String, Object> event = new HashMap<>(data);
        // Expose every alias before correlating with Sirius decisions.
        normalizeTraceAliases(event);
        addSiriusContextForStatusEvent(event);
        HashMap<String, Object> outcome = ExperimentEvents.buildOutcomeEvent(
                event,
                "mediation",
                outcomeType,
                System.currentTimeMillis()
        );
        return !outcome.isEmpty() && recordExperimentEvent("bb84eac2", outcome);
    }

    /**
     * Reports a fill status event with the request's ids, space, group and filled ad count. It
     * does nothing before init. Exceptions are printed and swallowed.
     */
    public void sendRequestFillEvent(RequestInfo requestInfo, int fillAdCount) {
        if (!initialized) {
            return;
        }

        try {
            Map<String, Object> data = createCommonSegmentation();
            // 请求行为相关
            putRequestIdAliases(data, requestInfo.getRequestId());
            data.put("ad_group_id", requestInfo.getGroupId());
            data.put("ad_space_id", requestInfo.getSpaceId());
            data.put("count", fillAdCount);
            // 广告请求时间
            data.put("ad_request_time", requestInfo.getRequestTime());

            // Marks the fill variant of the general event-report status event.
            data.put("event_type", DirichletSdk.EventType.EventType_fill.name());
            requestInfo.addSiriusTelemetryFields(data);

            TrackingManager.getInstance().reportStatusEvent(
                    SdkStatusEvent.DIRICHLET_EVENT_REPORT, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the new whitelist in hashed form at once, and caches the raw names, which init
     * hashes again on the next run.
     */
    public void updateTelemetryCountlyEvents(List<String> countlyEvents) {
        this.statusKeysWhite = hashCountlyEventNames(countlyEvents);

        try {
            TelemetryServerUrlManager mgr = urlManager;
            if (mgr != null) {
                mgr.cacheCountlyEvents(countlyEvents);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect at once for recordEvent, and is cached so that the next init starts with the
     * same value.
     */
    public void updateSdkStatusOpen(boolean value) {
        this.sdkStatusOpen = value;

        try {
            TelemetryServerUrlManager mgr = urlManager;
            if (mgr != null) {
                mgr.cacheSdkStatusOpen(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values below 1 are clamped. For example, 0 and -5 both become 1. The clamped value is cached
     * and pushed to the live queue.
     */
    public void updateCountlyCount(int count) {
        this.countlyCount = Math.max(count, 1);

        try {
            TelemetryServerUrlManager mgr = urlManager;
            if (mgr != null) {
                mgr.cacheCountlyCount(this.countlyCount);
                applyRustTelemetryConfiguration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before init assigns urlManager. After that, it caches the list and switches to
     * its first non-empty URL, or to the default event endpoint when there is none.
     */
    public void updateTelemetryServerUrls(List<String> urls) {
        try {
            TelemetryServerUrlManager mgr = urlManager;
            if (mgr != null) {
                mgr.cacheServerUrls(urls);
                telemetryServerUrl = firstNonEmpty(urls, EventEndpoints.eventReportPath);
                applyRustTelemetryConfiguration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This process's session id, the same one sent as session_id in every common segmentation.
     */
    public String getSessionId() {
        return sessionId;
    }

}
