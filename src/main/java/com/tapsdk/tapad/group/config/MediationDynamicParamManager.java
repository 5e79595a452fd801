/*
 * Keeps one process-wide snapshot of server-sent key/value parameters in memory and mirrors it to
 * a private SharedPreferences file. init, when given a context, deletes legacy client data and
 * then restores the last saved snapshot. applySdkParam later replaces the whole snapshot, but only
 * when the parser reports a complete result. Two maps are kept: params holds the projected
 * settings served to getParam and getAllParams, and persistedParams holds the raw parsed values
 * written back to disk. The params map also serves as the lock for both maps and for the snapshot
 * fields.
 */
package com.tapsdk.tapad.group.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.ConfigParser;
import com.tapsdk.tapad.FeatureFlagResolver;
import com.tapsdk.tapad.group.entities.SdkCommon;
import com.tapsdk.tapad.group.tracking.TrackingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 媒介 SDK 动态参数管理器，负责：
 * <ol>
 *   <li>持有当前生效的参数快照（内存 + SharedPreferences 持久化）</li>
 *   <li>SDK 启动时从 SP 恢复上次保存的快照</li>
 *   <li>服务端下发新参数时，整体替换本地快照并持久化</li>
 * </ol>
 */
public class MediationDynamicParamManager {

    private static final String TAG = "MediationDynamicParamManager";
    private static final String PREFS_NAME = "dirichlet_mediation_sdk_dynamic_params";
    private static final String LEGACY_SIRIUS_CLIENT_PREFS = "tapad_sirius_client_payload";
    private static final String LEGACY_SIRIUS_CLIENT_CONFIG_KEY = "sirius_client_config";
    private static final String KEY_VERSION = "sdk_param_version";
    /**
     * Each persisted value is stored under this prefix plus its key; for example, key foo is
     * stored as param_foo. Restore strips the prefix again, so the version entry is never read as
     * a parameter.
     */
    private static final String KEY_PARAM_PREFIX = "param_";

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly
     * constructed object.
     */
    private static volatile MediationDynamicParamManager instance;

    private Context appContext;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> persistedParams = new HashMap<>();
    private volatile FeatureFlagResolver deviceExperimentContext = FeatureFlagResolver.defaultInstance();
    private volatile long currentVersion = 0L;
    private volatile SnapshotSource snapshotSource = SnapshotSource.EMPTY;
    private SharedPreferences prefs;

    private MediationDynamicParamManager() {
    }

    public enum SnapshotSource {
        EMPTY,
        CACHE,
        REMOTE
    }

    public static MediationDynamicParamManager getInstance() {
        if (instance == null) {
            synchronized (MediationDynamicParamManager.class) {
                if (instance == null) {
                    instance = new MediationDynamicParamManager();
                }
            }
        }
        return instance;
    }

    /**
     * 清理旧版 Sirius 客户端数据，并从 SP 恢复上次保存的参数快照。
     */
    public void init(Context context) {
        // A null context returns without effect. prefs then stays null and persistAll writes
        // nothing, so later snapshots live in memory only.
        if (context == null) return;
        try {
            this.appContext = context.getApplicationContext();
            this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Runs before the restore so the legacy key is already gone from the in-memory
            // preferences that getAll reads. apply() updates those at once and writes to disk
            // later.
            clearLegacySiriusClientState();
            restoreFromPrefs();
            params.size();
            Objects.toString(snapshotSource);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * 应用服务端下发的新参数快照：整体替换内存 + 持久化到 SP。
     */
    public boolean applySdkParam(SdkCommon.SdkParam sdkParam) {
        long version = 0L;
        // A null sdkParam is parsed as an empty map with version 0. If the parser counts that as
        // complete, the stored snapshot is emptied.
        Map<String, String> paramsMap = Collections.emptyMap();
        if (sdkParam != null) {
            version = sdkParam.getSdkParamVersion();
            paramsMap = sdkParam.getParamsMap();
        }
        ConfigParser.ParseResult parsed = ConfigParser.parseConfig(
                withoutLegacySiriusBootstrap(paramsMap), "mediation", "adn_did");
        // An incomplete parse returns false and leaves memory, version and the preferences file
        // untouched.
        if (!parsed.complete) {
            return false;
        }
        Map<String, String> dynamicParams = new HashMap<>(parsed.config.settings.values);

        // All fields change and are persisted under one lock, so getParam and getAllParams see
        // either the old snapshot or the new one. persistAll takes this same lock again, which
        // Java's reentrant monitors allow.
        synchronized (params) {
            params.clear();
            params.putAll(dynamicParams);
            persistedParams.clear();
            persistedParams.putAll(parsed.values);
            deviceExperimentContext = parsed.config;
            currentVersion = version;
            snapshotSource = SnapshotSource.REMOTE;
            persistAll();
            params.size();
            Objects.toString(snapshotSource);
            return true;
        }
    }

    /**
     * 获取指定 key 的参数值，不存在时返回 defaultValue。
     */
    public String getParam(String key, String defaultValue) {
        if (key == null) return defaultValue;
        String value;
        synchronized (params) {
            value = params.get(key);
        }
        // Exposure is reported only for keys that exist, once per successful read, and outside the
        // lock.
        if (value != null) {
            TrackingManager.getInstance().reportSiriusDeviceExposure(key, "dynamic_param_read");
        }
        return value != null ? value : defaultValue;
    }

    /**
     * 获取当前全量参数的快照副本（只读）。
     */
    public Map<String, String> getAllParams() {
        synchronized (params) {
            // Copied under the lock and then wrapped, so later applySdkParam calls do not change a
            // map that was already returned.
            return Collections.unmodifiableMap(new HashMap<>(params));
        }
    }

    public SiriusDecisionContext getDeviceDecisionContext() {
        return SiriusDecisionContext.fromRequestContext(deviceExperimentContext);
    }

    /**
     * 获取当前已生效的参数版本号（0 表示尚未收到过服务端下发）。
     */
    public long getVersion() {
        return currentVersion;
    }

    // ─── 内部方法 ────────────────────────────────────────────────────────────

    private void restoreFromPrefs() {
        if (prefs == null) return;
        try {
            currentVersion = prefs.getLong(KEY_VERSION, 0L);
            Map<String, String> restored = new HashMap<>();
            java.util.Map<String, ?> all = prefs.getAll();
            if (all != null) {
                for (java.util.Map.Entry<String, ?> entry : all.entrySet()) {
                    if (entry.getKey().startsWith(KEY_PARAM_PREFIX)
                            && entry.getValue() instanceof String) {
                        restored.put(entry.getKey().substring(KEY_PARAM_PREFIX.length()),
                                (String) entry.getValue());
                    }
                }
            }
            restored.remove(LEGACY_SIRIUS_CLIENT_CONFIG_KEY);
            ConfigParser.ParseResult parsed = ConfigParser.parseConfig(
                    restored, "mediation", "adn_did");
            Map<String, String> projected = new HashMap<>(parsed.config.settings.values);
            synchronized (params) {
                params.clear();
                persistedParams.clear();
                if (parsed.complete) {
                    params.putAll(projected);
                    persistedParams.putAll(parsed.values);
                    deviceExperimentContext = parsed.config;
                } else {
                    // An incomplete parse leaves both maps empty and marks the snapshot EMPTY at
                    // version 0, discarding the stored version.
                    deviceExperimentContext = FeatureFlagResolver.ENABLED;
                    currentVersion = 0L;
                    snapshotSource = SnapshotSource.EMPTY;
                }
                if (parsed.complete) {
                    // Example: a complete parse with stored version 0 and no param_ entries gives
                    // EMPTY; version 3 or any restored entry gives CACHE.
                    snapshotSource = currentVersion > 0 || !persistedParams.isEmpty()
                            ? SnapshotSource.CACHE
                            : SnapshotSource.EMPTY;
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    private void clearLegacySiriusClientState() {
        if (prefs != null) {
            // Removes the legacy key from this manager's own file, then clears the entire separate
            // legacy preferences file.
            prefs.edit().remove(KEY_PARAM_PREFIX + LEGACY_SIRIUS_CLIENT_CONFIG_KEY).apply();
        }
        if (appContext != null) {
            appContext.getSharedPreferences(LEGACY_SIRIUS_CLIENT_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();
        }
    }

    private void persistAll() {
        if (prefs == null) return;
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first drops keys from the previous snapshot that the new one lacks. The
            // file then holds exactly the version plus each persisted entry.
            editor.clear();
            editor.putLong(KEY_VERSION, currentVersion);
            synchronized (params) {
                for (java.util.Map.Entry<String, String> entry : persistedParams.entrySet()) {
                    editor.putString(KEY_PARAM_PREFIX + entry.getKey(), entry.getValue());
                }
            }
            editor.apply();
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    private static Map<String, String> withoutLegacySiriusBootstrap(Map<String, String> source) {
        // Null or empty input yields an immutable empty map. Otherwise a copy is filtered, so the
        // caller's map is not modified.
        if (source == null || source.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> filtered = new HashMap<>(source);
        filtered.remove(LEGACY_SIRIUS_CLIENT_CONFIG_KEY);
        return filtered;
    }
}
