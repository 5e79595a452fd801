/*
 * Drives one rewarded-video ad through a WebAssembly module. load picks an ARM ABI and asks
 * DirichletRuntime to load an AOT or plain wasm bundle. schedulePrepare and prepareModule then
 * take the loaded module: they check its exports, create a runtime instance, push a device
 * snapshot and call ad_load_instance. The module reports back through onWasmEvent, which does
 * three things: it routes load results via dispatchLoadResult to notifyLoaded or fail, it forwards
 * playback events to the app listener, and it runs a change-ad flow that loads a second controller
 * and swaps it into the RewardAdHandle. snapshotLock guards the instance reference and stateLock
 * guards release and change-ad flags, while load listeners are always called on the main looper.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.RuntimeAdInstance;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RewardAdController implements HostEventHandler {
    /**
     * prepareModule checks these exports in order and fails the load naming the first one the
     * module lacks, before any instance is created.
     */
    public static final String[] REQUIRED_EXPORTS = {
            "ad_load_instance",
            "ad_present_instance",
            "ad_send_win_notification_instance",
            "ad_send_loss_notification_instance",
            "on_change_ad_result_instance"
    };

    // state 0: idle, 1: load requested, 2: failed before load request, 3: failed after load request
    public final RewardLoadState loadState = new RewardLoadState();
    /**
     * Always the application context, so no Activity is held through this field; the presenting
     * activity is kept only weakly in activityRef.
     */
    public final Context context;
    public final AdRequest request;
    public final TapAdConfig config;
    /**
     * Posts to the main looper; used for the load timeout, for moving listener notifications onto
     * the main thread and for the delayed release after a change-ad close.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards reads and swaps of runtimeInstance in getActiveInstance, takeRuntimeInstance and the
     * publish step of prepareModule.
     */
    public final Object snapshotLock = new Object();
    /**
     * Guards the released check-and-set in release and the change-ad fields changeAdPending,
     * pendingChangeAd and closePending.
     */
    public final Object stateLock = new Object();

    /**
     * Set once by release and never cleared; most entry points return early once it is true.
     */
    public volatile boolean released;
    /**
     * Held weakly, so if the instance object is collected getActiveInstance reports no instance.
     */
    public WeakReference<RuntimeAdInstance> runtimeInstance = new WeakReference<>(null);
    /**
     * Replaced by each load call, even while a load is running, and cleared before it is called so
     * it gets at most one result.
     */
    public LoadListener loadListener;
    public TapRewardVideoAd.RewardAdInteractionListener interactionListener;
    public TapRewardVideoAd rewardAd;
    /**
     * Set only in notifyLoaded or notifyFailed on the main thread; after it, load reports failure
     * to new listeners and the prepare steps stop.
     */
    public volatile boolean loadFinished;
    /**
     * Stops a second load call from starting another module load while the first is still running.
     */
    public boolean loadInProgress;
    /**
     * adReady and adPresented, together with expireTimeMs and a live instance, decide whether
     * present and isValid accept the ad.
     */
    public boolean adReady;
    public boolean adPresented;
    /**
     * True from an accepted onChangeAd until the change succeeds or fails; a second onChangeAd is
     * ignored while it is set.
     */
    public boolean changeAdPending;
    /**
     * When set, the next close delays surface release and release instead of calling onAdClose,
     * because the app listener has moved to the replacement.
     */
    public boolean closePending;
    /**
     * Set once handleClose has acted on closePending; later close events are then ignored.
     */
    public boolean closing;
    /**
     * Lets onRewardVerify reach the listener once per loaded ad; dispatchLoadResult resets it on
     * each successful load.
     */
    public boolean rewarded;
    public boolean errorReported;
    /**
     * Taken from the load payload's price, 0 when absent; returned by RewardAdHandle.getPrice and
     * used as bid_price in the media extras.
     */
    public long price;
    /**
     * Absolute expiry in milliseconds, derived from the payload's expire_time in seconds (5
     * becomes 5000); 0 means no expiry and is compared with System.currentTimeMillis.
     */
    public long expireTimeMs;
    /**
     * Prefers adn_track_id over track_id; keys the AdDebounce check in present and filters
     * onSiriusParamConsumed events.
     */
    public volatile String trackId;
    /**
     * Incremented for each change attempt that has an activity and sent as change_ad_times, so the
     * first replacement request carries 1.
     */
    public int changeAdCount;
    /**
     * The replacement controller being loaded; release also releases it, and commitChangeAd clears
     * it when the swap is decided.
     */
    public RewardAdController pendingChangeAd;
    /**
     * True while an experiment snapshot is being applied; load results that arrive meanwhile are
     * buffered in pendingEvent instead of dispatched.
     */
    public boolean siriusApplied;
    /**
     * Only the first buffered load result is kept; applySnapshotOnRuntime dispatches it once the
     * snapshot state is recorded.
     */
    public PendingEvent pendingEvent;
    /**
     * Rebuilt wholesale by storeMediaExtras under its own monitor; getMediaExtraInfo returns a
     * copy taken under the same monitor.
     */
    public final HashMap extraInfo = new HashMap();
    /**
     * Posted 45 seconds after a load starts and removed by notifyLoaded, notifyFailed and release,
     * so it only fires when no result arrived in time and then fails the load with code 102002.
     */
    public final Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            fail(new CodedException(102002, "wasm reward load timeout"));
        }
    };
    /**
     * Cleared at the start of each callLoadInstance and set only when the module reports bridge
     * version 1; a null value turns off all experiment handling.
     */
    public volatile ExperimentSnapshot experimentSnapshot;

    /**
     * Each construction calls init on the shared runtime with the application context before any
     * load can use it.
     */
    public RewardAdController(Context context, AdRequest request, TapAdConfig config) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.config = config;
        DirichletRuntime.getInstance().init(this.context);
    }

    /**
     * Set by present and read by the change-ad flow to show the replacement in the same activity;
     * held weakly so a finished activity is not kept alive.
     */
    public WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Reads the openid first from the account JSON and, if that is empty, from the account JSON
     * stored in shared preferences; any other failure yields an empty string.
     */
    public static String getOpenId() {
        String openId;
        try {
            try {
                JSONObject account = new JSONObject(AccountProvider.getAccountJson());
                if (account.has("openid")) {
                    openId = account.getString("openid");
                } else {
                    openId = "";
                }
            } catch (JSONException e) {
                openId = "";
            }
            // Example: an account JSON without openid gives an empty string here, so the stored
            // preferences account is tried next.
            if (openId != null && openId.length() != 0) {
                return openId;
            }
        } catch (Throwable t) {
            return "";
        }
        String storedAccount;
        try {
            storedAccount = AppContextHolder.context.getSharedPreferences("taptap_sharepreference", 0)
                    .getString("taptap_account", "");
        } catch (Throwable t) {
            return "";
        }
        try {
            // optString gives an empty string when the stored JSON lacks openid, and a parse
            // failure returns empty below.
            return new JSONObject(storedAccount).optString("openid");
        } catch (Throwable t) {
            return "";
        }
    }

    public final void load(LoadListener listener) {
        this.loadListener = listener;
        // An already loaded ad is reported at once, calling onLoaded directly on the main thread
        // or posting it from any other thread.
        if (adReady) {
            this.loadListener = null;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onLoaded(this);
            } else {
                mainHandler.post(() -> listener.onLoaded(this));
            }
            return;
        }
        // A finished load that is no longer ready, failed or already presented, can't be reused,
        // so the new listener gets a non-retryable failure.
        if (loadFinished) {
            this.loadListener = null;
            listener.onLoadFailed(new IllegalStateException("wasm reward load already finished"), false);
            return;
        }
        // The listener was already replaced above, so a second call during a load only changes who
        // receives the result.
        if (loadInProgress) {
            return;
        }
        loadInProgress = true;
        // Removing first keeps exactly one pending timeout even if load runs again after a reset.
        mainHandler.removeCallbacks(loadTimeoutTask);
        mainHandler.postDelayed(loadTimeoutTask, 45000L);
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        Boolean is64Bit;
        // Process.is64Bit exists from API 23; older devices fall back to parsing os.arch.
        if (Build.VERSION.SDK_INT >= 23) {
            is64Bit = android.os.Process.is64Bit();
        } else {
            String arch = System.getProperty("os.arch", "");
            if (arch != null) {
                String lowerArch = arch.toLowerCase(Locale.US);
                // The 64-bit names are tested first because "arm64" also contains "arm"; for
                // example "aarch64" gives true, "armv7l" gives false and "x86" gives null.
                if (lowerArch.contains("aarch64") || lowerArch.contains("arm64")) {
                    is64Bit = Boolean.TRUE;
                } else if (lowerArch.contains("arm") || lowerArch.contains("armeabi")) {
                    is64Bit = Boolean.FALSE;
                } else {
                    is64Bit = null;
                }
            } else {
                is64Bit = null;
            }
        }
        // 选择与进程位数匹配的 ABI，未知位数时取第一个支持的 ARM ABI。
        String abi = null;
        // Example: SUPPORTED_ABIS {"x86_64", "arm64-v8a", "armeabi-v7a"} with a 64-bit process
        // picks arm64-v8a, while an x86-only device leaves abi null.
        if (supportedAbis != null) {
            if (Boolean.TRUE.equals(is64Bit)) {
                for (String candidate : supportedAbis) {
                    if ("arm64-v8a".equals(candidate)) {
                        abi = "arm64-v8a";
                        break;
                    }
                }
            } else if (Boolean.FALSE.equals(is64Bit)) {
                for (String candidate : supportedAbis) {
                    if ("armeabi-v7a".equals(candidate)) {
                        abi = "armeabi-v7a";
                        break;
                    }
                }
            } else {
                for (String candidate : supportedAbis) {
                    if ("arm64-v8a".equals(candidate) || "armeabi-v7a".equals(candidate)) {
                        abi = candidate;
                        break;
                    }
                }
            }
        }
        String aotPath = null;
        // For arm64-v8a this gives "aot/arm64-v8a/module.aot"; with no ARM ABI the plain
        // module.wasm is loaded instead.
        if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi)) {
            aotPath = "aot/" + abi + "/module.aot";
        }
        // Both paths load from the "core" bundle under the name "reward_ad" and differ only in
        // file and callback type.
        if (TextUtils.isEmpty(aotPath)) {
            runtime.loadModuleFromBundle("core", "module.wasm", "reward_ad", new WasmModuleLoadCallback(this, runtime));
        } else {
            runtime.loadModuleFromBundle("core", aotPath, "reward_ad", new AotModuleLoadCallback(this, runtime, aotPath));
        }
    }

    /**
     * Returns 1 when shown. It returns 2 when the ad isn't presentable, the debounce refuses or no
     * instance remains, and 3 when the activity is finishing, the export is missing or the call
     * throws. RewardAdHandle turns only 3 into onVideoError, and commitChangeAd treats anything
     * but 1 as a failed change.
     */
    public final int present(Activity activity) {
        boolean canPresent = adReady && !adPresented
                && (expireTimeMs <= 0L || expireTimeMs > System.currentTimeMillis())
                && getActiveInstance() != null;
        if (!canPresent) {
            return 2;
        }
        // A null activity is not treated as expired and is passed on to registerAdSurface as is.
        boolean activityExpired = activity != null && (activity.isFinishing() || activity.isDestroyed());
        if (activityExpired) {
            return 3;
        }
        String currentTrackId = trackId;
        // The debounce key is the rewarded format plus the current track id, or an empty string
        // when none was loaded.
        if (!AdDebounce.tryAcquireAd(AdFormat.RewardedAd, currentTrackId != null ? currentTrackId : "")) {
            return 2;
        }
        // The instance is read again because it may have been destroyed since the check above.
        RuntimeAdInstance instance = getActiveInstance();
        if (instance == null) {
            return 2;
        }
        WasmModule module = instance.module;
        try {
            if (!module.hasFunction("ad_present_instance")) {
                return 3;
            }
            // Stored before registering so a later change-ad request presents its replacement in
            // this activity.
            activityRef = new WeakReference<>(activity);
            DirichletRuntime.getInstance().registerAdSurface(instance.instanceId, module, this, this, activity);
            // The flags flip before the module call and are restored in the catch, so a throw
            // during registration or presentation leaves the ad presentable again.
            adPresented = true;
            adReady = false;
            module.callVoid("ad_present_instance", instance.instanceId);
            return 1;
        } catch (Throwable t) {
            adPresented = false;
            adReady = true;
            return 3;
        }
    }

    /**
     * Idempotent through the released check under stateLock; the first call releases any pending
     * replacement, cancels the timeout, destroys the instance and drops listeners. loadFinished is
     * left untouched, but notifyLoaded and notifyFailed check released, so no load listener is
     * called afterwards.
     */
    public final void release() {
        RewardAdController oldPending;
        synchronized (stateLock) {
            if (released) {
                return;
            }
            released = true;
            changeAdPending = false;
            oldPending = pendingChangeAd;
            pendingChangeAd = null;
        }
        // The identity check stops a self-reference from recursing into this release.
        if (oldPending != null && oldPending != this) {
            oldPending.release();
        }
        mainHandler.removeCallbacks(loadTimeoutTask);
        // Taking the instance clears the reference under snapshotLock, so getActiveInstance
        // returns null from here on.
        RuntimeAdInstance instance = takeRuntimeInstance();
        if (instance != null) {
            instance.destroy();
        }
        loadListener = null;
        interactionListener = null;
        rewardAd = null;
        siriusApplied = false;
        pendingEvent = null;
        adReady = false;
        adPresented = false;
        loadInProgress = false;
    }

    /**
     * Defers prepareModule to the runtime queue; if the queue refuses the task, the load fails,
     * which is retryable while ad_load_instance has not been called.
     */
    public final void schedulePrepare(final DirichletRuntime runtime, final WasmModule module) {
        if (released || loadFinished) {
            return;
        }
        boolean posted = runtime.runOnRuntimeQueue(new Runnable() {
            @Override
            public void run() {
                prepareModule(runtime, module);
            }
        });
        if (!posted) {
            fail(new IllegalStateException("wasm runtime queue unavailable"));
        }
    }

    /**
     * The released and loadFinished checks repeat at each stage because release or a timeout can
     * happen on another thread while the module is being prepared.
     */
    public final void prepareModule(DirichletRuntime runtime, WasmModule module) {
        try {
            if (released || loadFinished) {
                return;
            }
            String missing = null;
            for (String s : REQUIRED_EXPORTS) {
                if (!module.hasFunction(s)) {
                    missing = s;
                    break;
                }
            }
            if (missing != null) {
                fail(new IllegalStateException("required wasm instance export not found: " + missing));
                return;
            }
            // The instance is created with onWasmEvent as its event sink, so all module events for
            // this ad arrive there.
            WeakReference<RuntimeAdInstance> created = RuntimeAdInstance.create(module, this::onWasmEvent);
            RuntimeAdInstance instance = created.get();
            if (instance == null) {
                fail(new RuntimeException("ad_create_instance failed"));
                return;
            }
            // Rechecking under the same lock that takeRuntimeInstance uses means a release racing
            // with creation either takes this instance or sees it destroyed here, never missing
            // it.
            synchronized (snapshotLock) {
                if (released || loadFinished) {
                    instance.destroy();
                    return;
                }
                runtimeInstance = created;
                runtime.registerAdSurface(instance.instanceId, module, this, this);
            }
            // The device snapshot and crypto keys are pushed before ad_load_instance so the module
            // has them when the request is built.
            setDeviceSnapshot(module);
            if (released || loadFinished) {
                return;
            }
            callLoadInstance(module, instance.instanceId);
        } catch (Throwable t) {
            // Any throwable from the steps above fails the load with the cause wrapped.
            fail(new RuntimeException("wasm reward prepare failed", t));
        }
    }

    /**
     * The callbackId is the runtime instance id. Without a config, media_id is 0 and media_key is
     * empty; null request strings become empty strings.
     */
    public final void callLoadInstance(WasmModule module, int callbackId) throws JSONException {
        if (!module.hasFunction("ad_load_instance")) {
            fail(new IllegalStateException("ad_load_instance not found"));
            return;
        }
        JSONObject p = new JSONObject()
                .put("media_id", config != null ? config.mMediaId : 0L)
                .put("media_key", config != null && config.mMediaKey != null ? config.mMediaKey : "")
                .put("space_id", request.spaceId)
                .put("callback_id", callbackId)
                .put("user_id", request.userId != null ? request.userId : "")
                .put("reward_extras", request.extra1 != null ? request.extra1 : "")
                .put("reward_name", request.rewardName != null ? request.rewardName : "")
                .put("reward_amount", request.rewardAmount)
                .put("query", request.query != null ? request.query : "")
                .put("mina_id", request.minaId)
                .put("media_global_settings", new JSONObject(config != null ? config.getMediaGlobalSettingsMap() : Collections.emptyMap()))
                .put("wall_time_ms", System.currentTimeMillis())
                .put("from_change_ad", request.fromChangeAd)
                .put("change_ad_times", request.changeAdTimes);
        // The lose-notice template comes from the global config and stays empty if that config or
        // the template is missing or reading it throws.
        String loseTemplate = "";
        try {
            GlobalConfigResult global = GlobalConfigManager.InstanceHolder.INSTANCE.config;
            if (global != null && global.loseNoticeTemplate != null) {
                loseTemplate = global.loseNoticeTemplate;
            }
        } catch (Throwable ignored) {
        }
        p.put("lose_notice_template", loseTemplate)
         .put("request_id", request.requestId != null ? request.requestId : "");

        // Cleared first so a snapshot from an earlier load is never applied to this request.
        experimentSnapshot = null;
        boolean luce = false;
        // The experiment bridge is used only when both exports exist and the version call returns
        // exactly 1; a throw counts as unsupported.
        if (module.hasFunction("sirius_experiment_bridge_version")
                && module.hasFunction("ad_apply_sirius_snapshot_instance")) {
            try {
                luce = module.callIntSync("sirius_experiment_bridge_version") == 1;
            } catch (Throwable ignored) {}
        }
        // The dynamic params are copied as vids; if handleAdResponse rejects them, both maps are
        // emptied before the snapshot copies them.
        if (luce) {
            AdSdkCore core = AdSdkCore.getInstance();
            FeatureSet engine = core.sessionTracker.defaults;
            Map<String, String> params = DynamicParamStore.getInstance().getAllParams();
            LinkedHashMap<String, String> vids = new LinkedHashMap<>(params);
            if (!core.handleAdResponse(request.requestId, vids, Collections.<String>emptyList(), config != null ? config.mMediaId : 0L, engine, core.getDeviceId())) {
                params = Collections.<String, String>emptyMap();
                vids.clear();
            }
            FeatureFlagResolver job = core.lookupAdConfig(request.requestId);
            experimentSnapshot = new ExperimentSnapshot(engine, params, vids, job);
            // The module receives the resolved job's settings and signature, the same data
            // sendSiriusSnapshot later sends to ad_apply_sirius_snapshot_instance.
            p.put("dynamic_params", new JSONObject((Map<?, ?>) job.settings.values));
            p.put("experiment_vids", job.config.signature);
        }

        // If fail already moved the state to 2, the load call is skipped so a failed load never
        // reaches the module.
        if (!loadState.state.compareAndSet(0, 1)) {
            return;
        }
        // A synchronous call; the module answers later through onWasmEvent with onRewardAdLoaded
        // or onRewardAdError.
        module.callVoidSync("ad_load_instance", callbackId, "reward", p.toString());
    }

    /**
     * Routes module events by name; after release every event is ignored.
     */
    public final void onWasmEvent(String eventName, String payload) {
        if (released) {
            return;
        }
        // While a snapshot is being applied, the load result is held back and only the first one
        // is kept; applySnapshotOnRuntime dispatches it later.
        if ("onRewardAdLoaded".equals(eventName)) {
            boolean buffered = siriusApplied;
            if (buffered) {
                if (pendingEvent == null) {
                    pendingEvent = new PendingEvent(eventName, payload);
                }
            }
            if (!buffered) {
                dispatchLoadResult(eventName, payload);
            }
            return;
        }
        if ("onRewardAdError".equals(eventName)) {
            boolean buffered = siriusApplied;
            if (buffered) {
                if (pendingEvent == null) {
                    pendingEvent = new PendingEvent(eventName, payload);
                }
            }
            if (!buffered) {
                dispatchLoadResult(eventName, payload);
            }
            return;
        }
        // Only one change may run at a time, and none once this ad is closing or a close is
        // pending.
        if ("onChangeAd".equals(eventName)) {
            synchronized (stateLock) {
                if (released || changeAdPending || closePending || closing) {
                    return;
                }
                changeAdPending = true;
            }
            // Without an activity the replacement can't be shown, so the change is reported failed
            // with code -1.
            Activity activity = activityRef.get();
            if (activity == null) {
                synchronized (stateLock) {
                    changeAdPending = false;
                }
                notifyChangeAdResult(false, -1, "");
                return;
            }
            changeAdCount++;
            // The replacement copies this request's fields but is marked fromChangeAd with the
            // updated change count.
            AdRequest changeRequest = new AdRequest.Builder()
                    .withSpaceId(request.spaceId)
                    .withExtra1(request.extra1)
                    .withRewardName(request.rewardName)
                    .withRewardAmount(request.rewardAmount)
                    .withUserId(request.userId)
                    .withQuery(request.query)
                    .withExpressViewAcceptedSize(request.expressViewAcceptedWidth, request.expressViewAcceptedHeight)
                    .withFromChangeAd(true)
                    .withChangeAdTimes(changeAdCount)
                    .withMinaId(request.minaId)
                    .build();
            // The replacement shares the app listener and handle so its events reach the same app
            // callbacks after the swap.
            RewardAdController next = new RewardAdController(context, changeRequest, config);
            next.interactionListener = interactionListener;
            next.rewardAd = rewardAd;

            ChangeAdCallback callback = new ChangeAdCallback(this, next);
            boolean changeRequested;
            try {
                // Setting pendingChangeAd and starting the load under stateLock means a concurrent
                // release either sees the replacement and releases it, or the flow sees released
                // and skips the load.
                synchronized (stateLock) {
                    if (!released && changeAdPending) {
                        pendingChangeAd = next;
                        next.load(callback);
                        changeRequested = true;
                    } else {
                        changeRequested = false;
                    }
                }
            } catch (Throwable t) {
                // Only the flow that still owns pendingChangeAd clears it and releases the
                // replacement; the module is told of the failure with code 100003 unless this
                // controller was released meanwhile.
                boolean cleared = false;
                synchronized (stateLock) {
                    if (pendingChangeAd == next) {
                        pendingChangeAd = null;
                        changeAdPending = false;
                        cleared = true;
                    }
                }
                if (cleared) {
                    next.release();
                }
                if (cleared && !released) {
                    ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
                    Exception e = new RuntimeException("change-ad prepare failed", t);
                    notifyChangeAdResult(false, 100003,
                            !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "\u52a0\u8f7d\u5931\u8d25");
                }
                return;
            }
            // A release or reset between the checks leaves the replacement unused, so it is
            // released here.
            if (!changeRequested) {
                next.release();
            }
            return;
        }
        // A non-empty adn_did is stored for later device snapshots; malformed payloads are
        // ignored.
        if ("onAdnDidUpdated".equals(eventName)) {
            try {
                JSONObject obj = new JSONObject(payload != null ? payload : "{}");
                String adnDid = obj.optString("adn_did", "");
                if (!TextUtils.isEmpty(adnDid)) {
                    AdnDidStore.getInstance(context).setAdnDid(adnDid);
                }
            } catch (Throwable ignored) {
            }
            return;
        }
        // Acts only for this request's id and only once per snapshot: not while an apply is
        // running and not after appliedState is recorded.
        if ("onSiriusResponseParams".equals(eventName)) {
            final ExperimentSnapshot snapshot = experimentSnapshot;
            if (snapshot != null) {
                try {
                    JSONObject body = new JSONObject(payload != null ? payload : "{}");
                    String requestId = body.optString("request_id", "");
                    if ((this.request.requestId != null ? this.request.requestId : "").equals(requestId)) {
                        boolean applied = false;
                        if (!siriusApplied && snapshot.appliedState == Integer.MIN_VALUE) {
                            applied = false;
                        } else {
                            applied = true;
                        }
                        if (!applied) {
                            // Empty track ids are skipped; a missing track_ids array gives an
                            // empty list.
                            ArrayList<String> trackIds = new ArrayList<String>();
                            JSONArray trackArr = body.optJSONArray("track_ids");
                            if (trackArr != null) {
                                int i = 0;
                                while (i < trackArr.length()) {
                                    String tid = trackArr.optString(i, "");
                                    if (!TextUtils.isEmpty(tid)) {
                                        trackIds.add(tid);
                                    }
                                    i++;
                                }
                            }
                            // Response params count only when response_request_id matches this
                            // request, and non-string values are dropped; for example
                            // {"a":"1","b":2} yields {a=1}.
                            Map<String, String> vids = Collections.emptyMap();
                            String responseRequestId = body.optString("response_request_id", "");
                            if (!TextUtils.isEmpty(responseRequestId)) {
                                if (responseRequestId.equals(request.requestId)) {
                                    JSONObject paramsJson = body.optJSONObject("params");
                                    if (paramsJson == null || paramsJson.length() == 0) {
                                        vids = Collections.emptyMap();
                                    } else {
                                        vids = new LinkedHashMap<String, String>();
                                        for (Iterator<String> it = paramsJson.keys(); it.hasNext(); ) {
                                            String key = it.next();
                                            Object val = paramsJson.opt(key);
                                            if (val instanceof String) {
                                                ((LinkedHashMap<String, String>) vids).put(key, (String) val);
                                            }
                                        }
                                    }
                                }
                            }
                            AdSdkCore core = AdSdkCore.getInstance();
                            // The snapshot's params are overlaid by the response params; if
                            // handleAdResponse rejects them, it is called again with the snapshot
                            // vids alone.
                            Map<String, String> fields = new LinkedHashMap<String, String>(snapshot.params);
                            if (vids != null) {
                                fields.putAll(vids);
                            }
                            boolean changed;
                            changed = core.handleAdResponse(request.requestId, fields, trackIds, config != null ? config.mMediaId : 0L, snapshot.engine, core.getDeviceId());
                            if (!changed) {
                                core.handleAdResponse(request.requestId, snapshot.vids, trackIds, config != null ? config.mMediaId : 0L, snapshot.engine, core.getDeviceId());
                            }
                            FeatureFlagResolver job = core.lookupAdConfig(request.requestId);
                            // Set before queuing so any load result arriving during the apply is
                            // buffered rather than dispatched with stale experiment state.
                            siriusApplied = true;
                            applySiriusSnapshot(snapshot, job, new ArrayList<String>(trackIds), core);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        if ("onSiriusParamConsumed".equals(eventName)) {
            try {
                JSONObject body = new JSONObject(payload != null ? payload : "{}");
                String requestId = body.optString("request_id", "");
                if ((request.requestId != null ? request.requestId : "").equals(requestId)) {
                    String feature = body.optString("feature_key", "");
                    String point = body.optString("exposure_point", "");
                    // The feature key and exposure point must each be non-empty, at most 256
                    // characters and free of surrounding whitespace; for example " x" is rejected.
                    if (!feature.isEmpty() && feature.length() <= 256 && feature.equals(feature.trim()) && !point.isEmpty() && point.length() <= 256 && point.equals(point.trim())) {
                        String trk = body.optString("track_id", "");
                        String tid = trackId != null ? trackId : "";
                        // An event naming a different track id is dropped; if either side is empty
                        // the event passes.
                        if (!trk.isEmpty() && !tid.isEmpty() && !tid.equals(trk)) {
                            return;
                        }
                        ExperimentSnapshot snapshot = experimentSnapshot;
                        if (snapshot != null) {
                            AdSdkCore core = AdSdkCore.getInstance();
                            FeatureFlagResolver job = snapshot.job;
                            String rid = request.requestId;
                            FeatureFlagResolver jobHolder = job != null ? job : FeatureFlagResolver.DISABLED;
                            // Exposure is sent only through an enabled job; a missing job counts
                            // as disabled.
                            if (jobHolder.enabled) {
                                FeatureFlagResolver hit = jobHolder;
                                hit.config.send(feature, point, new ExperimentCallback(core, AdSdkCore.trimOrEmpty(rid)));
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return;
        }
        if ("onAdClose".equals(eventName)) {
            handleClose();
            return;
        }
        // Acts only on the first error. The finally block closes or releases even if the listener
        // throws, using the delayed close path when a replacement took over.
        if ("onError".equals(eventName)) {
            if (!errorReported) {
                errorReported = true;
                adPresented = false;
                adReady = false;
                TapRewardVideoAd ad = rewardAd;
                TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
                try {
                    if (listener != null && ad != null) {
                        listener.onVideoError(ad);
                    }
                } finally {
                    if (closePending || closing) {
                        handleClose();
                    } else {
                        release();
                    }
                }
            }
            return;
        }
        // The remaining events need both an app listener and a handle; after commitChangeAd clears
        // them, this controller's playback events are dropped.
        TapRewardVideoAd ad = rewardAd;
        TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
        if (listener == null || ad == null) {
            return;
        }
        if ("onAdShow".equals(eventName)) {
            listener.onAdShow(ad);
        } else if ("onAdValidShow".equals(eventName)) {
            listener.onAdValidShow(ad);
        } else if ("onAdClick".equals(eventName)) {
            listener.onAdClick(ad);
        } else if ("onVideoComplete".equals(eventName)) {
            listener.onVideoComplete(ad);
        } else if ("onSkippedVideo".equals(eventName)) {
            listener.onSkippedVideo(ad);
        } else if ("onRewardVerify".equals(eventName)) {
            // Rewards are reported once per load. Values default to the request's, the payload
            // overrides them, and a missing success counts as true; for example {"amount":5} gives
            // verified, amount 5 and the request's reward name.
            if (!rewarded) {
                rewarded = true;
                int code = 0;
                int amount = request.rewardAmount;
                String itemName = request.rewardName != null ? request.rewardName : "";
                String message = "";
                boolean rewardVerify = true;
                try {
                    JSONObject payloadJson = new JSONObject(payload != null ? payload : "{}");
                    rewardVerify = payloadJson.optBoolean("success", true);
                    amount = payloadJson.optInt("amount", amount);
                    itemName = payloadJson.optString("name", itemName);
                    code = payloadJson.optInt("code", 0);
                    message = payloadJson.optString("message", "");
                } catch (Throwable ignored) {
                }
                listener.onRewardVerify(ad, rewardVerify, amount, itemName, code, message);
            }
        } else if ("onVideoError".equals(eventName)) {
            adPresented = false;
            adReady = false;
            listener.onVideoError(ad);
        }
    }

    /**
     * Turns a load event into the final load result, either adReady plus notifyLoaded or fail with
     * a coded error.
     */
    public final void dispatchLoadResult(String eventName, String payload) {
        if ("onRewardAdLoaded".equals(eventName)) {
            ExperimentSnapshot snapshot = experimentSnapshot;
            // A load passes only if no snapshot was applied (MIN_VALUE) or the module returned 1;
            // a recorded 0 or -1 fails the load.
            if (snapshot != null && snapshot.appliedState != Integer.MIN_VALUE && snapshot.appliedState != 1) {
                fail(new IllegalStateException("Sirius response snapshot was not applied before reward load, result=" + snapshot.appliedState));
                return;
            }
            try {
                JSONObject p = new JSONObject(payload != null ? payload : "{}");
                // Parse failures are swallowed, and adReady is still set below, so a malformed
                // payload loads with price 0 and no expiry.
                price = p.optLong("price", 0L);
                trackId = p.optString("adn_track_id", "");
                if (TextUtils.isEmpty(trackId)) {
                    trackId = p.optString("track_id", "");
                }
                long expireTime = p.optLong("expire_time", 0L);
                // expire_time is in seconds; 0 or a negative value means no expiry.
                expireTimeMs = expireTime > 0L ? 1000L * expireTime : 0L;
                rewarded = false;
                storeMediaExtras(p);
                String reqUuid;
                synchronized (extraInfo) {
                    reqUuid = stringOf(extraInfo.get("req_uuid"));
                }
                // The req_uuid comes from the extras just stored, so it follows the same candidate
                // order as storeMediaExtras.
                RequestTracker.INSTANCE.report(reqUuid, false);
            } catch (Throwable ignored) {
            }
            adReady = true;
            notifyLoaded();
        } else if ("onRewardAdError".equals(eventName)) {
            // Codes map as follows: positive is kept, 0 becomes 102001, -2 becomes 103002, and a
            // missing or other negative code stays 103001. For example, code -5 gives 103001. An
            // empty message falls back to the ErrorCode text for the final code.
            ErrorCode errorCode = ErrorCode.UNKNOWN_ERROR;
            String msg = "";
            int code = 103001;
            try {
                JSONObject p2 = new JSONObject(payload != null ? payload : "{}");
                if (p2.has("code")) {
                    int rawCode = p2.optInt("code", Integer.MIN_VALUE);
                    if (rawCode > 0) {
                        code = rawCode;
                    } else if (rawCode == 0) {
                        code = 102001;
                    } else if (rawCode == -2) {
                        code = 103002;
                    }
                }
                msg = p2.optString("message", "");
            } catch (Throwable ignored) {
            }
            String message = TextUtils.isEmpty(msg) ? ErrorCode.fromCode(code).message : msg;
            fail(new CodedException(code, message));
        }
    }

    /**
     * Re-posts itself to the main looper so the listener always runs there; loadFinished makes the
     * result one-shot and release silences it.
     */
    public final void notifyLoaded() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLoaded();
                }
            });
            return;
        }
        if (!loadFinished) {
            if (released) {
                return;
            }
            loadFinished = true;
            loadInProgress = false;
            mainHandler.removeCallbacks(loadTimeoutTask);
            LoadListener listener = loadListener;
            loadListener = null;
            if (listener != null) {
                listener.onLoaded(this);
            }
        }
    }

    /**
     * Same one-shot, main-thread delivery as notifyLoaded, and also destroys the instance so a
     * failed load can't be presented.
     */
    public final void notifyFailed(final Exception error, final boolean retryable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailed(error, retryable);
                }
            });
            return;
        }
        if (!loadFinished) {
            if (released) {
                return;
            }
            loadFinished = true;
            loadInProgress = false;
            mainHandler.removeCallbacks(loadTimeoutTask);
            RuntimeAdInstance instance = takeRuntimeInstance();
            adReady = false;
            adPresented = false;
            if (instance != null) {
                instance.destroy();
            }
            LoadListener listener = loadListener;
            loadListener = null;
            if (listener != null) {
                listener.onLoadFailed(error, retryable);
            }
        }
    }

    /**
     * Has three paths. When a replacement took over, surfaces are released after 300 ms and the
     * controller after 450 ms, without onAdClose, since the listener moved. A close already under
     * way is ignored. Otherwise the listener gets onAdClose and the controller is released.
     */
    public final void handleClose() {
        if (closePending) {
            closePending = false;
            closing = true;
            RuntimeAdInstance instance = getActiveInstance();
            if (instance != null) {
                final int id = instance.instanceId;
                // Surfaces are released before the 450 ms release so their sessions close while
                // the instance id still refers to this ad.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        releaseSurfaces(id);
                    }
                }, 300L);
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            }, 450L);
            return;
        }
        if (closing) {
            return;
        }
        adPresented = false;
        adReady = false;
        TapRewardVideoAd ad = rewardAd;
        TapRewardVideoAd.RewardAdInteractionListener listener = interactionListener;
        try {
            if (listener != null && ad != null) {
                listener.onAdClose(ad);
            }
        } finally {
            release();
        }
    }

    /**
     * Returns true only to the caller that still owned the pending replacement, so exactly one
     * path releases it.
     */
    public final boolean releasePendingChange(RewardAdController next) {
        synchronized (stateLock) {
            if (!released && pendingChangeAd == next) {
                pendingChangeAd = null;
                changeAdPending = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Both arguments must be the same pending replacement controller; otherwise the call does
     * nothing.
     */
    public final void commitChangeAd(RewardAdController current, RewardAdController next) {
        if (next != current || !isCurrentPending(current)) {
            return;
        }
        Activity activity = activityRef.get();
        // The replacement is shown in this ad's activity; anything other than 1, or no activity,
        // releases it and reports the change as failed with -1.
        int shown = activity != null ? next.present(activity) : 2;
        if (shown != 1) {
            if (releasePendingChange(current)) {
                next.release();
                notifyChangeAdResult(false, -1, "");
            }
            return;
        }
        boolean committed = false;
        boolean releaseNext = false;
        RuntimeAdInstance instance = null;
        synchronized (stateLock) {
            if (!released && pendingChangeAd == current) {
                boolean activated = true;
                TapRewardVideoAd currentHandle = rewardAd;
                // The handle is pointed at the replacement unless it was disposed. If disposal
                // races in after the set, the compare-and-set decides whether this path or dispose
                // releases it. A handle of another type counts as activated.
                if (currentHandle instanceof RewardAdHandle) {
                    RewardAdHandle handle = (RewardAdHandle) currentHandle;
                    activated = false;
                    if (next != null) {
                        if (!handle.disposed.get()) {
                            handle.controller.set(next);
                            if (handle.disposed.get()) {
                                if (handle.controller.compareAndSet(next, null)) {
                                    next.release();
                                }
                            } else {
                                activated = true;
                            }
                        } else {
                            next.release();
                        }
                    }
                }
                // A failed swap clears the change state, and the replacement is released outside
                // the lock.
                if (!activated) {
                    pendingChangeAd = null;
                    changeAdPending = false;
                    releaseNext = true;
                } else {
                    // On success this controller detaches from the app listener and handle and
                    // marks closePending, so its own close skips onAdClose.
                    pendingChangeAd = null;
                    interactionListener = null;
                    rewardAd = null;
                    closePending = true;
                    instance = getActiveInstance();
                    committed = true;
                }
            }
        }
        if (!committed) {
            if (releaseNext) {
                next.release();
            }
            return;
        }
        if (instance != null) {
            // Registers onWasmEvent again for this instance id so its close and change-result
            // events still reach this controller.
            DirichletRuntime.getInstance().registerCallback(instance.instanceId, this::onWasmEvent);
        }
        notifyChangeAdResult(true, 0, "");
    }

    /**
     * Forwards a win or loss notice with the extras as JSON; with no instance or export nothing is
     * sent, and call failures are swallowed.
     */
    public final void sendNotification(Map<String, Object> extras, boolean win) {
        RuntimeAdInstance instance = getActiveInstance();
        if (instance == null) {
            return;
        }
        WasmModule module = instance.module;
        String export = win ? "ad_send_win_notification_instance" : "ad_send_loss_notification_instance";
        try {
            if (!module.hasFunction(export)) {
                return;
            }
            JSONObject body = extras == null ? new JSONObject() : new JSONObject(extras);
            module.callVoid(export, instance.instanceId, body.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * The module is told the outcome through on_change_ad_result_instance; when that isn't
     * possible (no instance, no export, or a throw), finishChangeAd settles it locally.
     */
    public final void notifyChangeAdResult(boolean success, int code, String message) {
        RuntimeAdInstance instance = getActiveInstance();
        if (instance == null) {
            finishChangeAd(success);
            return;
        }
        WasmModule module = instance.module;
        if (!module.hasFunction("on_change_ad_result_instance")) {
            finishChangeAd(success);
            return;
        }
        try {
            module.callVoid("on_change_ad_result_instance", instance.instanceId, success ? 1 : 0, code, message != null ? message : "");
        } catch (Throwable t) {
            finishChangeAd(success);
        }
    }

    /**
     * Success sets closePending unless already closing, and failure clears it. Then handleClose
     * runs, so a failure settled here closes the ad with onAdClose and releases it.
     */
    public final void finishChangeAd(boolean success) {
        synchronized (stateLock) {
            changeAdPending = false;
            if (success) {
                if (!closing) {
                    closePending = true;
                }
            } else {
                closePending = false;
            }
        }
        handleClose();
    }

    public final boolean isCurrentPending(RewardAdController controller) {
        synchronized (stateLock) {
            return !released && pendingChangeAd == controller;
        }
    }

    /**
     * A compare-and-set loop, so only one failure is reported. For example, a timeout in state 1
     * moves it to 3 and reports a non-retryable failure, while state 0 moves to 2 and reports a
     * retryable one.
     */
    public final void fail(final Exception error) {
        int prev = loadState.state.get();
        while (true) {
            if (prev == 2 || prev == 3) {
                return;
            }
            final int next = prev == 0 ? 2 : 3;
            if (loadState.state.compareAndSet(prev, next)) {
                boolean retryable = prev == 0;
                notifyFailed(error, retryable);
                return;
            }
            prev = loadState.state.get();
        }
    }

    /**
     * A negative instance id does nothing; otherwise each session taken from the runtime for that
     * id is reported closed.
     */
    public static void releaseSurfaces(int instanceId) {
        int activeCount = BaseAdActivity.activeCount;
        if (instanceId < 0) {
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        ArrayList<WasmInstance> sessions = (ArrayList<WasmInstance>) runtime.surfaceSessions().takeSessions(instanceId);
        for (WasmInstance wasmInstance : sessions) {
            AdSessionRegistry.notifyClosed(wasmInstance);
        }
    }

    /**
     * Runs the module apply on the runtime queue; if queuing fails or throws, the result is
     * applied at once with state -1, taking the fallback path.
     */
    public final void applySiriusSnapshot(final ExperimentSnapshot snapshot, final FeatureFlagResolver job, final ArrayList<String> trackIds, final AdSdkCore core) {
        boolean queued = false;
        try {
            queued = DirichletRuntime.getInstance().runOnRuntimeQueue(new Runnable() {
                @Override
                public void run() {
                    sendSiriusSnapshot(snapshot, job, trackIds, core);
                }
            });
        } catch (Throwable t) {
            queued = false;
        }
        if (!queued) {
            applySnapshotOnRuntime(snapshot, job, trackIds, core, -1);
        }
    }

    /**
     * Calls the module on the runtime queue and always posts the outcome to the main thread, so
     * siriusApplied is cleared even when the call is skipped.
     */
    private void sendSiriusSnapshot(ExperimentSnapshot snapshot, FeatureFlagResolver job, List<String> trackIds, AdSdkCore core) {
        // 通知异常时忽略，state 保持 -1，主线程走兜底逻辑。
        int state = -1;
        if (snapshot != null && job != null && job.enabled) {
            try {
                RuntimeAdInstance instance = getActiveInstance();
                if (instance != null) {
                    WasmModule module = instance.module;
                    if (module.hasFunction("ad_apply_sirius_snapshot_instance")) {
                        JSONObject payload = new JSONObject()
                                .put("request_id", request.requestId != null ? request.requestId : "")
                                .put("params", new JSONObject((Map<?, ?>) job.settings.values))
                                .put("vids", job.config.signature);
                        state = module.callIntSync("ad_apply_sirius_snapshot_instance", instance.instanceId, payload.toString());
                    }
                }
            } catch (Throwable ignored) {
                state = -1;
            }
        }
        final ExperimentSnapshot snap0 = snapshot;
        final FeatureFlagResolver job0 = job;
        final List<String> trackIds0 = trackIds;
        final AdSdkCore core0 = core;
        final int state0 = state;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                applySnapshotOnRuntime(snap0, job0, trackIds0, core0, state0);
            }
        });
    }

    /**
     * Records the snapshot outcome and releases a buffered load event, always on the main thread.
     */
    public final void applySnapshotOnRuntime(ExperimentSnapshot snapshot, FeatureFlagResolver job, List<String> trackIds, AdSdkCore core, int state) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    applySnapshotOnRuntime(snapshot, job, trackIds, core, state);
                }
            });
            return;
        }
        // A superseded snapshot is ignored. If it is still current but the load finished or was
        // released, the buffering is cleared and the held event dropped.
        if (snapshot != experimentSnapshot || released || loadFinished) {
            if (snapshot == experimentSnapshot) {
                siriusApplied = false;
                pendingEvent = null;
            }
            return;
        }
        int applied = state;
        boolean recovered = false;
        try {
            // States 1 and 0 mean the module took the job; any other state recomputes the job from
            // the snapshot vids.
            if (state == 1 || state == 0) {
                snapshot.setExperimentJob(job);
            } else {
                core.handleAdResponse(
                        request.requestId,
                        snapshot.vids,
                        trackIds,
                        config != null ? config.mMediaId : 0L,
                        snapshot.engine,
                        core.getDeviceId());
                FeatureFlagResolver looked = core.lookupAdConfig(request.requestId);
                snapshot.setExperimentJob(looked);
            }
            recovered = true;
        } catch (Throwable t) {
            // If recomputing throws, the job is disabled and the outcome still counts as
            // recovered.
            if (state != 1 && state != 0) {
                try {
                    snapshot.setExperimentJob(FeatureFlagResolver.DISABLED);
                    recovered = true;
                } catch (Throwable ignored) {
                }
            }
        }
        // If setting the accepted job threw, the job is recomputed and the state becomes -1, which
        // makes dispatchLoadResult fail the held load.
        if (!recovered) {
            try {
                core.handleAdResponse(
                        request.requestId,
                        snapshot.vids,
                        trackIds,
                        config != null ? config.mMediaId : 0L,
                        snapshot.engine,
                        core.getDeviceId());
                FeatureFlagResolver fallback = core.lookupAdConfig(request.requestId);
                snapshot.setExperimentJob(fallback);
            } catch (Throwable fatal) {
                snapshot.setExperimentJob(FeatureFlagResolver.DISABLED);
            }
            applied = -1;
        }
        // The state is recorded before the buffered event is dispatched, because
        // dispatchLoadResult reads appliedState.
        snapshot.appliedState = applied;
        siriusApplied = false;
        PendingEvent pending = pendingEvent;
        pendingEvent = null;
        if (pending != null) {
            dispatchLoadResult(pending.eventName, pending.payload);
        }
    }

    /**
     * Maps null and JSONObject.NULL to an empty string and anything else to its String.valueOf
     * text.
     */
    public static String stringOf(Object value) {
        return value != null && value != JSONObject.NULL ? String.valueOf(value) : "";
    }

    /**
     * Builds the extras map from media_extra_info, skipping null values, then fills in bid_price,
     * adn_track_id, request_id, req_uuid and trace_id, and swaps the map in under its monitor.
     */
    public final void storeMediaExtras(JSONObject payload) {
        HashMap<String, Object> extras = new HashMap<>();
        JSONObject mediaExtra = payload.optJSONObject("media_extra_info");
        if (mediaExtra != null) {
            Iterator<String> keys = mediaExtra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = mediaExtra.opt(key);
                if (value != null && value != JSONObject.NULL) {
                    extras.put(key, value);
                }
            }
        }
        // bid_price is the parsed price and is added only when the payload carried price and the
        // media extras didn't already set it.
        if (payload.has("price")) {
            Long bidPrice = price;
            if (!extras.containsKey("bid_price")) {
                extras.put("bid_price", bidPrice);
            }
        }
        // Priority is the extras' adn_track_id, then the extras' track_id, then the payload's
        // adn_track_id or track_id; the first non-empty value wins.
        String[] trackCandidates = {
                stringOf(extras.get("adn_track_id")),
                stringOf(extras.get("track_id")),
                payload.optString("adn_track_id", payload.optString("track_id", ""))
        };
        String adnTrackId = "";
        for (String candidate : trackCandidates) {
            if (!TextUtils.isEmpty(candidate)) {
                adnTrackId = candidate;
                break;
            }
        }
        if (!TextUtils.isEmpty(adnTrackId)) {
            extras.put("adn_track_id", adnTrackId);
        }
        // The extras' request_id wins over the payload's, which falls back to this request's id.
        String[] requestCandidates = {
                stringOf(extras.get("request_id")),
                payload.optString("request_id", request.requestId != null ? request.requestId : "")
        };
        String requestId = "";
        for (String candidate : requestCandidates) {
            if (!TextUtils.isEmpty(candidate)) {
                requestId = candidate;
                break;
            }
        }
        if (!TextUtils.isEmpty(requestId)) {
            extras.put("request_id", requestId);
        }
        String[] uuidCandidates = {stringOf(extras.get("req_uuid")), payload.optString("req_uuid", "")};
        String reqUuid = "";
        for (String candidate : uuidCandidates) {
            if (!TextUtils.isEmpty(candidate)) {
                reqUuid = candidate;
                break;
            }
        }
        // trace_id defaults to req_uuid, or to request_id when there is no uuid, and never
        // overwrites a value from the extras. For example, with only request_id "r1", trace_id
        // becomes "r1".
        if (!TextUtils.isEmpty(reqUuid)) {
            extras.put("req_uuid", reqUuid);
            if (!extras.containsKey("trace_id")) {
                extras.put("trace_id", reqUuid);
            }
        } else if (!TextUtils.isEmpty(requestId) && !extras.containsKey("trace_id")) {
            extras.put("trace_id", requestId);
        }
        synchronized (extraInfo) {
            extraInfo.clear();
            extraInfo.putAll(extras);
        }
    }

    /**
     * Sends crypto keys and a JSON device profile to the module. Each lookup that throws falls
     * back to an empty or zero value, so a missing source never blocks the load.
     */
    public final void setDeviceSnapshot(WasmModule module) {
        // Crypto is set up only for a media key of at least 64 characters: the first 32 become one
        // part and the rest the other, and a blank media version is sent as "1".
        if (config != null && !TextUtils.isEmpty(config.mMediaKey) && config.mMediaKey.length() >= 64
                && module.hasFunction("init_crypto")) {
            String keyPart = config.mMediaKey.substring(0, 32);
            String secretPart = config.mMediaKey.substring(32);
            Long mediaId = config.mMediaId;
            String mediaVersion;
            if (config.mMediaVersion != null && config.mMediaVersion.trim().length() != 0) {
                mediaVersion = config.mMediaVersion;
            } else {
                mediaVersion = "1";
            }
            module.callVoidSync("init_crypto", mediaId, keyPart, secretPart, mediaVersion, "1");
        }
        LocationManager locationManager = DeviceInfoUtils.locationManager;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // screen_width 取长边，screen_height 取短边。
        int shortSide;
        if (screenHeight > screenWidth) {
            shortSide = screenWidth;
            screenWidth = screenHeight;
        } else {
            shortSide = screenHeight;
        }
        int connectType = 0;
        try {
            // A connect type that isn't an integer, or a lookup that throws, leaves 0.
            connectType = Integer.parseInt(NetworkTypeUtils.getConnectType(context));
        } catch (Throwable ignored) {
        }
        String androidId = "";
        try {
            androidId = DeviceInfoUtils.getAndroidId(context, config);
        } catch (Throwable ignored) {
        }
        String oaid = "";
        try {
            oaid = DeviceIdentifiers.Holder.INSTANCE.getOaid();
        } catch (Throwable ignored) {
        }
        // Crypto setup and the id lookups above run even when the module lacks
        // set_device_snapshot; only the profile is skipped.
        if (!module.hasFunction("set_device_snapshot")) {
            return;
        }
        Locale locale = Locale.getDefault();
        // runtime_environment is 1 whenever the flag_running_in_sandbox system property is set,
        // whatever its value.
        int runtimeEnvironment = System.getProperties().get("flag_running_in_sandbox") != null ? 1 : 0;
        String adnDid;
        try {
            adnDid = AdnDidStore.getInstance(context).getAdnDid();
            if (adnDid == null) {
                adnDid = "";
            }
        } catch (Throwable t) {
            adnDid = "";
        }
        String installId;
        try {
            installId = InstallIdProvider.getInstance(context).getInstallId();
        } catch (Throwable t) {
            installId = null;
        }
        if (installId == null) {
            installId = "";
        }
        try {
            String model = DeviceInfoUtils.getModel();
            String brand = DeviceInfoUtils.getManufacturer();
            JSONObject snapshot = new JSONObject()
                    .put("model", model != null ? model : "")
                    .put("brand", brand != null ? brand : "")
                    .put("os_type", 1)
                    .put("os_version", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "unknown")
                    .put("screen_width", screenWidth)
                    .put("screen_height", shortSide)
                    .put("device_type", DeviceInfoUtils.isTablet(context) ? 2 : 1);
            int adModel;
            try {
                // ad_model is 1 only when the parsed personal ads type is "0"; a parse failure
                // gives 0.
                adModel = config != null && "0".equals(PersonalAdsTypeParser.parsePersonalAdsType(config.data)) ? 1 : 0;
            } catch (Throwable t) {
                adModel = 0;
            }
            snapshot.put("ad_model", adModel)
                    .put("fingerprint", Build.FINGERPRINT != null ? Build.FINGERPRINT : "")
                    .put("product", Build.PRODUCT != null ? Build.PRODUCT : "")
                    .put("manufacturer", Build.MANUFACTURER != null ? Build.MANUFACTURER : "")
                    .put("device_name", Build.DEVICE != null ? Build.DEVICE : "")
                    .put("hardware", Build.HARDWARE != null ? Build.HARDWARE : "");
            String packageName = DeviceInfoUtils.getPackageName(context);
            snapshot.put("package_name", packageName != null ? packageName : "");
            String appVersion = DeviceInfoUtils.getVersionName(context);
            snapshot.put("app_version", appVersion != null ? appVersion : "");
            String appSha1 = "";
            try {
                appSha1 = AppSignatureProvider.getSignature(context);
            } catch (Throwable ignored) {
            }
            snapshot.put("app_sha1", appSha1 != null ? appSha1 : "");
            String tapClientId = config != null ? config.mTapClientId : null;
            snapshot.put("tap_client_id", tapClientId != null ? tapClientId : "");
            String openId = getOpenId();
            snapshot.put("tap_open_id", openId != null ? openId : "");
            String localAdnId = "";
            try {
                localAdnId = LocalAdnRegistry.INSTANCE.getLocalAdnId();
            } catch (Throwable ignored) {
            }
            snapshot.put("local_adn_id", localAdnId != null ? localAdnId : "");
            String gameChannel = config != null ? config.gameChannel : null;
            snapshot.put("game_channel", gameChannel != null ? gameChannel : "")
                    .put("android_id", androidId);
            String imei;
            try {
                // The IMEI needs a custom controller: if phone state is allowed it is read from
                // the device, otherwise the controller's value is used, and no config or
                // controller gives an empty string.
                if (config != null) {
                    TapAdCustomController customController = config.mCustomController;
                    if (customController != null) {
                        if (customController.isCanUsePhoneState()) {
                            imei = DeviceInfoUtils.getImei(context);
                        } else {
                            imei = config.mCustomController.getDevImei();
                        }
                    } else {
                        imei = "";
                    }
                } else {
                    imei = "";
                }
            } catch (Throwable t) {
                imei = "";
            }
            snapshot.put("imei", imei != null ? imei : "")
                    .put("oaid", oaid != null ? oaid : "");
            String oaidManufacturer = "";
            try {
                oaidManufacturer = DeviceInfoUtils.getManufacturer();
            } catch (Throwable ignored) {
            }
            snapshot.put("oaid_manufacturer", oaidManufacturer != null ? oaidManufacturer : "")
                    .put("connect_type", connectType);
            String aggregationChannel = config != null ? config.aggregationChannel : null;
            snapshot.put("aggregation_channel", aggregationChannel != null ? aggregationChannel : "");
            String userAgent;
            try {
                List<String> knownAgents = UserAgentProvider.hostList;
                UserAgentProvider provider = UserAgentProvider.Holder.instance;
                String userAgentKey = TapAdUrls.adnBaseUrl;
                userAgent = provider.getUserAgent(userAgentKey);
                // An empty user agent falls back to the fixed SDK agent only when the base URL
                // matches a known host.
                if (TextUtils.isEmpty(userAgent)) {
                    if (!TextUtils.isEmpty(userAgentKey) && UserAgentProvider.matchesHost(userAgentKey)) {
                        userAgent = "TapADNSdk/5.1.2.4";
                    } else {
                        userAgent = "";
                    }
                }
            } catch (Throwable t) {
                userAgent = "";
            }
            snapshot.put("user_agent", userAgent != null ? userAgent : "")
                    .put("runtime_environment", runtimeEnvironment);
            int wxInstalled = 0;
            try {
                wxInstalled = WeChatUtil.isWeChatInstalled(context) ? 1 : 0;
            } catch (Throwable ignored) {
            }
            snapshot.put("wx_installed_state", wxInstalled);
            boolean canUseLocation;
            try {
                if (config != null) {
                    TapAdCustomController customController = config.mCustomController;
                    // Location is allowed by default without a config or controller; a throwing
                    // controller counts as not allowed.
                    canUseLocation = customController == null || customController.isCanUseLocation();
                } else {
                    canUseLocation = true;
                }
            } catch (Throwable t) {
                canUseLocation = false;
            }
            snapshot.put("can_use_location", canUseLocation);
            boolean installedPackagesEnabled;
            try {
                if (config != null) {
                    TapAdCustomController customController = config.mCustomController;
                    // Installed-package use needs a controller whose alist returns true; no
                    // controller means disabled.
                    installedPackagesEnabled = customController != null && customController.alist();
                } else {
                    installedPackagesEnabled = false;
                }
            } catch (Throwable t) {
                installedPackagesEnabled = false;
            }
            snapshot.put("media_enable_installed_packages", installedPackagesEnabled);
            String country = locale.getCountry();
            String language = locale.getLanguage();
            String timeZoneId = TimeZone.getDefault().getID();
            snapshot.put("country", country != null ? country : "")
                    .put("language", language != null ? language : "")
                    .put("time_zone", timeZoneId != null ? timeZoneId : "")
                    .put("adn_did", adnDid)
                    .put("app_install_id", installId);
            // When SDK location is not allowed, the controller's custom latitude and longitude are
            // sent instead, if it provides any.
            boolean locationAllowed;
            try {
                if (config != null) {
                    TapAdCustomController customController = config.mCustomController;
                    locationAllowed = customController == null || customController.isCanUseLocation();
                } else {
                    locationAllowed = true;
                }
            } catch (Throwable t) {
                locationAllowed = false;
            }
            // 不允许 SDK 定位时，使用媒体提供的自定义位置。
            if (!locationAllowed && config != null) {
                TapAdCustomController customController = config.mCustomController;
                if (customController != null) {
                    TapAdLocation location = null;
                    try {
                        location = customController.getTapAdLocation();
                    } catch (Throwable ignored) {
                    }
                    if (location != null) {
                        snapshot.put("custom_location_lat", location.latitude);
                        snapshot.put("custom_location_lng", location.longitude);
                    }
                }
            }
            snapshot.put("sdk_version_code", 50102004);
            snapshot.put("sdk_version_name", "5.1.2.4");
            module.callVoidSync("set_device_snapshot", snapshot.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Returns null when the reference was cleared, the object was collected or the instance is
     * destroyed.
     */
    public final RuntimeAdInstance getActiveInstance() {
        RuntimeAdInstance instance;
        synchronized (snapshotLock) {
            instance = runtimeInstance.get();
        }
        if (instance != null && !instance.isDestroyed()) {
            return instance;
        }
        return null;
    }

    /**
     * Clears the reference and hands the instance to the caller, who destroys it; the result may
     * be null.
     */
    public final RuntimeAdInstance takeRuntimeInstance() {
        synchronized (snapshotLock) {
            RuntimeAdInstance instance = runtimeInstance.get();
            runtimeInstance = new WeakReference<>(null);
            return instance;
        }
    }

    /**
     * A load event held back while a snapshot is applied, replayed later through
     * dispatchLoadResult.
     */
    public static final class PendingEvent {
        public final String eventName;
        public final String payload;

        public PendingEvent(String eventName, String payload) {
            this.eventName = eventName;
            this.payload = payload;
        }
    }

    /**
     * Holds the experiment inputs for one load. Maps are copied into unmodifiable views, job is
     * never null, and appliedState stays Integer.MIN_VALUE until applySnapshotOnRuntime records
     * the module outcome.
     */
    public static final class ExperimentSnapshot {
        public final FeatureSet engine;
        public final Map<String, String> params;
        public final Map<String, String> vids;
        public volatile FeatureFlagResolver job;
        public volatile int appliedState = Integer.MIN_VALUE;

        public ExperimentSnapshot(FeatureSet engine, Map<String, String> params, LinkedHashMap<String, String> vids, FeatureFlagResolver job) {
            this.engine = engine != null ? engine : FeatureSet.empty();
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
            this.vids = Collections.unmodifiableMap(new LinkedHashMap<String, String>(vids));
            setExperimentJob(job);
        }

        public final void setExperimentJob(FeatureFlagResolver result) {
            // A null or disabled result is replaced by DISABLED, so readers can test enabled
            // without a null check.
            this.job = result != null && result.enabled ? result : FeatureFlagResolver.DISABLED;
        }
    }

    /**
     * retryable is true only when the failure came before ad_load_instance was called.
     */
    public interface LoadListener {
        void onLoaded(RewardAdController controller);

        void onLoadFailed(Exception error, boolean retryable);
    }

    /** Takes over a load the runtime gave up before it started, on the Java path. */
    public interface FallbackHandler {
        void onFallback(Exception error);
    }

    public interface FailureListener {
        void onFailed(Exception failure);
    }

    /**
     * The app-facing ad. It delegates to whichever controller it holds, which commitChangeAd may
     * swap for a replacement and dispose clears for good.
     */
    public static final class RewardAdHandle implements TapRewardVideoAd {
        public final AtomicBoolean disposed = new AtomicBoolean(false);
        public final AtomicReference<RewardAdController> controller;

        public RewardAdHandle(RewardAdController controller) {
            this.controller = new AtomicReference<>(controller);
        }

        public final RewardAdController getController() {
            return controller.get();
        }

        @Override
        public final boolean isValid() {
            RewardAdController current = getController();
            // Uses the same conditions present checks first, without the debounce.
            boolean ok = current != null && current.adReady && !current.adPresented
                    && (current.expireTimeMs <= 0 || current.expireTimeMs > System.currentTimeMillis())
                    && current.getActiveInstance() != null;
            return ok;
        }

        @Override
        public final void showRewardVideoAd(Activity activity) {
            RewardAdController current = getController();
            if (current == null) {
                return;
            }
            int result = current.present(activity);
            // Only result 3 is surfaced as a video error; result 2 returns silently.
            if (result == 3) {
                TapRewardVideoAd.RewardAdInteractionListener listener = current.interactionListener;
                if (listener != null) {
                    listener.onVideoError(this);
                }
            }
        }

        @Override
        public final void dispose() {
            // Runs once. getAndSet(null) leaves a racing commitChangeAd unable to compare-and-set
            // its replacement away, so exactly one side releases it.
            if (!disposed.compareAndSet(false, true)) {
                return;
            }
            RewardAdController current = controller.getAndSet(null);
            if (current != null) {
                current.release();
            }
        }

        @Override
        public final long getPrice() {
            // Reports 0 once disposed or before any price was loaded.
            RewardAdController current = getController();
            return current != null ? current.price : 0L;
        }

        @Override
        public final void sendWinNotification(Map<String, Object> extras) {
            RewardAdController current = getController();
            if (current != null) {
                current.sendNotification(extras, true);
            }
        }

        @Override
        public final void sendLossNotification(Map<String, Object> extras) {
            RewardAdController current = getController();
            if (current != null) {
                current.sendNotification(extras, false);
            }
        }

        @Override
        public final void setRewardAdInteractionListener(TapRewardVideoAd.RewardAdInteractionListener callback) {
            // Registers both the listener and this handle on the current controller; until this is
            // called, playback events are dropped by onWasmEvent.
            RewardAdController current = getController();
            if (current != null) {
                current.interactionListener = callback;
                current.rewardAd = this;
            }
        }

        @Override
        public final Map<String, Object> getMediaExtraInfo() {
            RewardAdController current = getController();
            if (current == null) {
                return Collections.emptyMap();
            }
            // The copy is taken under the same monitor storeMediaExtras uses, so callers never see
            // a half-rebuilt map.
            synchronized (current.extraInfo) {
                return new HashMap<String, Object>(current.extraInfo);
            }
        }
    }
}
