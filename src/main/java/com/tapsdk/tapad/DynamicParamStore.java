/*
 * Holds server-delivered SDK parameters in a process-wide singleton: init binds the application
 * context, wipes leftover Sirius entries and loads the saved copy, and updateFromResponse later
 * replaces everything with a freshly parsed response and writes it back. Both sources go through
 * ConfigParser.parseConfig and only a complete parse is kept; an incomplete cached parse resets
 * the store to empty. The params map serves get, getAllParams and readDynamicParam,
 * persistedParams is what saveToPrefs writes, and both are changed only while holding the params
 * lock.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.model.entities.TapAdResp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态参数存储类，统一管理从服务端下发的 SDK 动态参数。
 * 参数经 ConfigParser 解析后缓存在内存中，并通过 SharedPreferences 持久化。
 */
public final class DynamicParamStore {

    /**
     * Volatile so the double-checked locking in getInstance does not hand out a reference before
     * its construction is visible to other threads.
     */
    public static volatile DynamicParamStore INSTANCE;

    private static final String PREF_NAME = "tapad_sdk_dynamic_params";

    /**
     * 旧版 Sirius 客户端参数所用的 SP 文件名，初始化时清空
     */
    private static final String SIRIUS_PAYLOAD_PREF_NAME = "tapad_sirius_client_payload";

    /**
     * SDK 参数版本号
     */
    private static final String KEY_SDK_PARAM_VERSION = "sdk_param_version";

    /**
     * Sirius 客户端参数 key，不写入动态参数缓存
     */
    private static final String SIRIUS_CONFIG_KEY = "sirius_client_config";

    /**
     * 动态参数版本号
     */
    public volatile long paramVersion = 0;

    /**
     * 对外读取的动态参数键值对
     */
    public final HashMap<String, String> params = new HashMap<>();

    /**
     * 待持久化的动态参数键值对，用于 SharedPreferences 写入和缓存加载
     */
    public final HashMap<String, String> persistedParams = new HashMap<>();

    /**
     * 解析得到的 SDK 参数
     */
    public volatile FeatureSet sdkParams = FeatureSet.empty();

    /**
     * 参数来源
     */
    public volatile ParamSource source = ParamSource.EMPTY;

    /**
     * Null until init succeeds; loadFromPrefs and saveToPrefs return without doing anything while
     * it is null.
     */
    public SharedPreferences prefs;

    /**
     * Volatile so the unlocked check in init sees a finished initialization; it is set only after
     * loading, so an exception leaves it false and a later init call tries again.
     */
    public volatile boolean initialized = false;

    /**
     * Application Context
     */
    public Context appContext;

    /**
     * 获取单例实例
     *
     * @return DynamicParamStore 实例
     */
    public static DynamicParamStore getInstance() {
        if (INSTANCE == null) {
            synchronized (DynamicParamStore.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DynamicParamStore();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 初始化参数存储并加载缓存
     *
     * @param context 上下文
     */
    public final void init(Context context) {
        if (context == null) {
            return;
        }

        if (initialized) {
            return;
        }

        try {
            synchronized (this) {
                if (initialized) {
                    return;
                }

                this.appContext = context.getApplicationContext();
                this.prefs = this.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                // 清理缓存中残留的 sirius_client_config 条目以及旧的 Sirius 客户端参数文件
                if (this.prefs != null) {
                    // The cached copy is stored under the "param_" prefix that saveToPrefs adds,
                    // so this removes the same key that updateFromResponse and loadFromPrefs also
                    // strip.
                    this.prefs.edit().remove("param_" + SIRIUS_CONFIG_KEY).apply();
                }
                if (this.appContext != null) {
                    this.appContext
                        .getSharedPreferences(SIRIUS_PAYLOAD_PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .apply();
                }

                loadFromPrefs();
                initialized = true;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 从服务端 GlobalConfigResponse 更新配置，解析成功后写入缓存。
     *
     * @param response GlobalConfigResponse 对象
     * @return 是否成功更新
     */
    public final boolean updateFromResponse(TapAdResp.GlobalConfigResponse response) {
        // Returning false here leaves the current parameters, version and source untouched, as
        // does an incomplete parse below.
        if (!response.hasSdkDynamicParams()) {
            return false;
        }
        TapAdResp.SdkParam configSource = response.getSdkDynamicParams();
        // A null parameter block is treated as version 0 with no fields, which still goes through
        // the parser.
        long resolvedVersion = configSource != null ? configSource.getSdkParamVersion() : 0;
        Map<String, String> bizMap = configSource != null ? configSource.getParamsMap() : Collections.emptyMap();
        Map<String, String> fields = bizMap;
        // 移除 Sirius 客户端参数键，不写入动态参数缓存
        if (fields != null && !fields.isEmpty()) {
            fields = new HashMap<>(fields);
            fields.remove(SIRIUS_CONFIG_KEY);
        } else {
            fields = Collections.emptyMap();
        }
        ConfigParser.ParseResult parseResult = ConfigParser.parseConfig(fields, "adn", "adn_did");
        if (!parseResult.complete) {
            return false;
        }
        HashMap<String, String> newParams = new HashMap<>(parseResult.config.settings.values);
        // Both maps, sdkParams, version and source change together under the params lock, so get
        // and getAllParams never see half an update; saveToPrefs takes the same lock again, which
        // works because Java monitors are reentrant.
        synchronized (params) {
            params.clear();
            params.putAll(newParams);
            persistedParams.clear();
            persistedParams.putAll(parseResult.values);
            this.sdkParams = parseResult.config.config;
            this.paramVersion = resolvedVersion;
            this.source = ParamSource.REMOTE;
            saveToPrefs();
        }

        return true;
    }

    /**
     * 加载持久化的参数缓存
     */
    public final void loadFromPrefs() {
        if (prefs == null) {
            return;
        }

        try {
            paramVersion = prefs.getLong(KEY_SDK_PARAM_VERSION, 0);

            HashMap<String, String> loadedParams = new HashMap<>();
            // Only String values whose keys start with "param_" become parameters, with the prefix
            // removed; the version is stored as a long under its own key and is skipped. For
            // example param_a="1" loads as a="1".
            Map<String, ?> all = prefs.getAll();
            if (all != null) {
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("param_") && entry.getValue() instanceof String) {
                        loadedParams.put(key.substring("param_".length()), (String) entry.getValue());
                    }
                }
            }

            loadedParams.remove(SIRIUS_CONFIG_KEY);

            // 使用 ConfigParser 重建参数
            ConfigParser.ParseResult parseResult = ConfigParser.parseConfig(loadedParams, "adn", "adn_did");
            HashMap<String, String> items = new HashMap<>(parseResult.config.settings.values);
            synchronized (params) {
                this.params.clear();
                this.persistedParams.clear();
                // An incomplete parse clears both maps and resets version and source, so a cache
                // that does not parse completely yields an empty store instead of partial values.
                if (parseResult.complete) {
                    params.putAll(items);
                    persistedParams.putAll(parseResult.values);
                    sdkParams = parseResult.config.config;
                } else {
                    sdkParams = FeatureSet.EMPTY;
                    paramVersion = 0;
                    source = ParamSource.EMPTY;
                }

                // A complete parse is labelled CACHE when the saved version is positive or any
                // value was loaded; version 0 with nothing saved counts as EMPTY.
                if (parseResult.complete) {
                    // 有缓存内容则标记为缓存来源，否则标记为空
                    source = (paramVersion > 0 || !persistedParams.isEmpty())
                        ? ParamSource.CACHE
                        : ParamSource.EMPTY;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 读取动态参数，解析失败时返回配置的默认值
     *
     * @param config 动态配置定义
     * @param <T>    返回的类型
     * @return 解析后的值；config 为 null 时返回 null
     */
    public final <T> T readDynamicParam(DynamicConfig<T> config) {
        if (config == null) {
            return null;
        }
        // raw is null when the key is absent; the parser receives both raw and the default, and if
        // it throws the default is returned.
        String raw = get(config.key);
        T value = config.defaultValue;
        try {
            value = config.parser.parse(raw, value);
        } catch (Throwable ignored) {
        }
        boolean shouldReport = false;
        // The validator's result on raw, not the parsed value, decides reporting; a throwing
        // validator means no report, and reportOnce is keyed by the parameter name.
        try {
            shouldReport = config.validator.validate(raw);
        } catch (Throwable ignored) {
        }
        if (shouldReport) {
            String key = config.key;
            if (key != null) {
                AdSdkCore core = AdSdkCore.getInstance();
                core.monitor.onceReporter.reportOnce(key, "dynamic_param_read", new DynamicParamReadTask(core));
            }
        }
        return value;
    }

    /**
     * 获取动态参数
     *
     * @param key 参数名
     * @return 参数值，不存在返回 null
     */
    public final String get(String key) {
        if (key == null) {
            return null;
        }

        // Locked on params because updateFromResponse and loadFromPrefs clear and refill this map
        // under that lock.
        synchronized (params) {
            return params.get(key);
        }
    }

    /**
     * 获取全量参数快照
     *
     * @return 参数 map 的只读副本
     */
    public final Map<String, String> getAllParams() {
        synchronized (params) {
            // The copy is taken under the lock and wrapped read-only, so callers get a snapshot
            // that later updates do not change.
            return Collections.unmodifiableMap(new HashMap<>(params));
        }
    }

    /**
     * 将当前参数存储写入 SharedPreferences
     */
    public final void saveToPrefs() {
        if (prefs == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first means any key missing from persistedParams also disappears from the
            // file; for example persistedParams {a:"1"} leaves exactly sdk_param_version and
            // param_a.
            editor.clear();
            editor.putLong(KEY_SDK_PARAM_VERSION, paramVersion);
            synchronized (params) {
                for (Map.Entry<String, String> entry : persistedParams.entrySet()) {
                    editor.putString("param_" + entry.getKey(), entry.getValue());
                }
            }
            editor.apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * 参数来源枚举
     */
    public enum ParamSource {
        /** 空，没有可用参数 */
        EMPTY,
        /** 从本地缓存加载 */
        CACHE,
        /** 从远程响应更新 */
        REMOTE
    }
}
