/*
 * Holds the process-wide ad mediation configuration: one MediaConfig per ad network, the
 * AdSpaceConfig and AdCodeBitConfig list for each space id, and which networks have finished
 * initializing. initMediaConfigs clears all cached state and registers the Tap config. It then
 * requests the media config from the server and starts each available network's adapter on its own
 * thread, by reflection on a ManagerHolder class. Init completion is tracked by a shared pending
 * counter (successCount), a success counter (successNum) and an armed flag, and tryInitCallback
 * calls the caller's listener once every counted init has finished after the response arrived.
 * Space configs come from requestSpaceConfig responses or from a bundled asset file and are stored
 * by space id through updateSpaceConfig; requestSpaceConfig reads the config field, so
 * initMediaConfigs must run first.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.BiddingType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.BiddingUtil;
import com.tapsdk.tapad.group.entities.SdkCommon;
import com.tapsdk.tapad.group.http.MediaConfigRequestCallback;
import com.tapsdk.tapad.group.http.SpaceConfigRequestCallback;
import com.tapsdk.tapad.group.http.infos.DeviceInfo;
import com.tapsdk.tapad.group.http.infos.DirichletRequest;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.StackTraceUtils;
import com.tapsdk.tapad.MediaGlobalSettings;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigHelper {

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile ConfigHelper instance;

    /**
     * Shared by all requests; the media config response stores its device id here for later
     * requests.
     */
    public final DirichletRequest request = new DirichletRequest();

    /**
     * The config of the latest initMediaConfigs call; a media config response compares its own
     * config against this by identity to tell whether a newer init has replaced it.
     */
    public DirichletAdConfig config;

    /**
     * One entry per network type, with the Tap entry inserted first; the MediaConfig instances are
     * compared by identity when an init succeeds.
     */
    Map<AdNetworkType, MediaConfig> mediaConfigs = new ConcurrentHashMap<>();
    /**
     * Holds true only for networks whose adapter reported success for the MediaConfig still stored
     * in mediaConfigs; a failure removes the entry.
     */
    final Map<AdNetworkType, Boolean> initializedAdNetworks = new ConcurrentHashMap<>();
    final Map<Long, AdSpaceConfig> adSpaceConfigs = new ConcurrentHashMap<>();
    final Map<Long, List<AdCodeBitConfig>> adCodeBitConfigs = new ConcurrentHashMap<>();
    /**
     * Whether each space's config came with a request-scoped decision context; written together
     * with the two maps above under the same space id.
     */
    final Map<Long, Boolean> requestScopedSpaceConfigs = new ConcurrentHashMap<>();

    /**
     * Plain HashMap filled once in the constructor and only read afterwards; it maps each of the
     * five known network types to its adapter package.
     */
    final Map<AdNetworkType, String> adNetworkPackageMap = new HashMap<>();

    /**
     * Runs on a worker thread from initAsyncAdNetwork. Every path, success or failure, decrements
     * successCount once and then calls tryInitCallback, so the listener is never left waiting on a
     * network that failed early.
     */
    private void initAdNetwork(final AtomicInteger successCount, final AtomicBoolean flag, final AtomicInteger successNum,
                               final Context context, final AdNetworkType type, final MediaConfig mediaConfig, final DirichletSdk.InitListener listener) {
        // The capability is checked again here, at init time, because the snapshot may have
        // changed since the media config response was filtered.
        AdNetworkCapabilityDetector.Capability capability = AdNetworkCapabilityRegistry.getInstance().snapshot().get(type);
        if (!capability.isAvailable()) {
            reportUnavailableNetwork(type, mediaConfig.getMediaId(), capability);
            successCount.decrementAndGet();
            tryInitCallback(successCount, flag, successNum, listener);
            return;
        }
        final String realType = AdNetworkCapabilityDetector.getManagerHolderClassName(type);
        // Start time, used to compute init_time in both adapter callbacks.
        final long delay = System.currentTimeMillis();
        // 尝试创建类
        final HashMap<String, Object> params = new HashMap<>();
        params.put("ad_network_type", type.getValue());
        params.put("ad_network_media_id", mediaConfig.getMediaId());
        putCapabilityFields(params, capability);
        putNetworkVersionFields(params, type, capability);
        // Reported before reflection, so an init event with no later success or fail event points
        // to a reflection failure.
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_NETWORK_SDK_INIT, params);
        try {
            Class<?> clazz = Class.forName(realType);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            Object instance = constructor.newInstance();
            // getMethod matches parameter types exactly, so the holder must declare init with the
            // runtime class of mediaConfig as its second parameter.
            Method initMethod = clazz.getMethod("init", Context.class, mediaConfig.getClass(), IAdIpc.IInitListener.class);
            initMethod.invoke(instance, context, mediaConfig, new IAdIpc.IInitListener() {
                // A separate map from the outer params, so the callback's fields never mix with
                // the reflection success or fail event.
                final HashMap<String, Object> params = new HashMap<>();

                @Override
                public void onInitSuccess() {
                    long duration = System.currentTimeMillis() - delay;
                    // successNum is raised before successCount drops, so a tryInitCallback that
                    // sees the count reach zero already counts this success.
                    successNum.incrementAndGet();
                    successCount.decrementAndGet();
                    // Marks the network only if mediaConfigs still holds this exact instance; a
                    // late callback from an init started before a newer initMediaConfigs call
                    // would otherwise mark a network set up with stale config.
                    if (mediaConfigs.get(type) == mediaConfig) {
                        initializedAdNetworks.put(type, true);
                    }
                    // The listener is told before this network's success event is reported.
                    tryInitCallback(successCount, flag, successNum, listener);

                    params.put("ad_network_type", type.getValue());
                    params.put("ad_network_media_id", mediaConfig.getMediaId());
                    putCapabilityFields(params, capability);
                    putNetworkVersionFields(params, type, capability);
                    params.put("init_time", duration);
                    Objects.toString(type);
                    TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_NETWORK_SDK_INIT_SUCCESS, params);
                }

                @Override
                public void onInitFail(int errorCode, String errorMsg) {
                    long duration = System.currentTimeMillis() - delay;
                    successCount.decrementAndGet();
                    initializedAdNetworks.remove(type);
                    tryInitCallback(successCount, flag, successNum, listener);

                    params.put("ad_network_type", type.getValue());
                    params.put("ad_network_media_id", mediaConfig.getMediaId());
                    putCapabilityFields(params, capability);
                    putNetworkVersionFields(params, type, capability);
                    params.put("error_code", errorCode);
                    params.put("error_msg", errorMsg);
                    params.put("init_time", duration);
                    Objects.toString(type);
                    TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_NETWORK_SDK_INIT_FAIL, params);
                }

                @Override
                public AdNetworkType getType() {
                    return type;
                }
            });

            // Reached once the init method returns, which can be before the adapter calls back, so
            // this event means the holder was found and invoked, not that init succeeded.
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_SUCCESS, params);
        } catch (ClassNotFoundException throwable) {
            params.put("error_code", 3001);
            params.put("error_msg", throwable.getMessage());
            params.put("error_stack_trace", StackTraceUtils.toStackTraceString(throwable));
            successCount.decrementAndGet();
            tryInitCallback(successCount, flag, successNum, listener);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_FAIL, params);
        } catch (NoSuchMethodException throwable) {
            throwable.printStackTrace();
            params.put("error_code", 3001);
            params.put("error_msg", throwable.getMessage());
            params.put("error_stack_trace", StackTraceUtils.toStackTraceString(throwable));
            successCount.decrementAndGet();
            tryInitCallback(successCount, flag, successNum, listener);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_FAIL, params);
        } catch (Exception throwable) {
            throwable.getMessage();
            throwable.printStackTrace();
            params.put("error_code", 3001);
            params.put("error_msg", throwable.getMessage());
            params.put("error_stack_trace", StackTraceUtils.toStackTraceString(throwable));
            successCount.decrementAndGet();
            tryInitCallback(successCount, flag, successNum, listener);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_FAIL, params);
        } catch (LinkageError linkageError) {
            type.toString();
            linkageError.toString();
            params.put("error_code", 3001);
            params.put("error_msg", linkageError.toString());
            params.put("error_stack_trace", StackTraceUtils.toStackTraceString(linkageError));
            successCount.decrementAndGet();
            tryInitCallback(successCount, flag, successNum, listener);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_FAIL, params);
        }
    }

    /**
     * Only these five network types get a package, so notifyAdNetworkMediaGlobalSettingChanged
     * skips any other type.
     */
    private ConfigHelper() {
        adNetworkPackageMap.put(AdNetworkType.AD_TT, AdNetworkCapabilityDetector.getAdapterPackageName(AdNetworkType.AD_TT));
        adNetworkPackageMap.put(AdNetworkType.AD_GDT, AdNetworkCapabilityDetector.getAdapterPackageName(AdNetworkType.AD_GDT));
        adNetworkPackageMap.put(AdNetworkType.AD_TAP, AdNetworkCapabilityDetector.getAdapterPackageName(AdNetworkType.AD_TAP));
        adNetworkPackageMap.put(AdNetworkType.AD_IQY, AdNetworkCapabilityDetector.getAdapterPackageName(AdNetworkType.AD_IQY));
        adNetworkPackageMap.put(AdNetworkType.AD_BD, AdNetworkCapabilityDetector.getAdapterPackageName(AdNetworkType.AD_BD));
    }

    /**
     * Returns true only when the response carries dynamic params and the manager accepted them;
     * the caller registers device decisions only then.
     */
    private boolean applySdkDynamicParams(com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigResponse response) {
        if (response == null || !response.hasSdkDynamicParams()) {
            return false;
        }
        return applySdkDynamicParams(response.getSdkDynamicParams());
    }

    private boolean applySdkDynamicParams(SdkCommon.SdkParam sdkParam) {
        if (sdkParam == null) {
            return false;
        }
        try {
            // Any Throwable from the manager, including Errors, is swallowed and counts as not
            // applied.
            return MediationDynamicParamManager.getInstance().applySdkParam(sdkParam);
        } catch (Throwable throwable) {
            throwable.getMessage();
            return false;
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids locking after creation, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static ConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    private void initAsyncAdNetwork(final AtomicInteger successCount, final AtomicBoolean flag, final AtomicInteger successNum,
                                    final Context context, final AdNetworkType type, final MediaConfig mediaConfig, final DirichletSdk.InitListener listener) {
        // A new thread per network, so adapter callbacks can arrive on any thread; this is why
        // tryInitCallback is synchronized.
        new Thread(() -> initAdNetwork(successCount, flag, successNum, context, type, mediaConfig, listener)).start();
    }

    /**
     * Notifies one adapter of a changed global setting by building a fresh holder instance and
     * calling its putMediaGlobalSettings; every failure is ignored, so one broken adapter does not
     * stop the others.
     */
    private void notifyAdNetworkMediaGlobalSettingChanged(Context context, AdNetworkType type, MediaConfig mediaConfig,
                                                          String name, String value) {
        String pkg = adNetworkPackageMap.get(type);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        // The class name is built from the package map: package p and type name X give
        // p.TapXManagerHolder.
        String realType = pkg + ".Tap" + type.getName() + "ManagerHolder";
        try {
            Class<?> clazz = Class.forName(realType);
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            Object instance = constructor.newInstance();
            Method method = clazz.getMethod("putMediaGlobalSettings", Context.class, mediaConfig.getClass(),
                    String.class, String.class);
            method.invoke(instance, context, mediaConfig, name, value);
        } catch (NoSuchMethodException throwable) {
            type.toString();
            throwable.getMessage();
        } catch (Exception throwable) {
            type.toString();
            throwable.getMessage();
        } catch (LinkageError linkageError) {
            type.toString();
            linkageError.toString();
        }
    }

    /**
     * skip_reason is added only for unavailable networks, so its absence in an event means the
     * network was usable.
     */
    private void putCapabilityFields(Map<String, Object> params, AdNetworkCapabilityDetector.Capability capability) {
        params.put("adapter_present", capability.isAdapterPresent());
        params.put("ad_network_sdk_present", capability.isSdkPresent());
        params.put("ad_network_available", capability.isAvailable());
        if (!capability.isAvailable()) {
            params.put("skip_reason", capability.getUnavailableReason());
        }
    }

    private void putNetworkVersionFields(Map<String, Object> params,
                                         AdNetworkType type,
                                         AdNetworkCapabilityDetector.Capability capability) {
        // An empty adapter version from the SDK falls back to the version the capability detector
        // found.
        String sdkVersion = DirichletSdkImpl.getInstance().getSdkVersion(type);
        String adapterVersion = DirichletSdkImpl.getInstance().getSdkAdapterVersion(type);
        if (TextUtils.isEmpty(adapterVersion)) {
            adapterVersion = capability.getAdapterVersion();
        }
        // Each network gets its own key prefix; AD_TAP and any other type get no version fields.
        if (type == AdNetworkType.AD_TT) {
            params.put("csj_sdk_version", sdkVersion);
            params.put("csj_sdk_adapter_version", adapterVersion);
        } else if (type == AdNetworkType.AD_GDT) {
            params.put("gdt_sdk_version", sdkVersion);
            params.put("gdt_sdk_adapter_version", adapterVersion);
        } else if (type == AdNetworkType.AD_IQY) {
            params.put("iqy_sdk_version", sdkVersion);
            params.put("iqy_sdk_adapter_version", adapterVersion);
        } else if (type == AdNetworkType.AD_BD) {
            params.put("bd_sdk_version", sdkVersion);
            params.put("bd_sdk_adapter_version", adapterVersion);
        }
    }

    /**
     * Reports why a network was left out: a broken entry point is reported as a reflection failure
     * with code 3001 and the holder class name as the message, anything else as a skipped config.
     */
    private void reportUnavailableNetwork(AdNetworkType type,
                                          String networkMediaId,
                                          AdNetworkCapabilityDetector.Capability capability) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_network_type", type.getValue());
        params.put("ad_network_media_id", networkMediaId);
        putCapabilityFields(params, capability);
        putNetworkVersionFields(params, type, capability);
        String managerHolderClassName = AdNetworkCapabilityDetector.getManagerHolderClassName(type);
        if (capability.isBrokenEntryPoint()) {
            params.put("error_code", 3001);
            params.put("error_msg", managerHolderClassName);
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_MEDIA_REFLECTION_FAIL, params);
        } else {
            type.toString();
            capability.getUnavailableReason();
            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_AD_NETWORK_CONFIG_SKIPPED, params);
        }
    }

    /**
     * Overwrites the three per-space maps under the same space id; it is called only from the
     * synchronized public updateSpaceConfig overloads, so two writers never interleave.
     */
    private void updateSpaceConfig(AdSpaceConfig adSpaceConfig, List<AdCodeBitConfig> adCodeBitConfigs, boolean requestScoped) {
        this.adSpaceConfigs.put(adSpaceConfig.spaceId, adSpaceConfig);
        this.adCodeBitConfigs.put(adSpaceConfig.spaceId, adCodeBitConfigs);
        this.requestScopedSpaceConfigs.put(adSpaceConfig.spaceId, requestScoped);
    }

    /**
     * Returns an empty list instead of null for an unknown space; a known space gets the stored
     * list itself, not a copy.
     */
    public List<AdCodeBitConfig> getAdCodeBitConfigs(long adSpaceId) {
        if (this.adCodeBitConfigs.containsKey(adSpaceId)) {
            List<AdCodeBitConfig> items = this.adCodeBitConfigs.get(adSpaceId);
            return items == null ? Collections.emptyList() : items;
        }
        return Collections.emptyList();
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<AdNetworkType, String> getAdNetworkPackageMap() {
        return adNetworkPackageMap;
    }

    /**
     * null means no config is cached for the space, which also makes requestSpaceConfig send
     * version 0 for it.
     */
    public AdSpaceConfig getAdSpaceConfig(long adSpaceId) {
        if (adSpaceConfigs.containsKey(adSpaceId)) {
            return adSpaceConfigs.get(adSpaceId);
        }
        return null;
    }

    public MediaConfig getMediaConfig(AdNetworkType type) {
        return mediaConfigs.get(type);
    }

    /**
     * A snapshot copy, so callers can iterate while init threads add entries.
     */
    public List<MediaConfig> getMediaConfigs() {
        return new ArrayList<>(this.mediaConfigs.values());
    }

    /**
     * Each call clears all cached media, init and space state, so space configs fetched earlier
     * must be requested again afterwards.
     */
    public void initMediaConfigs(final Context context, final DirichletAdConfig config, final DirichletSdk.InitListener listener,
                                 final boolean needAsync) {
        this.config = config;
        // Capabilities are refreshed before anything reads them, so the response filter and the
        // init threads see the current state of the installed adapters.
        AdNetworkCapabilityRegistry.getInstance().refreshAll();
        mediaConfigs.clear();
        initializedAdNetworks.clear();
        adSpaceConfigs.clear();
        adCodeBitConfigs.clear();
        requestScopedSpaceConfigs.clear();

        final MediaGlobalSettings mediaGlobalSettings = DirichletSdkImpl.getInstance().getMediaGlobalSettings();
        // needAsync为true时需要先初始化Tap自身
        final MediaConfig tapConfig = new MediaConfig.MediaConfigBuilder()
                .withMediaId(String.valueOf(config.mMediaId))
                .withMediaName(config.mMediaName)
                .withType(AdNetworkType.AD_TAP)
                .withMediaKey(config.mMediaKey)
                .withBaseData(config.data)
                .withIsCanUseLocation(config.mCustomController.isCanUseLocation())
                .withIsDebug(config.mIsDebug)
                .withTapClientId(config.mTapClientId)
                .withIsCanUsePhoneState(config.mCustomController.isCanUsePhoneState())
                .withIsCanUseWifiState(config.mCustomController.isCanUseWifiState())
                .withIsCanUseWriteExternal(config.mCustomController.isCanUseWriteExternal())
                .withIsCanGetInstallList(config.mCustomController.alist())
                .withIsCanUseAndroidId(config.mCustomController.isCanUseAndroidId())
                .withEnableShake(config.shakeEnabled)
                .withMediaGlobalSettings(mediaGlobalSettings)
                .build();
        // The Tap config is stored before the request so it is present even if the request fails;
        // when needAsync is false it is stored but not initialized here and not counted.
        this.mediaConfigs.put(AdNetworkType.AD_TAP, tapConfig);

        // Set when the media config response succeeds or fails. Until then tryInitCallback reports
        // nothing, even when successCount is zero.
        final AtomicBoolean flag = new AtomicBoolean(false);

        final AtomicInteger successCount = new AtomicInteger(0);
        final AtomicInteger successNum = new AtomicInteger(0);
        if (needAsync) {
            // Counted before its thread starts so the thread's decrement is always balanced; flag
            // is still false, so finishing early cannot fire the listener.
            successCount.addAndGet(1);
            initAsyncAdNetwork(successCount, flag, successNum, context, AdNetworkType.AD_TAP, tapConfig, listener);
        }

        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_MEDIA_CONFIG_REQUEST, Collections.emptyMap());
        // 发起广告配置请求
        request.makeMediaConfigRequest(config.mMediaId, new MediaConfigRequestCallback.MediaConfigListener() {
            final long delay = System.currentTimeMillis();

            @Override
            public void onFail(Exception e, int statusCode, String msg) {
                // On failure no other network is counted, so the listener fires now if the Tap
                // init is done or not counted, with onInitFail when Tap has not succeeded.
                flag.set(true);
                tryInitCallback(successCount, flag, successNum, listener);

                HashMap<String, Object> params = new HashMap<>();
                params.put("error_code", -1);
                params.put("error_msg", e.getMessage());
                params.put("error_stack_trace", StackTraceUtils.toStackTraceString(e));
                params.put("delay", System.currentTimeMillis() - delay);
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_MEDIA_CONFIG_REQUEST_FAIL, params);
            }

            @Override
            public void onSuccess(com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfigResponse mediaConfigResponse) {
                mediaConfigResponse.getMediaConfigsList().size();
                // 保存deviceId
                request.setDeviceId(mediaConfigResponse.getDeviceId());
                SdkCommon.AdnDevice adnDevice = mediaConfigResponse.getAdnDevice();
                if (adnDevice != null && !TextUtils.isEmpty(adnDevice.getAdnDid())) {
                    DeviceInfo.newInstance().cachedAdnDid(adnDevice.getAdnDid());
                }
                // Device decisions are registered only when the dynamic params were actually
                // applied.
                if (applySdkDynamicParams(mediaConfigResponse)) {
                    TrackingManager.getInstance().registerSiriusDeviceDecisions(
                            MediationDynamicParamManager.getInstance().getDeviceDecisionContext());
                }
                // 更新 telemetry 远端配置
                TrackingManager.getInstance().updateTelemetryServerUrls(mediaConfigResponse.getCountlyServersList());
                TrackingManager.getInstance().updateTelemetryCountlyEvents(mediaConfigResponse.getCountlyEventsList());
                TrackingManager.getInstance().updateSdkStatusOpen(mediaConfigResponse.getSdkStatusOpen());
                TrackingManager.getInstance().updateCountlyCount(mediaConfigResponse.getCountlyCount());
                List<String> fields = mediaConfigResponse.getWhiteFieldsList();
                // This code only ever turns price on; a later response without the field leaves it
                // on.
                if (fields.contains("price")) {
                    BiddingUtil.setPriceEnable(true);
                }
                // 保存是否聚合模式
                DirichletSdkImpl.getInstance().isAggregated = mediaConfigResponse.getAggregated();
                final List<com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfig> items = new ArrayList<>();
                for (com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfig item : mediaConfigResponse.getMediaConfigsList()) {
                    // If a newer initMediaConfigs call replaced config, this response returns here
                    // without counting networks or arming the flag; the check runs only when the
                    // list is non-empty.
                    if (ConfigHelper.this.config != config) {
                        return;
                    }
                    AdNetworkType networkType = AdNetworkType.getAdNetworkForValue(item.getNetworkType().getNumber());
                    AdNetworkCapabilityDetector.Capability capability =
                            AdNetworkCapabilityRegistry.getInstance().snapshot().get(networkType);
                    // Unavailable networks are reported and left out of the count and of
                    // mediaConfigs, so they never block or fail the init callback.
                    if (!capability.isAvailable()) {
                        reportUnavailableNetwork(networkType, item.getNetworkMediaId(), capability);
                        continue;
                    }
                    items.add(item);
                }
                // The count is raised before the flag is armed; in the other order a Tap init
                // finishing in between could see zero and fire the listener before any network was
                // counted. With no usable network and no pending Tap, the call below fires the
                // listener at once.
                successCount.addAndGet(items.size());
                flag.set(true);
                tryInitCallback(successCount, flag, successNum, listener);
                for (com.tapsdk.tapad.group.entities.DirichletSdk.MediaConfig item : items) {
                    // 缓存媒体id以及广告渠道
                    AdNetworkType type = AdNetworkType.getAdNetworkForValue(item.getNetworkType().getNumber());
                    Objects.toString(type);
                    final MediaConfig mediaConfig = new MediaConfig.MediaConfigBuilder()
                            .withMediaId(item.getNetworkMediaId())
                            .withMediaName(config.mMediaName)
                            .withType(type)
                            .withBaseData(config.data)
                            .withChannel(item.getChannel())
                            .withTheme(item.getTheme())
                            .withDirectDownloadNetworkType(item.getDirectDownloadNetType())
                            .withIsAllowShowNotify(item.getIsAllowShowNotify())
                            .withIsSupportMultiProcess(item.getIsSupportMultiProcess())
                            .withIsCanUseRecordAudio(item.getIsCanUserRecordAudio())
                            .withIsSoate(item.getIsSoate())
                            .withIsPreLoad(item.getIsPreload())
                            .withIsCanUseLocation(config.mCustomController.isCanUseLocation())
                            .withIsDebug(config.mIsDebug)
                            .withIsCanUsePhoneState(config.mCustomController.isCanUsePhoneState())
                            .withIsCanUseWifiState(config.mCustomController.isCanUseWifiState())
                            .withIsCanUseWriteExternal(config.mCustomController.isCanUseWriteExternal())
                            .withIsCanGetInstallList(config.mCustomController.alist())
                            .withIsCanUseAndroidId(config.mCustomController.isCanUseAndroidId())
                            .withEnableShake(config.shakeEnabled)
                            .withIsSdkVersionNoLimited(item.getSdkVersionNoLimited())
                            .withIsCanUsePhoneMacAddress(item.getIsCanUsePhoneMacAddress())
                            .withIsPersonalServerAd(item.getIsPersonalSeverAd())
                            .withIsAdxServerAd(item.getIsAdxServerAd())
                            .withIsCanListeningInstall(item.getIsCanListeningInstall())
                            .withMediaGlobalSettings(mediaGlobalSettings)
                            .build();
                    // Stored before the init thread starts, so the identity check in onInitSuccess
                    // matches this instance.
                    mediaConfigs.put(type, mediaConfig);
                    flag.set(true);
                    initAsyncAdNetwork(successCount, flag, successNum, context, type, mediaConfig, listener);
                }
                final HashMap<String, Object> params = new HashMap<>();
                params.put("media_count", mediaConfigResponse.getMediaConfigsCount());
                // media_count includes networks skipped as unavailable; available_media_count is
                // the number counted and started.
                params.put("available_media_count", items.size());
                params.put("delay", System.currentTimeMillis() - delay);
                TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_MEDIA_CONFIG_REQUEST_SUCCESS, params);
            }
        });

        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_LUA_CONFIG_REQUEST_START, Collections.emptyMap());

        // The Lua config request runs alongside the media config request and has no effect on the
        // init callback.
        request.makeLuaConfigRequest(config.mMediaId, new LuaConfigCallback());
    }

    /**
     * Reads the space ids for the current media from the bundled asset
     * dirichlet_ad_sdk_config.json and requests their configs with minaId 0; any failure, such as
     * a missing file, bad JSON or a non-numeric id, is swallowed and nothing is requested.
     */
    public void initSpaceConfigs(Context context, DirichletAdConfig config) {
        try {
            InputStream inputStream = context.getAssets().open("dirichlet_ad_sdk_config.json");

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String configJson = new String(buffer, StandardCharsets.UTF_8);

            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray array = jsonObject.getJSONArray("media_config");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // media_id must be a JSON string: get returns the raw value, so a number compares
                // unequal to the string form of mMediaId.
                if (item.get("media_id").equals(String.valueOf(config.mMediaId))) {
                    JSONArray adSpaceIdArray = item.getJSONArray("space_id_list");
                    List<Long> spaceIds = new ArrayList<>();
                    for (int j = 0; j < adSpaceIdArray.length(); j++) {
                        spaceIds.add(Long.valueOf(adSpaceIdArray.getString(j)));
                    }

                    // Goes through requestSpaceConfig, which reads the config field rather than
                    // the config parameter.
                    requestSpaceConfig(spaceIds, 0L, new SpaceConfigRequestCallback.SpaceConfigListener() {
                        final long delay = System.currentTimeMillis();
                        final HashMap<String, Object> params = new HashMap<>();

                        {
                            params.put("ad_space_id", spaceIds.toString());
                        }

                        @Override
                        public void onFail(Exception e) {
                            params.put("error_code", 3006);
                            params.put("error_msg", e.getMessage());
                            params.put("error_stack_trace", StackTraceUtils.toStackTraceString(e));
                            params.put("delay", System.currentTimeMillis() - delay);
                            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_SPACE_CONFIG_REQUEST_FAIL, params);
                            e.getMessage();
                        }

                        @Override
                        public void onSuccess(com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse spaceConfigResponse) {
                            params.put("delay", System.currentTimeMillis() - delay);
                            TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_SDK_SPACE_CONFIG_REQUEST_SUCCESS, params);
                            // Asset-driven configs are stored with minaId 0 and ad type UNKOWN.
                            updateSpaceConfig(spaceConfigResponse, 0L, AdType.UNKOWN);
                        }
                    });
                    // Only the first entry matching the media id is used.
                    break;
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * false both for a network that was never configured and for one whose init failed or has not
     * finished.
     */
    public boolean isAdNetworkInitialized(AdNetworkType type) {
        return Boolean.TRUE.equals(this.initializedAdNetworks.get(type));
    }

    public boolean isRequestScopedSpaceConfig(long adSpaceId) {
        return Boolean.TRUE.equals(this.requestScopedSpaceConfigs.get(adSpaceId));
    }

    public void requestSpaceConfig(List<Long> spaceIds, long minaId, SpaceConfigRequestCallback.SpaceConfigListener listener) {
        requestSpaceConfig(spaceIds, minaId, "", listener);
    }

    /**
     * Each space id is sent with its cached config version, or 0 when none is cached; for ids 7
     * (cached at version 3) and 9 (not cached) the map is {7=3, 9=0}.
     */
    public void requestSpaceConfig(List<Long> spaceIds, long minaId, String outerBidInfo,
                                   SpaceConfigRequestCallback.SpaceConfigListener listener) {
        Map<Long, Long> adSpaceVersionMap = new HashMap<>();
        for (Long spaceId : spaceIds) {
            long version = 0L;
            if (adSpaceConfigs.containsKey(spaceId)) {
                AdSpaceConfig config = adSpaceConfigs.get(spaceId);
                version = config.version;
            }
            adSpaceVersionMap.put(spaceId, version);
        }

        // Uses the config field set by initMediaConfigs, so calling this before any init has no
        // media id to send.
        request.makeSpaceConfigRequest(config.mMediaId, adSpaceVersionMap, minaId, outerBidInfo, listener);
    }

    /**
     * synchronized so checks from different init threads never overlap. Calls the listener once,
     * when the count is zero after flag is set, and uses onInitFail when no init succeeded.
     */
    public synchronized void tryInitCallback(final AtomicInteger successCount, final AtomicBoolean flag, final AtomicInteger successNum,
                                             final DirichletSdk.InitListener initListener) {
        if (initListener == null) {
            return;
        }
        // compareAndSet clears the flag, so later calls do nothing until the flag is armed again.
        // With Tap and two networks counted (count 3), one success and two failures bring the
        // count to 0 with successNum 1, giving onInitSuccess.
        if (successCount.get() == 0 && flag.compareAndSet(true, false)) {
            if (successNum.get() > 0) {
                initListener.onInitSuccess();
            } else {
                initListener.onInitFail(-1, "无媒体初始化成功");
            }
        }
    }

    /**
     * Reapplies the current global settings to every stored MediaConfig, then passes the changed
     * name and value to each adapter; synchronized so two updates never interleave.
     */
    public synchronized void updateMediaGlobalSetting(Context context, String name, String value) {
        MediaGlobalSettings mediaGlobalSettings = DirichletSdkImpl.getInstance().getMediaGlobalSettings();
        for (Map.Entry<AdNetworkType, MediaConfig> entry : mediaConfigs.entrySet()) {
            MediaConfig mediaConfig = entry.getValue();
            if (mediaConfig == null) {
                continue;
            }
            mediaConfig.applyMediaGlobalSettings(mediaGlobalSettings);
            notifyAdNetworkMediaGlobalSettingChanged(context, entry.getKey(), mediaConfig, name, value);
        }
    }

    public synchronized void updateSpaceConfig(AdSpaceConfig adSpaceConfig, List<AdCodeBitConfig> adCodeBitConfigs) {
        updateSpaceConfig(adSpaceConfig, adCodeBitConfigs, false);
    }

    /**
     * A null response or one without dynamic params gets a context built from null; this overload
     * then delegates to the four-argument form.
     */
    public synchronized void updateSpaceConfig(com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse spaceConfigResponse,
                                               long minaId, AdType adSpaceType) {
        SiriusDecisionContext sdkDynamicParamContext =
                spaceConfigResponse != null && spaceConfigResponse.hasSdkDynamicParams()
                        ? SiriusDecisionContext.fromSdkParam(spaceConfigResponse.getSdkDynamicParams())
                        : SiriusDecisionContext.fromSdkParam(null);
        updateSpaceConfig(spaceConfigResponse, minaId, adSpaceType, sdkDynamicParamContext);
    }

    /**
     * Each space in the response replaces the cached config and the whole code bit list for that
     * space id.
     */
    public synchronized void updateSpaceConfig(com.tapsdk.tapad.group.entities.DirichletSdk.SpaceConfigResponse spaceConfigResponse,
                                               long minaId, AdType adSpaceType,
                                               SiriusDecisionContext sdkDynamicParamContext) {
        Set<AdNetworkType> refreshedNetworks = new HashSet<>();
        for (com.tapsdk.tapad.group.entities.DirichletSdk.AdSpaceBitConfig item : spaceConfigResponse.getConfigListList()) {
            List<AdCodeBitConfig> adCodeBitConfigs = new ArrayList<>();
            AdSpaceConfig.AdSpaceConfigBuilder adSpaceConfigBuilder = new AdSpaceConfig.AdSpaceConfigBuilder();
            final AdSpaceConfig adSpaceConfig = adSpaceConfigBuilder
                    .withSpaceId(Long.parseLong(item.getSpaceId()))
                    .withConcurrentCount(item.getConcurrentCount())
                    .withIsPreLoad(item.getIsPreload())
                    .withVersion(item.getVersion())
                    .withGroupId(item.getGroupId())
                    .withAdsCount(item.getCount())
                    .withRtbTimeout(item.getBiddingTimeout())
                    .withWaterfallTimeout(item.getWaterfallTimeout())
                    .withCallbackVerify(item.getCallbackVerify())
                    .withIsCached(item.getIsCached())
                    .withDoubleWindow(item.getDoubleWindow())
                    .withExtraInfo(item.getExtraInfo())
                    .withMinaId(minaId)
                    .withScreenOrientation(item.getScreenType())
                    .build();
            for (com.tapsdk.tapad.group.entities.DirichletSdk.AdCodeBitConfig adCodeBit : item.getAdSpaceConfigsList()) {
                AdNetworkType adNetworkType = AdNetworkType.getAdNetworkForValue(adCodeBit.getNetworkType().getNumber());
                // Each network's capability is refreshed at most once per response, however many
                // code bits name it.
                if (refreshedNetworks.add(adNetworkType)) {
                    AdNetworkCapabilityRegistry.getInstance().refresh(adNetworkType);
                }
                // null when the network was not configured or was filtered out at init, so code
                // bits for it carry no media config.
                MediaConfig mediaConfig = mediaConfigs.get(adNetworkType);
                adCodeBitConfigs.add(new AdCodeBitConfig.Builder()
                        .withNetworkSpaceId(adCodeBit.getNetworkSpaceId())
                        .withPrice(adCodeBit.getPrice())
                        .withBiddingType(BiddingType.getBiddingTypeForValue(adCodeBit.getTypeValue()))
                        .withLevel(adCodeBit.getLevel())
                        .withTimeout(adCodeBit.getTimeout())
                        .withAdNetworkType(AdNetworkType.getAdNetworkForValue(adCodeBit.getNetworkType().getNumber()))
                        .withRebate(adCodeBit.getRebate())
                        .withInsertStyle(adCodeBit.getInsertStyle())
                        .withMediaConfig(mediaConfig)
                        .withAdType(AdType.getAdTypeForValue(adCodeBit.getAdTypeValue()))
                        .withSpaceConfig(adSpaceConfig)
                        .withIsAllowCached(adCodeBit.getIsCached())
                        .withAfterRebatePrice(adCodeBit.getPriceAfterRebate())
                        .withAdUIConfig(AdUIConfig.getADUIConfig(adCodeBit.getExtra()))
                        .withScreenType(item.getScreenType())
                        .withAdSpaceType(adSpaceType)
                        .isBoxItemFlag(item.getBoxItemFlag())
                        .withExtraStr(adCodeBit.getExtra())
                        .build());
            }
            // The space is request-scoped only when a context exists and says so.
            updateSpaceConfig(adSpaceConfig, adCodeBitConfigs,
                    sdkDynamicParamContext != null
                            && sdkDynamicParamContext.isRequestScoped());
        }
    }
}
