/*
 * Loads a WASM security module through DirichletRuntime, keeps it as a process-wide singleton, and
 * routes ad events and server calls through it. initialize starts the load on an IO thread; the
 * load sends startup bytes, resolves or restores an eid, and may fetch a device token over HTTP.
 * Ad show, close and touch events reach the module on one playback thread, and show events wait in
 * a queue until the module exists. Close events and queued triggers go through a debounced timer
 * (scheduleEnrich, onEnrichTimerFired, dispatchTrigger, runSecurityTrigger) that holds off while a
 * surface session is open and rations token fetches through attempt slots. Several locks split the
 * shared state: configLock for the init handoff, moduleLock for the module and queued shows,
 * enrichLock for the timer, retryLock for attempt counters, and stateLock for the cached seed
 * payload.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Used through INSTANCE as a single shared object. Every field is public, so code outside this
 * class can also read or change this state without taking the matching lock.
 */
public final class IoniaManager {
    public static final IoniaManager INSTANCE = new IoniaManager();
    /**
     * Media type of every POST body that postRequest sends.
     */
    public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public final Object configLock = new Object();
    public final Object moduleLock = new Object();
    /**
     * Ad ids from showEvent that arrived before securityModule was set. The LinkedHashSet keeps
     * arrival order and drops duplicates, so initializeModule replays each id once with opcode 20.
     * Guarded by moduleLock.
     */
    public final LinkedHashSet<String> pendingEvents = new LinkedHashSet<>();
    /**
     * Set to true the first time the module rejects a motion event. Nothing in this class resets
     * it.
     */
    public final AtomicBoolean motionRecordFailed = new AtomicBoolean();
    /**
     * A single worker thread, so show, close and motion events reach the module in the order they
     * were submitted.
     */
    public final ExecutorService playbackExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "TapAd-IoniaPlayback"));
    /**
     * The timer thread is a daemon, so a pending enrich timer does not keep the JVM from exiting.
     */
    public final ScheduledExecutorService enrichScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TapAd-IoniaEnrichTrigger");
        thread.setDaemon(true);
        return thread;
    });
    public final Object enrichLock = new Object();
    public final Object retryLock = new Object();
    public final Object stateLock = new Object();

    /**
     * The timer fields below are guarded by enrichLock. scheduleGeneration goes up on every
     * re-arm, and a timer callback that carries an older value does nothing.
     */
    public ScheduledFuture<?> scheduledTask;
    public long scheduleGeneration;
    public long firstPendingTime;
    public String pendingEnrichTarget;
    public boolean pendingEnrichForce;
    public boolean extendedDelayUsed;

    /**
     * True while the IO thread is loading the module. Configs and triggers that arrive in that
     * time are parked in pendingConfig, pendingNormalTrigger and pendingForcedTrigger, under
     * configLock.
     */
    public volatile boolean initInProgress;
    public volatile boolean securityReady;
    public volatile IoniaConfig currentConfig;
    public volatile WasmModule securityModule;
    public volatile String eid;
    /**
     * Set once size 0 has been pushed for an identity-disabled config. While it is true,
     * dispatchTrigger drops every trigger.
     */
    public volatile boolean refreshScheduled;

    public IoniaConfig pendingConfig;
    public String pendingNormalTrigger;
    public String pendingForcedTrigger;

    /**
     * Set by handleSecurityInput and passed into each encodePacket call. It is cleared once a
     * device token is received, so later fetches send null until a new seed is accepted.
     */
    public volatile byte[] cachedPayload;
    public volatile String lastSecurityInput;
    /**
     * Counts accepted seed inputs. handleSecurityInput stops accepting input once it reaches 5.
     */
    public int retryCount;
    /**
     * Under retryLock, operationBusy allows only one token fetch at a time. normalAttempts and
     * forcedAttempts count reserved slots, capped at 10 and 50.
     */
    public boolean operationBusy;
    public String pendingSource;
    public int normalAttempts;
    public int forcedAttempts;
    /**
     * The HTTP call currently running in postRequest. It is cleared only if it still refers to
     * that same call.
     */
    public volatile Call activeCall;

    public static IoniaManager getInstance() {
        return INSTANCE;
    }

    /**
     * Scans the registry under its own lock and returns true at the first session that is open and
     * has a non-null session object. Any throwable gives false, so a registry failure lets
     * triggers go ahead instead of delaying them.
     */
    public static boolean hasActiveSurfaceSession() {
        try {
            AdSessionRegistry registry = DirichletRuntime.getInstance().surfaceSessions();
            synchronized (registry.lock) {
                for (int index = 0; index < registry.sessions.size(); index++) {
                    WasmInstance instance = registry.sessions.valueAt(index);
                    if (instance != null && instance.isOpen() && instance.getSession() != null) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Throwable throwable) {
            return false;
        }
    }

    public final void initialize(Context context, TapAdConfig config) {
        // A null context or config makes the call return silently. Only the application context is
        // carried into the IO task.
        Context safeContext = context != null ? context.getApplicationContext() : null;
        if (safeContext == null || config == null) {
            return;
        }
        IoniaConfig ioniaConfig = IoniaConfig.fromConfig(config);
        boolean initReady = false;
        synchronized (configLock) {
            // A call made while a load is running stores only its config. The newest parked config
            // is applied by enrichAndApply once the load ends.
            if (initInProgress) {
                pendingConfig = ioniaConfig;
                return;
            }
            // Fast path: the module is already ready and an eid is known, either in memory or in
            // the "ionia_security" preferences under "eid". No reload is needed in that case.
            if (ioniaConfig.identityEnabled && securityReady) {
                String persistedEid;
                if (!TextUtils.isEmpty(eid)) {
                    persistedEid = eid;
                } else {
                    persistedEid = safeContext.getApplicationContext()
                            .getSharedPreferences("ionia_security", Context.MODE_PRIVATE)
                            .getString("eid", "");
                    eid = persistedEid;
                }
                initReady = !TextUtils.isEmpty(persistedEid);
            }
            // A load starts only for an identity-enabled config with no ready eid. Setting the
            // flag inside configLock makes concurrent callers park their config instead of
            // starting a second load.
            if (ioniaConfig.identityEnabled && !initReady) {
                initInProgress = true;
            }
        }
        // With identity disabled, size 0 is pushed to a ready module once. refreshScheduled
        // prevents repeat pushes and also blocks later triggers.
        if (!ioniaConfig.identityEnabled) {
            if (securityReady && !refreshScheduled) {
                refreshScheduled = true;
                updateCurrentTimestamp(0L);
            }
            return;
        }
        refreshScheduled = false;
        // Ready path: only the sizeLimit flags are pushed. updateCurrentTimestamp skips the push
        // when the value has not changed.
        if (initReady) {
            updateCurrentTimestamp(ioniaConfig.sizeLimit);
            return;
        }
        final Context initContext = safeContext;
        // Runs off the caller thread because initializeModule can block for up to 8 seconds on the
        // module load, plus network retries.
        TaskExecutor.executeIo(() -> enrichAndApply(initContext, ioniaConfig));
    }

    /**
     * Show and close are only queued here. The actual work runs later on playbackExecutor, and any
     * exceptions there are swallowed.
     */
    public final void show(String ad, String currentExceptAd) {
        submitTask(() -> showEvent(ad, currentExceptAd), "show");
    }

    public final void close(String ad, String currentExceptAd) {
        submitTask(() -> closeEvent(ad, currentExceptAd), "close");
    }

    private void enrichAndApply(Context context, IoniaConfig config) {
        boolean ready;
        // Any throwable during the load counts as not ready. initInProgress is still cleared
        // below, so a later initialize call can start a new load.
        try {
            ready = initializeModule(context, buildEnrichedConfig(context, config));
        } catch (Throwable throwable) {
            ready = false;
        }

        IoniaConfig waitingConfig;
        String normalTrigger;
        String forcedTrigger;
        // Parked items are taken and cleared under the same lock that dispatchTrigger and
        // initialize use to park them, so nothing parked during the load is lost.
        synchronized (configLock) {
            securityReady = ready;
            initInProgress = false;
            waitingConfig = pendingConfig;
            pendingConfig = null;
            normalTrigger = pendingNormalTrigger;
            forcedTrigger = pendingForcedTrigger;
            pendingNormalTrigger = null;
            pendingForcedTrigger = null;
        }

        // Replays the newest parked config with the same identity-enabled or identity-disabled
        // split as initialize, but without starting another load.
        if (waitingConfig != null) {
            if (!waitingConfig.identityEnabled) {
                if (securityReady && !refreshScheduled) {
                    refreshScheduled = true;
                    updateCurrentTimestamp(0L);
                }
            } else {
                refreshScheduled = false;
                updateCurrentTimestamp(waitingConfig.sizeLimit);
            }
        }

        // If both kinds of trigger were parked, only the forced one is replayed.
        if (TextUtils.isEmpty(forcedTrigger)) {
            if (!TextUtils.isEmpty(normalTrigger)) {
                scheduleEnrich(normalTrigger, false);
            }
        } else {
            scheduleEnrich(forcedTrigger, true);
        }
    }

    /**
     * Returns true once the module is loaded and has accepted the init bytes, even if no eid or
     * token is obtained. It returns false if the runtime is not initialized, the load times out or
     * is interrupted, or the init call returns null or empty.
     */
    public final boolean initializeModule(Context context, IoniaConfig config) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        runtime.initRuntimeOnly(context);
        if (!runtime.isInitialized()) {
            return false;
        }

        WasmModule module = runtime.getModule(config.ioniaModuleName);
        if (module == null) {
            // The module is not cached yet, so the asynchronous asset load is made synchronous
            // with a latch and a holder for the loaded module.
            CountDownLatch latch = new CountDownLatch(1);
            AtomicReference<WasmModule> loaded = new AtomicReference<>();
            AtomicReference<Throwable> failure = new AtomicReference<>();
            runtime.loadSecurityModuleFromAsset(
                    config.ioniaAssetPath,
                    config.ioniaModuleName,
                    new ModuleLoadWaiter(loaded, latch, failure)
            );
            try {
                // Waits at most 8000 ms. On interrupt it restores the thread's interrupt flag
                // before returning false.
                if (!latch.await(8000L, TimeUnit.MILLISECONDS)) {
                    return false;
                }
            } catch (InterruptedException interruptedException) {
                Thread.currentThread().interrupt();
                return false;
            }
            module = loaded.get();
        }

        if (module == null) {
            return false;
        }

        // currentConfig is published before the init call, so updateCurrentTimestamp compares new
        // values against this config.
        currentConfig = config;
        // Init bytes are, in order: mediaId, sdkVersion, buildHash, then sizeLimit. The array is
        // trimmed to the number of bytes written.
        ByteWriter writer = new ByteWriter(0)
                .writeString(config.mediaId)
                .writeString(config.sdkVersion)
                .writeString(config.buildHash)
                .writeLong(config.sizeLimit);
        byte[] initBytes = new byte[writer.position];
        System.arraycopy(writer.buffer, 0, initBytes, 0, writer.position);
        byte[] initResult = module.callSecurityExecSync(1, initBytes);
        if (initResult == null || initResult.length == 0) {
            return false;
        }

        // The module is published and the queue drained under moduleLock, the same lock showEvent
        // uses. A concurrent show therefore either lands in the queue before the drain or goes
        // straight to the module. Each replayed event's failure is swallowed, so one bad id does
        // not stop the rest.
        synchronized (moduleLock) {
            securityModule = module;
            for (String pending : pendingEvents) {
                try {
                    byte[] payload = pending == null || pending.length() == 0
                            ? new byte[0]
                            : pending.getBytes(StandardCharsets.UTF_8);
                    module.callSecurityExecSync(20, payload);
                } catch (Throwable throwable) {
                }
            }
            pendingEvents.clear();
        }

        // The stored seed is applied only now, because handleSecurityInput returns early while
        // securityModule is null.
        String currentInput = DynamicParamStore.getInstance().get(ParamKeys.IONIA_SEED);
        handleSecurityInput(currentInput);

        SharedPreferences prefs = context.getSharedPreferences("ionia_security", Context.MODE_PRIVATE);
        String persistedEid = prefs.getString("eid", "");
        boolean sessionReady = false;
        // A stored eid is used before any network call and is handed to the module with opcode 2.
        if (!TextUtils.isEmpty(persistedEid)) {
            eid = persistedEid;
            module.callSecurityExecSync(2, persistedEid.getBytes(StandardCharsets.UTF_8));
            sessionReady = true;
        } else if (config.resolveEnabled) {
            persistedEid = "";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(12L, TimeUnit.SECONDS)
                    .readTimeout(25L, TimeUnit.SECONDS)
                    .writeTimeout(25L, TimeUnit.SECONDS)
                    .build();
            // After buildEnrichedConfig, accessKey holds the OAID, accessSecret its status,
            // packageName the install id, and channel the adn did. Those values become the JSON
            // fields below.
            StringBuilder requestJson = new StringBuilder(192);
            requestJson.append('{');
            // Bit 0 of the flags allows sending the OAID.
            boolean hasOaid = (config.sizeLimit & 1L) == 1L;
            if (hasOaid) {
                IoniaConfig.appendJsonField(requestJson, "oaid", config.accessKey);
                IoniaConfig.appendJsonField(requestJson, "oaid_status", config.accessSecret);
            }
            IoniaConfig.appendJsonField(requestJson, "app_install_id", config.packageName);
            IoniaConfig.appendJsonField(requestJson, "adn_id", config.channel);
            IoniaConfig.appendJsonField(requestJson, "ionia_request_path", config.ioniaResolvePath);
            byte[] jsonBytes = requestJson.append('}').toString().getBytes(StandardCharsets.UTF_8);
            // Makes up to 3 attempts. An empty packet, an unparsable packet, an empty or failed
            // response, a missing eid or any exception moves on to the next attempt. The loop
            // stops at the first non-empty eid.
            for (int attempt = 0; attempt < 3; attempt++) {
                try {
                    byte[] packetBytes = module.callSecurityExecSync(16, jsonBytes);
                    if (packetBytes == null || packetBytes.length == 0) {
                        continue;
                    }
                    Packet packet = Packet.parse(packetBytes);
                    if (packet == null) {
                        continue;
                    }
                    String response = postRequest(client, config, packet, config.ioniaResolvePath);
                    if (TextUtils.isEmpty(response)) {
                        continue;
                    }
                    JSONObject root = new JSONObject(response);
                    persistedEid = root.optString("eid", "");
                    if (!TextUtils.isEmpty(persistedEid)) {
                        break;
                    }
                } catch (Throwable throwable) {
                }
            }
            if (!TextUtils.isEmpty(persistedEid)) {
                eid = persistedEid;
                // The eid is saved with apply, an asynchronous write, and then handed to the
                // module.
                prefs.edit().putString("eid", persistedEid).apply();
                module.callSecurityExecSync(2, persistedEid.getBytes(StandardCharsets.UTF_8));
                sessionReady = true;
            }
        }

        // The token step needs both enrichEnabled and an eid. Without them the load still counts
        // as a success.
        if (!config.enrichEnabled || !sessionReady) {
            return true;
        }

        // The startup fetch uses mode 1 and an empty trigger. runSecurityTrigger uses mode 2 with
        // the trigger source.
        String deviceToken = fetchDeviceToken(module, config, 1, "");
        if (!TextUtils.isEmpty(deviceToken)) {
            module.callSecurityExecSync(3, deviceToken.getBytes(StandardCharsets.UTF_8));
            sendStartupCommands(module);
        }
        return true;
    }

    /**
     * Runs two query-then-forward pairs: the output of opcode 19 goes to 145, and the output of 25
     * goes to 22. Each forward call is skipped when its query returns null or empty.
     */
    public static void sendStartupCommands(WasmModule module) {
        SecurityExecutor executor = module::callSecurityExecSync;

        byte[] anchor = executor.execute(19, new byte[0]);
        if (anchor != null && anchor.length > 0) {
            executor.execute(145, anchor);
        }

        byte[] splitTrace = executor.execute(25, new byte[0]);
        if (splitTrace != null && splitTrace.length > 0) {
            executor.execute(22, splitTrace);
        }
    }

    /**
     * Makes up to 2 attempts, with the attempt number (1 or 2) encoded into the packet. Returns an
     * empty string when every attempt fails. Each call builds a new OkHttpClient with 12 s connect
     * and 25 s read and write timeouts.
     */
    public final String fetchDeviceToken(WasmModule module, IoniaConfig config, int mode, String trigger) {
        String deviceToken = "";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12L, TimeUnit.SECONDS)
                .readTimeout(25L, TimeUnit.SECONDS)
                .writeTimeout(25L, TimeUnit.SECONDS)
                .build();
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                byte[] payload = config.encodePacket(
                        mode,
                        attempt + 1,
                        SystemClock.elapsedRealtime(),
                        cachedPayload,
                        trigger,
                        System.currentTimeMillis()
                );
                byte[] packetBytes = module.callSecurityExecSync(17, payload);
                if (packetBytes == null || packetBytes.length == 0) {
                    continue;
                }
                Packet packet = Packet.parse(packetBytes);
                if (packet == null) {
                    continue;
                }
                String response = postRequest(client, config, packet, config.ioniaEnrichPath);
                if (TextUtils.isEmpty(response)) {
                    continue;
                }
                JSONObject root = new JSONObject(response);
                deviceToken = root.optString("device_token", "");
                if (!TextUtils.isEmpty(deviceToken)) {
                    // The seed result is cleared once a token is received, so it is sent with at
                    // most one successful fetch.
                    synchronized (stateLock) {
                        cachedPayload = null;
                    }
                    break;
                }
            } catch (Throwable throwable) {
            }
        }
        return deviceToken;
    }

    /**
     * Joins base and path with exactly one slash. For example, "api/" with "/v1", "api" with "/v1"
     * and "api" with "v1" all give "api/v1". An empty base sends the path as given, and an empty
     * path sends the base alone. Null header values from Packet are sent as empty strings.
     */
    public final String postRequest(OkHttpClient client, IoniaConfig config, Packet packet, String path) throws IOException {
        String base = config.ioniaBaseUrl;
        String targetUrl = path;
        if (!TextUtils.isEmpty(base)) {
            if (TextUtils.isEmpty(path)) {
                targetUrl = base;
            } else {
                boolean baseSlash = base.endsWith("/");
                boolean pathSlash = path.startsWith("/");
                if (baseSlash && pathSlash) {
                    targetUrl = base + path.substring(1);
                } else if (baseSlash || pathSlash) {
                    targetUrl = base + path;
                } else {
                    targetUrl = base + "/" + path;
                }
            }
        }
        Request request = new Request.Builder()
                .url(targetUrl)
                .header("X-Zilean", packet.stringField1 != null ? packet.stringField1 : "")
                .header("X-Fortune", packet.stringField2 != null ? packet.stringField2 : "")
                .header("X-Zac", packet.stringField3 != null ? packet.stringField3 : "")
                .header("X-Ver", packet.stringField4 != null ? packet.stringField4 : "")
                .header("Request-Id", packet.stringField5 != null ? packet.stringField5 : "")
                .header("X-Adnrequest-Id", packet.stringField5 != null ? packet.stringField5 : "")
                .header("X-Media-Id", config.mediaId != null ? config.mediaId : "")
                .post(RequestBody.create(OCTET_STREAM, packet.data))
                .build();
        Call call = client.newCall(request);
        activeCall = call;
        // Any status outside 200 to 299 returns an empty string, which callers treat as a failed
        // attempt. IOExceptions reach the callers' retry loops.
        try (Response response = call.execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                response.code();
                return "";
            }
            return body;
        } finally {
            // Clears activeCall only if no other request has replaced it in the meantime.
            if (activeCall == call) {
                activeCall = null;
            }
        }
    }

    /**
     * Exceptions thrown by the task are swallowed. If the executor rejects the task, it is dropped
     * without notice.
     */
    public final void submitTask(Runnable task, String taskName) {
        try {
            playbackExecutor.execute(() -> {
                try {
                    task.run();
                } catch (Throwable throwable) {
                }
            });
        } catch (RejectedExecutionException rejectedExecutionException) {
        }
    }

    public final void dispatchTrigger(String source, boolean forced) {
        // During a load, only the newest trigger of each kind is parked, and enrichAndApply
        // replays it afterwards.
        synchronized (configLock) {
            if (initInProgress) {
                if (forced) {
                    pendingForcedTrigger = source;
                } else {
                    pendingNormalTrigger = source;
                }
                return;
            }
        }
        if (refreshScheduled) {
            return;
        }
        IoniaConfig config = currentConfig;
        // Triggers need enrichEnabled and a known eid. They are silently dropped otherwise.
        if (config != null && config.enrichEnabled) {
            if (TextUtils.isEmpty(eid)) {
                return;
            }
            TaskExecutor.executeIo(() -> runSecurityTrigger(source, forced, config));
        }
    }

    /**
     * Removing the ad from the queue first means a show that was never delivered is not replayed
     * after its close. If there is no module, the method returns before any enrich is scheduled.
     */
    public final void closeEvent(String ad, String currentExceptAd) {
        if (TextUtils.isEmpty(currentExceptAd) || TextUtils.isEmpty(ad)) {
            return;
        }
        synchronized (moduleLock) {
            pendingEvents.remove(ad);
            WasmModule module = securityModule;
            if (module == null || module.isUnloaded()) {
                module = null;
            }
            if (module == null) {
                return;
            }
            byte[] payload = ad == null || ad.length() == 0 ? new byte[0] : ad.getBytes(StandardCharsets.UTF_8);
            module.callSecurityExecSync(21, payload);
        }
        // Schedules a forced enrich with currentExceptAd as its source. This runs outside
        // moduleLock because scheduleEnrich takes enrichLock.
        scheduleEnrich(currentExceptAd, true);
    }

    public final void showEvent(String ad, String currentExceptAd) {
        if (TextUtils.isEmpty(currentExceptAd) || TextUtils.isEmpty(ad)) {
            return;
        }
        synchronized (moduleLock) {
            WasmModule module = securityModule;
            if (module == null || module.isUnloaded()) {
                module = null;
            }
            if (module == null) {
                // With no live module, only the ad id is queued, for replay by initializeModule.
                pendingEvents.add(ad);
                return;
            }
            byte[] payload = ad == null || ad.length() == 0 ? new byte[0] : ad.getBytes(StandardCharsets.UTF_8);
            module.callSecurityExecSync(20, payload);
        }
    }

    public final void dispatchMotionEvent(String ad, String currentExceptAd, MotionEvent event) {
        if (TextUtils.isEmpty(currentExceptAd) || TextUtils.isEmpty(ad) || event == null) {
            return;
        }
        int action = event.getActionMasked();
        // Keeps only the MotionEvent actions DOWN (0), UP (1), CANCEL (3), POINTER_DOWN (5) and
        // POINTER_UP (6). MOVE events are ignored.
        if (action != 0 && action != 1 && action != 3 && action != 5 && action != 6) {
            return;
        }
        // The event is copied because the caller may recycle the original after this returns. The
        // copy is recycled either by recordMotionEvent or right here if the executor rejects the
        // task.
        MotionEvent snapshot = MotionEvent.obtain(event);
        try {
            playbackExecutor.execute(() -> recordMotionEvent(ad, currentExceptAd, snapshot));
        } catch (RejectedExecutionException rejectedExecutionException) {
            snapshot.recycle();
        }
    }

    /**
     * Repeats the checks made by dispatchMotionEvent and then recycles the copy in finally, so
     * each copy is recycled exactly once whatever the outcome.
     */
    private void recordMotionEvent(String ad, String currentExceptAd, MotionEvent event) {
        try {
            if (!TextUtils.isEmpty(currentExceptAd) && !TextUtils.isEmpty(ad) && event != null) {
                int action = event.getActionMasked();
                if (action == 0 || action == 1 || action == 3 || action == 5 || action == 6) {
                    WasmModule module = securityModule;
                    if (module == null || module.isUnloaded()) {
                        module = null;
                    }
                    if (module != null && !module.recordSecurityMotionEvent(ad, event)) {
                        motionRecordFailed.compareAndSet(false, true);
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable throwable) {
        } finally {
            event.recycle();
        }
    }

    /**
     * A forced trigger waits 2000 ms and a normal one fires at once. Every call re-arms the timer,
     * so a burst of forced calls keeps pushing the fire time back.
     */
    public final void scheduleEnrich(String source, boolean forced) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        long delayMillis = forced ? 2000L : 0L;
        synchronized (enrichLock) {
            long now = SystemClock.elapsedRealtime();
            // firstPendingTime is set only when nothing is pending, so it measures how long the
            // whole batch has waited.
            if (TextUtils.isEmpty(pendingEnrichTarget)) {
                firstPendingTime = now;
                extendedDelayUsed = false;
            }
            // A forced source always replaces the target, and a normal one replaces it only while
            // nothing forced is pending. Example: normal "a", then forced "b", then normal "c"
            // leaves target "b" with the forced flag set.
            if (forced || !pendingEnrichForce) {
                pendingEnrichTarget = source;
            }
            pendingEnrichForce |= forced;
            scheduleEnrichTimer(delayMillis);
        }
    }

    /**
     * Runs on the scheduler thread. A token that does not match scheduleGeneration means a newer
     * timer has replaced this one.
     */
    private void onEnrichTimerFired(long token) {
        String source;
        boolean forced;
        synchronized (enrichLock) {
            if (token != scheduleGeneration || TextUtils.isEmpty(pendingEnrichTarget)) {
                return;
            }
            scheduledTask = null;
            // While a surface session is open, the batch is kept and the timer re-armed: every
            // 1000 ms until the batch has waited 30000 ms, then every 5000 ms. Example: first
            // pending at 10 s and now at 45 s gives a 35 s wait, so the next check is in 5 s.
            if (hasActiveSurfaceSession()) {
                long now = SystemClock.elapsedRealtime();
                long waitedMs = Math.max(0L, now - firstPendingTime);
                if (waitedMs >= 30000L && !extendedDelayUsed) {
                    extendedDelayUsed = true;
                }
                long nextDelay = waitedMs >= 30000L ? 5000L : 1000L;
                scheduleEnrichTimer(nextDelay);
                return;
            }
            // The batch is taken and reset under the lock. dispatchTrigger runs after the lock is
            // released.
            source = pendingEnrichTarget;
            forced = pendingEnrichForce;
            pendingEnrichTarget = null;
            pendingEnrichForce = false;
            firstPendingTime = 0L;
            extendedDelayUsed = false;
        }
        dispatchTrigger(source, forced);
    }

    /**
     * Callers must hold enrichLock, as every caller shown does. cancel(false) does not interrupt a
     * callback that is already running, but the generation bump makes such a callback see a stale
     * token and return.
     */
    public final void scheduleEnrichTimer(long delayMs) {
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        final long generation = ++scheduleGeneration;
        scheduledTask = enrichScheduler.schedule(
                () -> onEnrichTimerFired(generation),
                Math.max(0L, delayMs),
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Runs on an IO thread. A session that opened after dispatch sends the trigger back to the
     * scheduler instead of fetching.
     */
    private void runSecurityTrigger(String source, boolean forced, IoniaConfig config) {
        int slot = 0;
        boolean consumed = false;
        try {
            if (hasActiveSurfaceSession()) {
                scheduleEnrich(source, forced);
                return;
            }
            WasmModule module = securityModule;
            if (module == null || module.isUnloaded()) {
                module = null;
            }
            if (module == null) {
                return;
            }

            // A slot of 0 means a fetch is already running or the chosen pool is exhausted.
            slot = acquireAttemptSlot(module, forced, source);
            if (slot == 0) {
                return;
            }

            String deviceToken = fetchDeviceToken(module, config, 2, source);
            if (!TextUtils.isEmpty(deviceToken)) {
                module.callSecurityExecSync(
                        3,
                        deviceToken.getBytes(StandardCharsets.UTF_8)
                );
                sendStartupCommands(module);
                // consumed is true only when a token was received, so the finally block hands back
                // the attempt count for any fetch that failed or threw.
                consumed = true;
            }
        } catch (Throwable ignored) {
        } finally {
            if (slot != 0) {
                releaseAttemptSlot(slot, consumed);
            }
        }
    }

    /**
     * Opcode 18 is expected to return a decimal count as text; for example "3" gives remain 3. An
     * empty, null or unparsable result gives -1.
     */
    public final int acquireAttemptSlot(WasmModule module, boolean forced, String source) {
        synchronized (retryLock) {
            if (operationBusy) {
                if (forced && !TextUtils.isEmpty(source)) {
                    pendingSource = source;
                }
                return 0;
            }

            SecurityExecutor executor = module::callSecurityExecSync;
            int remain;
            try {
                byte[] raw = executor.execute(18, new byte[0]);
                if (raw != null && raw.length != 0) {
                    remain = Integer.parseInt(new String(raw, StandardCharsets.UTF_8).trim());
                } else {
                    remain = -1;
                }
            } catch (Throwable throwable) {
                remain = -1;
            }
            // This value is passed to reserveSlot as its forced flag. A forced trigger, or a
            // normal one with remain above 0, draws from the 50-slot pool (slot 2). Otherwise the
            // 10-slot pool (slot 1) is used.
            boolean canRequest = forced || remain > 0;

            return reserveSlot(source, canRequest);
        }
    }

    /**
     * Decrements the matching counter only for failed fetches, so the caps of 10 and 50 count
     * successful fetches. It then clears busy and reschedules a forced source that was parked
     * while the fetch ran.
     */
    public final void releaseAttemptSlot(int slot, boolean consumed) {
        String queuedSource;
        synchronized (retryLock) {
            if (!consumed) {
                if (slot == 2 && forcedAttempts > 0) {
                    forcedAttempts--;
                } else if (slot == 1 && normalAttempts > 0) {
                    normalAttempts--;
                }
            }
            operationBusy = false;
            queuedSource = pendingSource;
            pendingSource = null;
        }
        if (!TextUtils.isEmpty(queuedSource)) {
            scheduleEnrich(queuedSource, true);
        }
    }

    /**
     * Returns 0 while busy or when the pool is full. A forced call with a source that arrives
     * while busy is remembered in pendingSource and replayed by releaseAttemptSlot.
     */
    public final int reserveSlot(String source, boolean forced) {
        int slot = 0;
        synchronized (retryLock) {
            if (!operationBusy) {
                if (forced) {
                    if (forcedAttempts < 50) {
                        forcedAttempts++;
                        operationBusy = true;
                        slot = 2;
                    }
                } else if (normalAttempts < 10) {
                    normalAttempts++;
                    operationBusy = true;
                    slot = 1;
                }
            } else if (forced && !TextUtils.isEmpty(source)) {
                pendingSource = source;
            }
        }
        return slot;
    }

    /**
     * Fires a pending batch at once, subject to the same surface-session check in
     * onEnrichTimerFired. Does nothing when no batch is pending.
     */
    public final void flushPendingEnrich() {
        synchronized (enrichLock) {
            if (!TextUtils.isEmpty(pendingEnrichTarget)) {
                scheduleEnrichTimer(0L);
            }
        }
    }

    /**
     * Copies the config but replaces accessKey, accessSecret, packageName and channel with the
     * OAID, the status "ok" (or empty when there is no OAID), the install id and the adn did.
     * Whatever the input config held in those four fields is ignored. Each failed lookup becomes
     * an empty string.
     */
    public static IoniaConfig buildEnrichedConfig(Context context, IoniaConfig config) {
        String oaid;
        String oaidStatus;
        try {
            oaid = DeviceIdentifiers.Holder.INSTANCE.getOaid();
            oaidStatus = !TextUtils.isEmpty(oaid) ? "ok" : "";
        } catch (Throwable throwable) {
            oaid = "";
            oaidStatus = "";
        }

        String installId;
        try {
            installId = InstallIdProvider.getInstance(context).getInstallId();
        } catch (Throwable throwable) {
            installId = "";
        }

        String adnDid;
        try {
            adnDid = AdnDidStore.getInstance(context).getAdnDid();
        } catch (Throwable throwable) {
            adnDid = "";
        }

        IoniaConfig.IoniaConfigBuilder builder = new IoniaConfig.IoniaConfigBuilder();
        builder.mediaId = config.mediaId;
        builder.sdkVersion = config.sdkVersion;
        builder.buildHash = config.buildHash;
        builder.accessKey = oaid;
        builder.accessSecret = oaidStatus;
        builder.packageName = installId;
        builder.channel = adnDid;
        builder.ioniaBaseUrl = config.ioniaBaseUrl;
        builder.ioniaResolvePath = config.ioniaResolvePath;
        builder.ioniaEnrichPath = config.ioniaEnrichPath;
        builder.ioniaAssetPath = config.ioniaAssetPath;
        builder.ioniaModuleName = config.ioniaModuleName;
        builder.identityEnabled = config.identityEnabled;
        builder.resolveEnabled = config.resolveEnabled;
        builder.enrichEnabled = config.enrichEnabled;
        builder.sizeLimit = config.sizeLimit;
        return new IoniaConfig(builder);
    }

    /**
     * Adapts callSecurityExecSync through a method reference.
     */
    public interface SecurityExecutor {
        byte[] execute(int opcode, byte[] payload);
    }

    /**
     * Pushes a new sizeLimit flags value to the module with opcode 27, as 8 little-endian bytes.
     * For example, 1 becomes byte 01 followed by seven zero bytes. The call is skipped when the
     * value equals the current one or there is no module.
     */
    public final void updateCurrentTimestamp(long size) {
        IoniaConfig snapshot = currentConfig;
        if (snapshot != null && snapshot.sizeLimit == size) {
            return;
        }
        WasmModule module = securityModule;
        if (module == null) {
            return;
        }
        SecurityExecutor executor = module::callSecurityExecSync;
        IoniaConfig latest = currentConfig;
        if (latest != null && latest.sizeLimit == size) {
            return;
        }
        try {
            byte[] result = executor.execute(
                    27,
                    ByteBuffer.allocate(8)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .putLong(size)
                            .array()
            );
            // currentConfig is rebuilt, with only sizeLimit changed, only when the module returns
            // a non-empty result and a config exists. If no config exists, the module still
            // receives the value.
            if (result == null || result.length == 0 || latest == null) {
                return;
            }
            IoniaConfig.IoniaConfigBuilder builder = new IoniaConfig.IoniaConfigBuilder();
            builder.mediaId = latest.mediaId;
            builder.sdkVersion = latest.sdkVersion;
            builder.buildHash = latest.buildHash;
            builder.accessKey = latest.accessKey;
            builder.accessSecret = latest.accessSecret;
            builder.packageName = latest.packageName;
            builder.channel = latest.channel;
            builder.ioniaBaseUrl = latest.ioniaBaseUrl;
            builder.ioniaResolvePath = latest.ioniaResolvePath;
            builder.ioniaEnrichPath = latest.ioniaEnrichPath;
            builder.ioniaAssetPath = latest.ioniaAssetPath;
            builder.ioniaModuleName = latest.ioniaModuleName;
            builder.identityEnabled = latest.identityEnabled;
            builder.resolveEnabled = latest.resolveEnabled;
            builder.enrichEnabled = latest.enrichEnabled;
            builder.sizeLimit = size;
            currentConfig = new IoniaConfig(builder);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Accepts a Base64 seed and runs it through opcode 24, caching the result for
     * fetchDeviceToken. The input is ignored when it is blank, equal to the last accepted input,
     * or when 5 inputs have already been accepted.
     */
    public final void handleSecurityInput(String input) {
        if (input == null) {
            return;
        }
        String normalized = input.trim();
        if (normalized.isEmpty()) {
            return;
        }

        WasmModule module = securityModule;
        if (module == null) {
            return;
        }

        // This first check avoids decoding and module calls for input that would be rejected
        // anyway. The check is repeated under the lock before storing, because the module calls
        // run without the lock.
        synchronized (stateLock) {
            if (normalized.equals(lastSecurityInput) || retryCount >= 5) {
                return;
            }
        }

        byte[] raw;
        try {
            raw = Base64.decode(normalized, Base64.NO_WRAP);
        } catch (IllegalArgumentException illegalArgumentException) {
            return;
        }

        byte[] cached;
        try {
            cached = module.callSecurityExecSync(24, raw);
        } catch (Throwable throwable) {
            return;
        }

        // An empty result is not cached and lastSecurityInput is not updated, so the same input
        // can be tried again. The first byte of opcode 26, read unsigned (0xFF gives 255), is
        // matched against the key of each candidate. Candidate 12 is kept if nothing matches.
        if (cached == null || cached.length == 0) {
            int fallbackKey = 12;
            try {
                byte[] keyBytes = module.callSecurityExecSync(26, new byte[0]);
                if (keyBytes != null && keyBytes.length != 0) {
                    int currentKey = keyBytes[0] & 0xFF;
                    for (int candidate : EnumOrdinals.values(12)) {
                        if (DynamicKeyTable.keyOf(candidate) == currentKey) {
                            fallbackKey = candidate;
                            break;
                        }
                    }
                }
            } catch (Throwable throwable) {
            }
            DynamicKeyTable.setKey(fallbackKey);
            return;
        }

        // The current key is queried here as well, but its match is not used on this path.
        try {
            byte[] keyBytes = module.callSecurityExecSync(26, new byte[0]);
            if (keyBytes != null && keyBytes.length != 0) {
                int currentKey = keyBytes[0] & 0xFF;
                for (int candidate : EnumOrdinals.values(12)) {
                    if (DynamicKeyTable.keyOf(candidate) == currentKey) {
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
        }

        // The second check makes sure that, when two threads race with the same input, only one of
        // them stores the result and increments retryCount.
        synchronized (stateLock) {
            if (normalized.equals(lastSecurityInput) || retryCount >= 5) {
                return;
            }
            lastSecurityInput = normalized;
            retryCount++;
            cachedPayload = cached;
        }
    }
}
