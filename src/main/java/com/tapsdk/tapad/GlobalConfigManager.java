/*
 * Fetches the SDK's global configuration from the server and spreads it to runtime components.
 * fetchConfig builds a protobuf request from the media settings, a probed SDK type, device details
 * and stored install identifiers, and posts it. It then caches the result, stores any
 * server-issued device id, reconfigures telemetry, saves experiment values, applies dynamic
 * parameters through applyGlobalConfig and replaces the host allow list. The cached config, the
 * 5xx failure counter and the blocked flag are shared instance state. fetchConfig is synchronized,
 * so fetches run one at a time, and once three 5xx errors pile up with no success between them,
 * every later call returns the cache without a request.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.model.entities.TapAdReq;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GlobalConfigManager {
    /**
     * Counts 5xx server errors since the last successful fetch; reaching 3 sets blocked.
     */
    public final AtomicInteger failureCount = new AtomicInteger(0);
    /**
     * Once true, fetchConfig returns the cached config, which may be null, without sending
     * anything; fetchConfig never clears it.
     */
    public volatile boolean blocked = false;
    /**
     * Last response wrapped as a result; null until a fetch gets a non-null response, and returned
     * unchanged when no refresh is forced.
     */
    public volatile GlobalConfigResult config = null;

    /**
     * Created lazily by the first getDeviceId call that finds a context, under the instance lock,
     * then reused.
     */
    public volatile CommonParams deviceIdProvider;

    /**
     * 应用全局配置到运行时组件
     */
    public static boolean applyGlobalConfig(TapAdResp.GlobalConfigResponse globalConfig) {
        // Returns false when the parameter store reports no update or when anything outside the
        // inner blocks throws. The plugin refresh and the security seed step are each wrapped on
        // their own, so a failure in one skips neither the other nor the true result.
        try {
            // 统一：始终接收并更新动态配置
            boolean updated = DynamicParamStore.getInstance().updateFromResponse(globalConfig);
            if (!updated) return false;

            // 统一：始终应用插件刷新与 Ionia 初始化
            Context context = AppContextHolder.context;
            try {
                // Creates the shared plugin controller only if absent, checking again under the
                // class lock so racing callers do not both create one.
                if (PluginRuntimeController.instance == null) {
                    synchronized (PluginRuntimeController.class) {
                        if (PluginRuntimeController.instance == null) {
                            PluginRuntimeController.instance = new PluginRuntimeController();
                        }
                    }
                }
                PluginRuntimeController.instance.refresh(context);
            } catch (Throwable t) {
                String ignored = t.getMessage(); // lint: ignore
            }

            try {
                IoniaManager ionia = IoniaManager.INSTANCE;
                ionia.initialize(
                        context, TapAdManager.get()
                                .tapAdConfig);
                // The seed is read from parameters just updated above, so this must run after
                // updateFromResponse.
                String ionia_seed = DynamicParamStore.getInstance().get(ParamKeys.IONIA_SEED);
                ionia.handleSecurityInput(ionia_seed);
            } catch (Throwable t) {
                String ignored = t.getMessage(); // lint: ignore
            }

            return true;
        } catch (Throwable t) {
            String ignored = t.getMessage(); // lint: ignore
            return false;
        }
    }

    /**
     * Holds the process-wide instance, created when this holder class is first loaded.
     */
    public static final class InstanceHolder {
        public static final GlobalConfigManager INSTANCE = new GlobalConfigManager();
    }

    /**
     * Runs fetchConfig with the same arguments through AsyncRunner and returns the submitted task.
     */
    public final AsyncRunner.Task<GlobalConfigResult> fetchConfigAsync(TapAdConfig config, boolean forceRefresh) {
        return AsyncRunner.submit(() -> fetchConfig(config, forceRefresh));
    }

    public final synchronized GlobalConfigResult fetchConfig(TapAdConfig config, boolean forceRefresh) throws IOException, JSONException {
        // Blocked takes priority over forceRefresh: even a forced refresh returns the cache here.
        if (blocked) {
            return this.config;
        }
        if (this.config != null && !forceRefresh) {
            return this.config;
        }

        // The request goes through the client registered under this name; the query and header
        // maps are sent empty.
        ApiClient apiClient = ServiceRegistry.Holder.instance.getService("TapAdSDK");
        HashMap<String, String> query = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();

        TapAdReq.GlobalConfigRequest.Builder builder = TapAdReq.GlobalConfigRequest.newBuilder()
                .setMediaId(config.mMediaId)
                .setDefaultSdkVersion()
                .setDefaultPlatform();

        // 自动填充SDK类型：存在微信 OpenSDK 时为 1，否则为 2
        boolean isMiniGame;
        // SDK type is 1 only if all three classes load, and 2 if any is missing; Throwable is
        // caught so linkage errors also count as missing.
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram$Req");
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            isMiniGame = true;
        } catch (Throwable e) {
            isMiniGame = false;
        }
        builder.setSdkType(isMiniGame ? 1 : 2);

        // 统一：参数版本始终携带
        builder.setParamVersion(DynamicParamStore.getInstance().paramVersion);

        // 统一：media_global_settings 统一应用
        Map<String, String> mediaGlobalSettingsMap = config.getMediaGlobalSettingsMap();

        // Extra info is set only for a non-empty map, e.g. {a=1} becomes
        // {"media_global_settings":{"a":"1"}}; an empty map leaves the field unset.
        if (!mediaGlobalSettingsMap.isEmpty()) {
            // 构建完整的 JSON 结构：{"media_global_settings": {...}}
            JSONObject root = new JSONObject();
            root.put("media_global_settings", new JSONObject(mediaGlobalSettingsMap));
            builder.setExtraInfo(root.toString());
        }

        // 采集精简设备类型信息
        TapAdReq.DeviceObject device = null;
        // The device block is best effort: any exception leaves device null and the request is
        // sent without it instead of failing the fetch.
        try {
            Context ctx = AppContextHolder.context;
            if (ctx != null) {
                TapAdReq.DeviceObject.Builder devBuilder = TapAdReq.DeviceObject.newBuilder();
                TapAdReq.DeviceIds.Builder didsOut = TapAdReq.DeviceIds.newBuilder();
                devBuilder.setDefaultOsType();
                // 操作系统版本（string）。操作系统版本 (e.g., 4.3.1)

                devBuilder.setOsVersion(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "unknown");
                devBuilder.setModel(DeviceInfoUtils.getModel());
                devBuilder.setBrand(DeviceInfoUtils.getManufacturer());

                // 版本包标识
                devBuilder.setFingerprint(Build.FINGERPRINT != null ? Build.FINGERPRINT : "");
                // 产品名
                devBuilder.setProduct(Build.PRODUCT != null ? Build.PRODUCT : "");
                devBuilder.setManufacturer(Build.MANUFACTURER != null ? Build.MANUFACTURER : "");
                devBuilder.setDeviceName(Build.DEVICE != null ? Build.DEVICE : "");
                devBuilder.setHardware(Build.HARDWARE != null ? Build.HARDWARE : "");

                // 屏幕宽度/高度（int32，像素px）
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                int realWidth = dm.widthPixels, realHeight = dm.heightPixels;
                // Width is always the longer side whatever the orientation, e.g. a 1080x2400
                // portrait reading is sent as width 2400 and height 1080.
                if (realHeight > realWidth) {
                    int tmp = realWidth;
                    realWidth = realHeight;
                    realHeight = tmp;
                }
                int[] screenWidthHeight = new int[]{realWidth, realHeight};

                devBuilder.setScreenWidth(screenWidthHeight[0]).setScreenHeight(screenWidthHeight[1]);

                // 是否平板设备
                devBuilder.setDeviceType(DeviceInfoUtils.isTablet(ctx) ? DeviceType.DeviceType_pad : DeviceType.DeviceType_mobile);

                long[] totalAndAvailable = DeviceInfoUtils.getDiskSpace();
                // Available disk is sent only when positive and total only when zero or more, so
                // negative readings are left out.
                if (totalAndAvailable[1] > 0) {
                    devBuilder.setDiskAvailable(totalAndAvailable[1]);
                }
                if(totalAndAvailable[0] >= 0){
                    devBuilder.setDiskTotal(totalAndAvailable[0]);
                }

                long totalMemoryMb = DeviceInfoUtils.getTotalMemory();
                // 总内存
                if (totalMemoryMb > 0) {
                    // The reading is multiplied by 1024 before sending, e.g. 4096 becomes 4194304;
                    // zero or negative values are skipped.
                    devBuilder.setMemoryTotal(totalMemoryMb * 1024L);
                }


                String aid = DeviceInfoUtils.getAndroidId(ctx, config);
                if (!TextUtils.isEmpty(aid)) {
                    didsOut.setAndroidId(aid);
                }

                DeviceIdentifiers ids = DeviceIdentifiers.Holder.INSTANCE;
                String oaid = ids.getOaid();
                String oaidMd5 = null;

                // The OAID and the lowercased md5 of it are set together, and only when the OAID
                // is non-empty.
                if (!TextUtils.isEmpty(oaid)) {
                    didsOut.setOaid(oaid);
                    oaidMd5 = CommonParams.md5(oaid).toLowerCase();
                    didsOut.setOaidMd5(oaidMd5);
                }

                String aaid = ids.aaidProvider.getAaid();
                // Unlike the other ids, the AAID is set with no emptiness check.
                didsOut.setAaid(aaid);

                devBuilder.setDeviceIds(didsOut.build());
                device = devBuilder.build();
            }
        } catch (Exception ignored) {
        }
        if (device != null) {
            builder.setDevice(device);
        }
        // The full device info JSON is attached only when the remote switch equals 1; the default
        // of 0 leaves it off.
        Integer val = RemoteConfig
                .get("device_info_collection_switch", Integer.class, 0);

        if (val == 1) {
            final String sameJson = getDeviceId(config);
            if (!TextUtils.isEmpty(sameJson)) {
                builder.setDeviceInfo(sameJson);
            }
        }

        // 兜底 ADN DID：若有值则附加到请求
        try {
            // The fallback device id and install id are attached only when the store has a
            // context, each only if non-empty; any failure just leaves the block out.
            AdnDidStore store = AdnDidStore.getInstance(AppContextHolder.context);
            if (store.context != null) {
                TapAdReq.AdnDevice adnDevice = null;
                try {
                    TapAdReq.AdnDevice.Builder adnB = TapAdReq.AdnDevice.newBuilder();
                    String fallbackAdnDid = store.getAdnDid();
                    if (!TextUtils.isEmpty(fallbackAdnDid)) {
                        adnB.setAdnDid(fallbackAdnDid);
                    }
                    String installId = InstallIdProvider.getInstance(
                            store.context).getInstallId();
                    if (!TextUtils.isEmpty(installId)) {
                        adnB.setInstallId(installId);
                    }
                    adnDevice = adnB.build();
                } catch (Throwable ignored) {
                }
                if (adnDevice != null) {
                    builder.setAdnDevice(adnDevice);
                }
            }
        } catch (Throwable ignored) {
        }

        TapAdReq.GlobalConfigRequest req = builder.build();

        try {
            // Only ServerException is handled below; IOException and JSONException pass up without
            // touching failureCount.
            TapAdResp.GlobalConfigResponse resp = (TapAdResp.GlobalConfigResponse) apiClient
                    .requestProtobuf("/sdk-config/global_config_v2", query, headers, req, TapAdResp.GlobalConfigResponse.parser());
            if (resp != null) {
                // 保存并使用服务端下发的 adn_did
                if (resp.hasAdnDevice()) {
                    try {
                        TapAdReq.AdnDevice serverAdnDevice = resp.getAdnDevice();
                        if (serverAdnDevice != null && !TextUtils.isEmpty(serverAdnDevice.getAdnDid())) {
                            AdnDidStore.getInstance(AppContextHolder.context)
                                    .setAdnDid(serverAdnDevice.getAdnDid());
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // 统一：总是缓存并现有日志链更新
                this.config = new GlobalConfigResult(resp);
                GlobalConfigResult current = this.config;
                // Apply to messaging settings
                try {
                    Context ctx = AppContextHolder.context;
                    if (ctx != null) {
                        TelemetryConfigStore ms = new TelemetryConfigStore(ctx,
                                EventEndpoints.eventReportPath);
                        // The endpoint is the first non-blank server in list order, trimmed, e.g.
                        // ["  ", " a "] gives "a"; with no usable entry the default report path
                        // stays.
                        String serverStrategy = EventEndpoints.eventReportPath;
                        if (current.telemetryServers != null && !current.telemetryServers
                                .isEmpty()) {
                            for (String url : current.telemetryServers) {
                                if (TelemetryConfigStore.isBlank(url)) {
                                    continue;
                                }
                                serverStrategy = url.trim();
                                break;
                            }
                        }
                        List<String> safeEvents = TelemetryConfigStore
                                .sanitizeEvents(current.telemetryEvents);
                        // A queue size of zero or less becomes a batch size of 1.
                        int batchSize = current.telemetryQueueSize > 0
                                ? current.telemetryQueueSize : 1;
                        ms.saveConfig(batchSize, serverStrategy, safeEvents);
                        // The live queue, if present, gets the same endpoint, batch size and
                        // events as the saved store.
                        TelemetryQueue sender = AdSdkCore.getInstance().telemetryQueue;
                        if (sender != null) {
                            String senderServerUrl =
                                    EventEndpoints.eventReportPath;
                            if (current.telemetryServers != null && !current.telemetryServers.isEmpty()) {
                                for (String url : current.telemetryServers) {
                                    if (TelemetryConfigStore.isBlank(url)) {
                                        continue;
                                    }
                                    senderServerUrl = url.trim();
                                    break;
                                }
                            }
                            List<String> senderSafeEvents = TelemetryConfigStore.sanitizeEvents(current.telemetryEvents);
                            int senderBatchSize = current.telemetryQueueSize > 0 ? current.telemetryQueueSize : 1;
                            sender.reconfigure(senderBatchSize, senderServerUrl, senderSafeEvents);
                        }
                    }

                } catch (Throwable ignore) {
                }
                // 解析并保存实验信息（每个实验名 -> value）
                if (this.config.experiments != null && !this.config.experiments.items.isEmpty()) {
                    // Experiments are saved before applyGlobalConfig runs.
                    reportExperiments(this.config.experiments.items);
                }

                // 应用动态参数与版本更新，并缓存广告条目
                boolean updated = applyGlobalConfig(resp);

                // Entries are cached only when the dynamic update succeeded and the parameter set
                // is enabled.
                if (updated) {
                    AdSdkCore reporter = AdSdkCore.getInstance();
                    FeatureSet sdkParams = DynamicParamStore.getInstance().sdkParams;
                    long timeWindow = reporter.lastRequestTime = config.mMediaId;
                    // 参数启用时更新当前参数并缓存广告条目
                    if (sdkParams != null && sdkParams.enabled) {
                        reporter.sessionTracker.defaults = sdkParams.enabled ? sdkParams : FeatureSet.EMPTY;
                        reporter.cacheAdEntries(sdkParams, "", timeWindow, reporter.getDeviceId());
                    }
                }

                // 远端白名单下发：net_host_whitelist（JSONArray格式）
                String wl = RemoteConfig.get("net_host_whitelist", String.class, "");
                // A non-empty array replaces the whole host list and skips empty entries; an empty
                // array leaves the list as it was. Malformed JSON throws out of fetchConfig after
                // this.config has already been replaced.
                if (!TextUtils.isEmpty(wl)) {
                    JSONArray arr = new JSONArray(wl);
                    if (arr.length() > 0) {
                        List<String> list = new ArrayList<>();
                        try {
                            for (int i = 0; i < arr.length(); i++) {
                                if (!TextUtils.isEmpty(arr.getString(i))) {
                                    list.add(arr.getString(i));
                                }
                            }
                            List<String> hosts = UserAgentProvider.hostList;
                            hosts.clear();
                            hosts.addAll(list);
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
            // A null response also reaches this point, so it resets the counter and returns the
            // earlier cache.
            failureCount.set(0);
            return this.config;

        } catch (ServerException e) {
            // Only 5xx statuses count: e.g. a third 503 with no success between sets blocked,
            // while a 404 is rethrown without counting.
            if (e.statusCode >= 500 && e.statusCode < 600) {
                if (failureCount.addAndGet(1) >= 3) {
                    blocked = true;
                }
            }
            throw e;
        }
    }

    /**
     * Returns the provider's device info JSON, or an empty string when there is no context or
     * anything throws.
     */
    public String getDeviceId(TapAdConfig config) {
        try {
            CommonParams provider = null;
            if (deviceIdProvider != null) provider = deviceIdProvider;
            else {
                Context ctx = AppContextHolder.context;
                if (ctx == null) return "";
                // Checked again under the instance lock so only one provider is created.
                synchronized (this) {
                    if (deviceIdProvider == null) deviceIdProvider = new CommonParams(ctx);
                    provider = deviceIdProvider;
                }
            }
            if (provider != null) {
                HashMap<String, String> ids = new HashMap<>();
                // The Android id is read twice and stored under a different key in each map:
                // android_id and androidId.
                String androidId = DeviceInfoUtils.getAndroidId(AppContextHolder.context, config);
                if (!TextUtils.isEmpty(androidId)) ids.put("android_id", androidId);
                HashMap<String, String> localId = new HashMap<>();
                String localAndroidId = DeviceInfoUtils.getAndroidId(AppContextHolder.context, config);
                if (!TextUtils.isEmpty(localAndroidId)) localId.put("androidId", localAndroidId);
                return provider.collectDeviceInfoJson(ids, localId);
            }
        } catch (Throwable t) {
            String ignored = t.getMessage(); // lint: ignore
        }
        return "";
    }

    /**
     * Writes each experiment with a non-empty name and value as exp_<name> into scopes 1 and 2, as
     * an Integer when the value parses and as the raw string otherwise; e.g. "3" stores 3 and "on"
     * stores "on". Nothing is written while the app context is null.
     */
    public static void reportExperiments(ArrayList<FeatureFlagItem> venues) {
        for (int i = 0; i < venues.size(); i++) {
            FeatureFlagItem venue = venues.get(i);
            String name = venue.name;
            if (name.isEmpty() || venue.value.isEmpty()) {
                continue;
            }
            String rawValue = venue.value;

            try {
                Integer intVal = Integer.parseInt(rawValue);
                if (AppContextHolder.context != null && name != null && name.length() != 0) {
                    // 实验值以 exp_ 前缀写入两个存储范围
                    try {
                        String key = "exp_".concat(name);
                        SettingsStore.getInstance().saveKeyValue(key, intVal, 1);
                        SettingsStore.getInstance().saveKeyValue(key, intVal, 2);
                    } catch (IllegalStateException ise) {
                        String ignored = ise.getMessage(); // lint: ignore
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {
                // Reached when parseInt fails, e.g. for "1.5" or "abc", so the value is kept as
                // text.
                String stringVal = rawValue;
                if (AppContextHolder.context != null && name != null && name.length() != 0) {
                    try {
                        String key = "exp_".concat(name);
                        SettingsStore.getInstance().saveKeyValue(key, stringVal, 1);
                        SettingsStore.getInstance().saveKeyValue(key, stringVal, 2);
                    } catch (IllegalStateException ise) {
                        String ignored = ise.getMessage(); // lint: ignore
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }


}
