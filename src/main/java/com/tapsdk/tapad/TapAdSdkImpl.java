/*
 * Initializes the ad SDK once and holds the state that setup shares. Under a lock on the class,
 * init records the config and its global settings, builds cipher strategies from the media key,
 * and registers ApiClients in ServiceRegistry under "TapAdSDK", "AdMaterial" and "AdRecord". It
 * then marks itself initialized and hands the remaining work to an IO task. That task, doInit,
 * collects device data, loads settings and dynamic params, starts the manager, telemetry and
 * trackers, and reports config and init-duration events; an exception escaping those steps becomes
 * an error event instead. Media global settings are merged into config.data whenever they change.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.log.TapADLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * ITapAd 实现
 */
public final class TapAdSdkImpl implements ITapAd {
    /* 暂存所属媒体信息 */
    public volatile String data = "";
    /**
     * Settings supplied at init or through putMediaGlobalSettings; applyConfigData merges them
     * into the config.
     */
    public final MediaGlobalSettings globalSettings = new MediaGlobalSettings();
    /**
     * Set only after the synchronous setup succeeds; once true, later init calls return early.
     */
    public volatile boolean initialized = false;

    public volatile TapAdConfig config;

    /**
     * Built in updateMediaConfig from the first and second halves of the media key; while null,
     * the HTTP clients are built without the matching interceptor.
     */
    public CipherStrategy encryptionInterceptor;
    public CipherStrategy decryptionInterceptor;

    /**
     * Set at the start of init and read again by doInit, so the reported duration covers both the
     * synchronous and background phases.
     */
    public long initStartTime = 0L;
    /**
     * Cached by reportSdkConfig; the error and duration reports use it first and read settings
     * only when it is empty.
     */
    public volatile String previousSessionId = null;

    /**
     * 通过媒体配置信息初始化加密策略.
     *
     * @param mediaConfig 媒体配置信息
     */
    public final void updateMediaConfig(TapAdConfig mediaConfig) {
        if (mediaConfig == null) {
            return;
        }

        final String ticketEncryptionKey;
        final String trackEncryptionKey;
        final String finalEncryptionVersion;

        // A key of 64 or more characters is split after 32: a 70-character key gives a
        // 32-character ticket key and a 38-character track key, while a shorter or null key leaves
        // both strategies untouched.
        if (mediaConfig.mMediaKey != null && mediaConfig.mMediaKey.length() >= 64) {
            ticketEncryptionKey = mediaConfig.mMediaKey.substring(0, 32);
            trackEncryptionKey = mediaConfig.mMediaKey.substring(32);
            // A null, empty or whitespace-only version becomes "1".
            finalEncryptionVersion = (mediaConfig.mMediaVersion == null || mediaConfig.mMediaVersion.trim().length() == 0) ?
                    "1" : mediaConfig.mMediaVersion;
        } else {
            return;
        }

        // Existing strategies are updated rather than replaced, so clients already built from them
        // keep referring to the same objects.
        if (encryptionInterceptor == null) {
            encryptionInterceptor = new CipherStrategy(mediaConfig.mMediaId,
                    ticketEncryptionKey, finalEncryptionVersion);
        } else {
            encryptionInterceptor.update(mediaConfig.mMediaId, ticketEncryptionKey, finalEncryptionVersion);
        }
        if (decryptionInterceptor == null) {
            decryptionInterceptor = new CipherStrategy(mediaConfig.mMediaId,
                    trackEncryptionKey, finalEncryptionVersion);
        } else {
            decryptionInterceptor.update(mediaConfig.mMediaId, trackEncryptionKey, finalEncryptionVersion);
        }
    }

    /**
     * 初始化广告 HttpClient，用于获取广告的数据.
     */
    public final void initHttpClients() {
        String baseUrl = TapAdUrls.adnBaseUrl;

        // Derived from the shared base client through newBuilder, so it keeps that client's
        // settings and adds only its own interceptors.
        OkHttpClient.Builder clientBuilder = HttpClientHolder.getInstance().client.newBuilder();
        // The encryption interceptor is added before the track cipher one, and OkHttp runs
        // application interceptors in the order they were added.
        if (encryptionInterceptor != null) {
            clientBuilder.addInterceptor(new EncryptionInterceptor(encryptionInterceptor));
        }
        if (decryptionInterceptor != null) {
            clientBuilder.addInterceptor(new TrackCipherInterceptor(decryptionInterceptor));
        }
        OkHttpClient httpClient = clientBuilder.build();
        ApiClient.Builder builder = new ApiClient.Builder();
        builder.baseUrl = baseUrl;
        builder.httpClient = httpClient;
        // The user agent is set only when baseUrl is non-empty and UserAgentProvider matches its
        // host; otherwise it is an empty string.
        builder.userAgent = TextUtils.isEmpty(baseUrl) || !UserAgentProvider.matchesHost(baseUrl) ? "" : "TapADNSdk/5.1.2.4";
        // A throw here escapes init before initialized is set, so a later init call runs the whole
        // setup again.
        if (builder.baseUrl == null) {
            throw new IllegalStateException("baseUrl required");
        }
        ApiClient apiClient = new ApiClient(builder);

        ServiceRegistry.Holder.instance.map.put("TapAdSDK", apiClient);
    }

    /**
     * 初始化物料 HttpClient.
     */
    public final void initMaterialClient() {
        // Same interceptors as the ad client, but with an empty base URL and a user agent that is
        // always set.
        OkHttpClient.Builder clientBuilder = HttpClientHolder.getInstance().client.newBuilder();
        if (encryptionInterceptor != null) {
            clientBuilder.addInterceptor(new EncryptionInterceptor(encryptionInterceptor));
        }
        if (decryptionInterceptor != null) {
            clientBuilder.addInterceptor(new TrackCipherInterceptor(decryptionInterceptor));
        }
        OkHttpClient httpClient = clientBuilder.build();
        ApiClient.Builder builder = new ApiClient.Builder();
        builder.httpClient = httpClient;
        builder.baseUrl = "";
        builder.userAgent = "TapADNSdk/5.1.2.4";
        ApiClient materialClient = new ApiClient(builder);

        ServiceRegistry.Holder.instance.map.put("AdMaterial", materialClient);
    }

    @Override
    public final void preJump(MediaPreConversionHook hook) {
        // Stored statically under the NavigationHolder lock; each call replaces the previous hook.
        synchronized (NavigationHolder.class) {
            NavigationHolder.preConversionHook = hook;
        }
    }

    /**
     * 初始化记录 HttpClient.
     */
    public static void initRecordClient() {
        synchronized (NavigationHolder.class) {
            // The static flag makes this run once even if several instances or threads call it.
            if (NavigationHolder.recordClientReady) {
                return; // 已经初始化过了
            }
            // Unlike the other two clients, this one uses the shared base client directly, without
            // cipher interceptors.
            OkHttpClient httpClient = HttpClientHolder.getInstance().client;
            ApiClient.Builder builder = new ApiClient.Builder();
            builder.httpClient = httpClient;
            builder.baseUrl = "";
            builder.userAgent = "TapADNSdk/5.1.2.4";
            ApiClient recordClient = new ApiClient(builder);

            ServiceRegistry.Holder.instance.map.put("AdRecord", recordClient);
            NavigationHolder.recordClientReady = true;
        }
    }

    @Override
    public final void init(Context context, TapAdConfig config) {
        synchronized (TapAdSdkImpl.class) {
            // The log level is applied on every call, including calls rejected just below.
            TapADLogger.setLevel(config != null && config.mIsDebug ? TapADLogger.Level.DEBUG : TapADLogger.Level.INFO);

            // Rejection is silent: an already initialized instance, a null config, or a null or
            // short key returns without error.
            boolean isCanInit = !this.initialized && config != null && config.mMediaKey != null
                    && config.mMediaKey.length() >= 64;
            if (!isCanInit) {
                return;
            }
            initStartTime = System.currentTimeMillis();
            this.config = config;
            // Initial settings are copied before applyConfigData so they are part of the merge.
            for (Map.Entry<String, String> init : config.initialMediaGlobalSettings.entrySet()) {
                this.globalSettings.put(init.getKey(), init.getValue());
            }
            DeviceIdentifiers.Holder.INSTANCE.setCanUsePhoneState(config.mCustomController != null && config.mCustomController.isCanUsePhoneState());
            this.data = config.data;

            applyConfigData(this.config);

            AppContextHolder.setContext(context);

            UserAgentProvider userAgentProvider = UserAgentProvider.Holder.instance;
            userAgentProvider.contextRef = new WeakReference<>(context);
            userAgentProvider.initUserAgent(context);

            // Order matters: the cipher strategies must exist before the clients are built, or the
            // clients get no interceptors.
            updateMediaConfig(this.config);
            initHttpClients();
            initMaterialClient();
            initRecordClient();

            // 设置 TapAdManager
            TapAdManager.get().tapAdConfig = config;

            // Set before the background work starts, so a second init returns early even while
            // doInit is still running or after it has failed.
            this.initialized = true;

            long initEndTime = System.currentTimeMillis();
            final long initDuration = initEndTime - initStartTime;

            // 提交初始化任务到线程池
            final Context appContext = context.getApplicationContext();

            // Everything in doInit runs on an IO thread, outside the class lock.
            TaskExecutor.executeIo(() -> doInit(appContext, config, initDuration));
        }
    }

    private void doInit(Context appContext, TapAdConfig config, long initDuration) {
        try {
            FlagHolder.detectAsync(appContext);
            DeviceIdentifiers.Holder.INSTANCE.collect(appContext);

            // 初始化设置管理器
            SettingsStore.getInstance().init();

            // 初始化动态参数存储
            try {
                // Failures in dynamic params are swallowed so the rest of doInit still runs.
                DynamicParamStore paramStore = DynamicParamStore.getInstance();
                paramStore.init(appContext);
                AdSdkCore reporter = AdSdkCore.getInstance();
                FeatureSet sdkParams = paramStore.sdkParams;
                long mediaId = reporter.lastRequestTime = config.mMediaId;
                // SDK params are applied only when present and enabled.
                if (sdkParams != null && sdkParams.enabled) {
                    // 将 SDK params 设置到 sessionTracker
                    AdTrackingManager sessionTracker = reporter.sessionTracker;
                    sessionTracker.defaults = sdkParams.enabled ? sdkParams : FeatureSet.EMPTY;
                    reporter.cacheAdEntries(sdkParams, "", mediaId, reporter.getDeviceId());
                }
            } catch (Exception e) {
            }

            TapAdManager.get().init(appContext, config);

            try {
                // Any failure here, including an Error, is ignored.
                IoniaManager.INSTANCE.initialize(appContext, config);
            } catch (Throwable ignore) {
                // ignore
            }

            // 初始化事件上报
            initTelemetryCore(appContext, config);

            // Besides reporting, this caches previous_session_id on this object, which the
            // duration report and the error handler read first.
            reportSdkConfig(config);
            try {
                LifecycleTracker.getInstance().init(appContext);
                PermissionComplianceTracker.getInstance().register(appContext);
                DownloadRecordCache.scheduleRestore(appContext);
            } catch (Exception e) {
            }
            long initDurationEnd = System.currentTimeMillis();
            // Measured from initStartTime rather than from the start of doInit.
            long initDuration_temp = initDurationEnd - initStartTime;

            reportInitDuration(initDuration_temp);
        } catch (Exception e) {
            // Failure reporting is itself wrapped, so nothing escapes the IO task.
            try {
                Map errorParamSet = new ParamsBuilder()
                        .put("error_message", e.getMessage())
                        .put("error_stack_trace", StackTraceUtils.toStackTraceString(e))
                        .build();

                // 添加 media_id
                TapAdConfig currentConfig = this.config;
                if (currentConfig != null) {
                    errorParamSet.put("media_id", currentConfig.mMediaId);
                }

                // 添加 previous_session_id
                String previousSessionId = this.previousSessionId;

                // Falls back to the stored value when reportSdkConfig never ran or found none.
                if (previousSessionId == null || previousSessionId.isEmpty()) {
                    try {
                        previousSessionId = (String) SettingsStore.getInstance().read("previous_session_id", String.class, 2);
                    } catch (Exception e1) {
                    }
                }

                if (previousSessionId != null && !previousSessionId.isEmpty()) {
                    errorParamSet.put("previous_session_id", previousSessionId);
                }

                AdSdkCore.getInstance().reportTimestampedEvent("3205d189", errorParamSet);
            } catch (Exception reportException) {
                // 错误上报本身不应该抛出异常
            }
        }
    }

    /**
     * 初始化广告事件上报。
     */
    public static void initTelemetryCore(Context context, TapAdConfig config) {
        AdSdkCore reporter = AdSdkCore.getInstance();
        reporter.enabled = true;
        reporter.debugLogging = false;

        // 设置初始 lastRequestTime 为 mediaId
        if (config != null) {
            reporter.lastRequestTime = config.mMediaId;
        }

        // 确保 context 被正确设置
        Context ctx = (context != null) ? context.getApplicationContext() : null;

        // A null context leaves reporter.context null and keeps any earlier telemetryProvider.
        reporter.context = ctx;
        if (ctx != null) {
            reporter.telemetryProvider = new CommonParams(reporter.context);
            boolean debug = SettingsStore.getInstance().debugEnabled;
        }

        // With a null argument the fallback is also null, because reporter.context was just set
        // from it, so native telemetry is skipped.
        Context telemetryContext = context != null ? context : reporter.context;
        if (telemetryContext != null) {
            initNativeTelemetry(telemetryContext, config);
        }
    }

    /**
     * Chooses queue settings in order of remote global config, then stored config, then the
     * store's defaults, and installs the resulting queue on the reporter.
     */
    private static void initNativeTelemetry(Context context, TapAdConfig config) {
        AdSdkCore reporter = AdSdkCore.getInstance();
        TelemetryConfigStore store = new TelemetryConfigStore(context, EventEndpoints.eventReportPath);
        TelemetryConfigStore.TelemetryConfig telemetryConfig = null;
        try {
            GlobalConfigResult gc = GlobalConfigManager.InstanceHolder.INSTANCE.config;
            // Remote config counts only when it lists at least one server.
            if (gc != null && gc.telemetryServers != null && !gc.telemetryServers.isEmpty()) {
                String server = EventEndpoints.eventReportPath;
                if (gc.telemetryServers != null && !gc.telemetryServers.isEmpty()) {
                    // The first non-blank entry wins after trimming, e.g. ["  ", " host "] gives
                    // "host"; if all entries are blank, the event report path remains.
                    for (String candidate : gc.telemetryServers) {
                        if (TelemetryConfigStore.isBlank(candidate)) {
                            continue;
                        }
                        server = candidate.trim();
                        break;
                    }
                }
                List<String> events = TelemetryConfigStore.sanitizeEvents(gc.telemetryEvents);
                int queueSize = gc.telemetryQueueSize;
                // A non-positive queue size becomes 1.
                if (queueSize <= 0) {
                    queueSize = 1;
                }
                // A blank server falls back to the store's default URL.
                String configServer = TelemetryConfigStore.isBlank(server) ? store.defaultServerUrl : server.trim();
                List<String> configEvents = TelemetryConfigStore.sanitizeEvents(events);
                int configQueueSize = queueSize <= 0 ? store.defaultQueueSize : queueSize;
                telemetryConfig = new TelemetryConfigStore.TelemetryConfig(configQueueSize, configServer, configEvents);
            }
        } catch (Throwable ignore) {
            // ignore config load failures, will use stored config
        }
        if (telemetryConfig == null) {
            telemetryConfig = store.loadConfig();
        }
        if (telemetryConfig == null) {
            List<String> noEvents = Collections.emptyList();
            telemetryConfig = new TelemetryConfigStore.TelemetryConfig(store.defaultQueueSize, store.defaultServerUrl, noEvents);
        }
        boolean debugMode = config != null && config.mIsDebug;
        CommonParams commonParams = reporter.telemetryProvider;
        // The device id is empty when there is no provider, no context, or the lookup throws.
        String deviceId;
        if (commonParams != null) {
            try {
                Context paramsContext = commonParams.context;
                deviceId = paramsContext != null ? DeviceIdProvider.get(paramsContext).getDeviceId() : "";
            } catch (Throwable e) {
                deviceId = "";
            }
        } else {
            deviceId = "";
        }
        TelemetryQueue queue = new TelemetryQueue(context, "tap_adn", telemetryConfig.server, "YOUR_TELEMETRY_APP_KEY", deviceId,
                "tap_adn", telemetryConfig.queueSize, telemetryConfig.events, debugMode);
        // A disabled queue ends setup here; the reporter's queue, the crash reporter and any
        // buffered events are left as they were.
        if (!queue.enabled) {
            new IllegalStateException("Rust telemetry native core is not configured");
            return;
        }
        queue.drainCallback = new ReporterTelemetryListener(reporter);
        // Captured before the queue is replaced, because buffered events are replayed only when no
        // queue existed before.
        boolean needsFlush = reporter.telemetryQueue == null;
        reporter.telemetryQueue = queue;
        // 刷新当前事件发送器的遥测配置
        GlobalConfigResult gc = GlobalConfigManager.InstanceHolder.INSTANCE.config;
        // Runs whenever remote config exists, even with no servers listed; the server then stays
        // the event report path.
        if (gc != null) {
            TelemetryQueue eventSender = reporter.telemetryQueue;
            if (eventSender != null) {
                try {
                    String server = EventEndpoints.eventReportPath;
                    if (gc.telemetryServers != null && !gc.telemetryServers.isEmpty()) {
                        for (String candidate : gc.telemetryServers) {
                            if (TelemetryConfigStore.isBlank(candidate)) {
                                continue;
                            }
                            server = candidate.trim();
                            break;
                        }
                    }
                    List<String> events = TelemetryConfigStore.sanitizeEvents(gc.telemetryEvents);
                    int queueSize = gc.telemetryQueueSize;
                    // A non-positive queue size is again replaced by 1.
                    eventSender.reconfigure(queueSize > 0 ? queueSize : 1, server, events);
                } catch (Throwable ignore) {
                    // Ignore
                }
            }
        }
        // The crash reporter is given the newly installed queue and provider.
        CrashReporter crashReporter = new CrashReporter(context, reporter.telemetryQueue, reporter.telemetryProvider);
        crashReporter.install();
        reporter.flushPending();
        // Replays events buffered before any queue existed; an exception stops the replay and
        // leaves the remaining events queued.
        if (needsFlush && !reporter.eventQueue.isEmpty()) {
            try {
                while (!reporter.eventQueue.isEmpty()) {
                    AdSdkCore.BufferedEvent buffered = reporter.eventQueue.poll();
                    // A null poll simply rechecks the loop condition.
                    if (buffered == null) {
                        continue;
                    }
                    // The params are copied so that adding cache_time leaves the buffered event's
                    // map unchanged.
                    Map<String, Object> merged = new HashMap<String, Object>(buffered.params);
                    merged.put("cache_time", buffered.timestamp);
                    reporter.recordEvent(buffered.name, merged);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 上报SDK配置参数事件
     */
    public final void reportSdkConfig(TapAdConfig config) {
        try {
            // config_enabled records whether a config was passed at all.
            Map extraParams = new ParamsBuilder()
                    .put("config_enabled", Boolean.valueOf(config != null))
                    .build();

            // 添加配置参数到 extraParams
            if (config != null) {
                extraParams.put("debug_mode", config.mIsDebug);
                // The reporting interval is a fixed 60.
                extraParams.put("reporting_interval", 60);
                // 添加 media_id
                extraParams.put("media_id", config.mMediaId);
            }

            // 读取并记录 previous_session_id
            try {
                // The value read is cached even when it is null, replacing any earlier one.
                String previousSessionId = (String) SettingsStore.getInstance().read("previous_session_id", String.class, 2);
                this.previousSessionId = previousSessionId;
                if (previousSessionId != null && !previousSessionId.isEmpty()) {
                    extraParams.put("previous_session_id", previousSessionId);
                }
            } catch (Exception e) {
            }

            AdSdkCore.getInstance().reportTimestampedEvent("ae7ceba7", extraParams);
        } catch (Exception e) {
            // 忽略事件上报异常，不影响 SDK 初始化
        }
    }

    /**
     * 应用广告所属产品数据到配置文件
     */
    public final synchronized void applyConfigData(TapAdConfig config) {
        if (config == null) {
            return;
        }
        // this.data keeps the value taken from the config at init, so each call merges from that
        // base rather than from the previous result.
        config.data = this.globalSettings.merge(this.data);
        config.setMediaGlobalSettings(this.globalSettings.snapshot());
    }

    /**
     * 设置并替换媒体全局设置
     *
     * @param key   数据键
     * @param value 数据值
     */
    @Override
    public final synchronized void putMediaGlobalSettings(String key, String value) {
        // When put returns false the config is left untouched; before init this.config is null and
        // only the settings change.
        if (!this.globalSettings.put(key, value)) {
            return;
        }

        TapAdConfig currentConfig = this.config;
        if (currentConfig != null) {
            applyConfigData(currentConfig);
        }
    }

    /**
     * 上报SDK初始化耗时事件
     *
     * @param initDuration 初始化耗时（毫秒）
     */
    public final void reportInitDuration(long initDuration) {
        try {
            // 使用 ParamsBuilder 创建包含 init_duration 的参数
            Map extraParams = new ParamsBuilder()
                    .put("init_duration", Long.valueOf(initDuration))
                    .build();

            // 添加 media_id
            TapAdConfig currentConfig = this.config;
            if (currentConfig != null) {
                extraParams.put("media_id", currentConfig.mMediaId);
            }

            // 添加 previous_session_id
            String previousSessionId = this.previousSessionId;

            // Same fallback as the error path: stored settings are read only when nothing is
            // cached.
            if (previousSessionId == null || previousSessionId.isEmpty()) {
                try {
                    previousSessionId = (String) SettingsStore.getInstance().read("previous_session_id", String.class, 2);
                } catch (Exception e) {
                }
            }

            if (previousSessionId != null && !previousSessionId.isEmpty()) {
                extraParams.put("previous_session_id", previousSessionId);
            }

            AdSdkCore.getInstance().reportTimestampedEvent("1ea8f9c4", extraParams);
        } catch (Exception e) {
            // 忽略事件上报异常，不影响 SDK 初始化
        }
    }
}
