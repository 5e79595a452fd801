/*
 * Keeps the mediation SDK's process-wide state in one eager singleton. init stores the media id
 * and config, starts the helper managers, and then asks ConfigHelper for media and space configs,
 * with the listener's callbacks moved onto the main thread. Global settings are forwarded to
 * ConfigHelper only when a put changes them. The adapters' SDK and adapter versions are kept per
 * network type in concurrent maps, and every read returns "" rather than null.
 */
package com.tapsdk.tapad.group.config;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.MediaGlobalSettings;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.ads.RewardCapsuleProcessBridge;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.group.utils.ApplicationLifecycleMonitor;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mediation SDK's state behind DirichletSdk: the media id, the global settings, the versions
 * the networks' adapters report, and whether the media runs aggregated.
 */
public class DirichletSdkImpl {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final DirichletSdkImpl INSTANCE = new DirichletSdkImpl();

    /** The mini-game id of the current requests; 0 for the app itself. */
    public static volatile long minaId;

    /**
     * Volatile so a value written by init on one thread is seen by readers on others.
     */
    public volatile long mMediaId;
    public volatile boolean isAggregated;

    private final MediaGlobalSettings mediaGlobalSettings = new MediaGlobalSettings();
    private final Map<AdNetworkType, String> sdkVersions = new ConcurrentHashMap<>();
    private final Map<AdNetworkType, String> adapterVersions = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread whatever
     * thread ConfigHelper reports from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DirichletSdkImpl() {
    }

    public static DirichletSdkImpl getInstance() {
        return INSTANCE;
    }

    /**
     * A null config fails at once, on the caller's thread, with code -1. context itself must be
     * non-null, because getApplicationContext is called on it before any check.
     */
    public void init(Context context, DirichletAdConfig config, DirichletSdk.InitListener listener) {
        if (config == null) {
            if (listener != null) {
                listener.onInitFail(-1, "config is null");
            }
            return;
        }
        // Uses the application context when there is one so the stored context does not pin an
        // activity; otherwise it keeps the given context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppContextHolder.setContext(appContext);
        mMediaId = config.mMediaId;
        DirichletAdManager.get().dirichletAdConfig = config;
        // Lifecycle monitoring is registered only when the resolved context really is an
        // Application.
        if (appContext instanceof Application) {
            ApplicationLifecycleMonitor.getInstance().register((Application) appContext);
        }
        RewardCapsuleProcessBridge.getInstance().init(appContext);
        MediationDynamicParamManager.getInstance().init(appContext);
        TrackingManager.getInstance().init(appContext, "", "");
        // A null listener is passed on as null; otherwise the listener is wrapped so that both
        // success and failure are re-posted to the main thread.
        ConfigHelper.getInstance().initMediaConfigs(appContext, config, listener == null ? null : new DirichletSdk.InitListener() {
            @Override
            public void onInitSuccess() {
                mainHandler.post(listener::onInitSuccess);
            }

            @Override
            public void onInitFail(int code, String msg) {
                mainHandler.post(() -> listener.onInitFail(code, msg));
            }
        }, true);
        // Started right after the media config request, without waiting for that request's
        // callback.
        ConfigHelper.getInstance().initSpaceConfigs(appContext, config);
    }

    /** Stores a global setting and hands it to every network when it changed. */
    public void putMediaGlobalSetting(Context context, String key, String value) {
        // put reports whether the stored value changed, so setting the same value twice notifies
        // the networks only once.
        if (mediaGlobalSettings.put(key, value)) {
            ConfigHelper.getInstance().updateMediaGlobalSetting(context, key, value);
        }
    }

    public MediaGlobalSettings getMediaGlobalSettings() {
        return mediaGlobalSettings;
    }

    public Map<String, String> getMediaGlobalSettingsMap() {
        return mediaGlobalSettings.snapshot();
    }

    /**
     * Builds a fresh JSONObject from a snapshot each call, so later setting changes do not alter
     * an object already returned.
     */
    public JSONObject getMediaGlobalSettingsJson() {
        return new JSONObject(getMediaGlobalSettingsMap());
    }

    /**
     * A null type is ignored. Null versions are stored as "" because ConcurrentHashMap rejects
     * null values and would throw.
     */
    public void setThirdSdkVersion(AdNetworkType type, String sdkVersion, String adapterVersion) {
        if (type == null) {
            return;
        }
        sdkVersions.put(type, sdkVersion == null ? "" : sdkVersion);
        adapterVersions.put(type, adapterVersion == null ? "" : adapterVersion);
    }

    public String getSdkVersion(AdNetworkType type) {
        // A null type, or a type that never reported, both give "".
        String version = type == null ? null : sdkVersions.get(type);
        return version == null ? "" : version;
    }

    public String getSdkAdapterVersion(AdNetworkType type) {
        String version = type == null ? null : adapterVersions.get(type);
        return version == null ? "" : version;
    }
}
