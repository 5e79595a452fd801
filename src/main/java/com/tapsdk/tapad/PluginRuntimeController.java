/*
 * Decides per process whether the plugin runtime runs, and keeps local bundle files in step with a
 * JSON config held in DynamicParamStore. parseConfig turns that config into a BundleConfig. On
 * each ad entry, ensureRuntime latches the enabled flag through resolveEnabled, purges
 * forced-embedded bundles, installs the manifest once, and starts DirichletRuntime. refresh
 * rereads the config when it changes and can only latch the flag to false. Both feed reportState,
 * which deduplicates events by a signature; the latch, cleanup claim and signature are updated
 * under this object's monitor.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件 / DirichletRuntime 的全局生命周期：解析插件配置、清理与下发 bundle、初始化 runtime 并上报状态。
 * <ul>
 *   <li>{@link #ensureRuntime(Context)} 从广告入口调用，使用 <b>latch 后的</b> enabled 决定是否初始化。</li>
 *   <li>{@link #refresh(Context)} 在 Java 配置变化时调用。</li>
 * </ul>
 */
public final class PluginRuntimeController {

    public static volatile PluginRuntimeController instance;

    /**
     * Called with a non-empty manifest only when the parsed config enables plugins; the
     * no-argument constructor wires in installBundles.
     */
    public final BundleInstaller bundleInstaller;

    /**
     * 当前进程内是否启用插件 runtime（latch 后的值）。
     */
    public volatile boolean pluginEnabled;

    /**
     * 广告路由 override。
     * null = 未设置，跟随从配置解析出来的默认值。
     */
    public volatile Boolean enabledOverride;

    /** runtime init 已经跑过的标记。 */
    public volatile boolean runtimeStarted;

    /**
     * 状态日志去重：同一组（pluginEnabled / runtimeReady / phase / reason / manifest）只推送一次。
     */
    public volatile String lastReportedState;

    /**
     * 当前进程已选择 embedded 直接初始化的 bundle id 集合。为空代表没有需要 embedded 直接初始化的 bundle。
     */
    public volatile Set<String> forceEmbeddedBundleIds = java.util.Collections.emptySet();

    /**
     * Receives the application context, the parsed bundle list and the config's forced-embedded
     * set, after the cached files of those forced ids have been deleted.
     */
    public interface BundleInstaller {
        void install(Context context, List<BundleInfo> bundles, Set<String> forceEmbeddedBundleIds);
    }

    public PluginRuntimeController() {
        // The method reference adapts the raw-typed static installBundles to this interface.
        this(PluginRuntimeController::installBundles);
    }

    public PluginRuntimeController(BundleInstaller bundleInstaller) {
        this.bundleInstaller = bundleInstaller;
    }

    /**
     * 广告入口调用：保证 runtime 已初始化。
     * 返回最终可用的 runtime readiness。
     */
    public final boolean ensureRuntime(Context context) {
        // The store is initialized first so that parseConfig and resolveEnabled see loaded values;
        // if it is still uninitialized, resolveEnabled returns the config value without latching
        // it.
        ensureDynamicParamStoreInit(context);
        BundleConfig cfg = parseConfig();
        // 吃 latch 值，避免当前进程中途开关 runtime。
        pluginEnabled = resolveEnabled(cfg);
        List<BundleInfo> bundles = cfg.bundles;
        Context appCtx = context.getApplicationContext();

        // 1) 保存本进程内允许 embedded 直接初始化的 bundle id 集合；配置关闭时清掉这些 bundle 的本地缓存
        Set<String> forceIds = cfg.plugin_enabled ? cfg.forceEmbeddedBundles : java.util.Collections.<String>emptySet();
        this.forceEmbeddedBundleIds = forceIds;
        // With the config off, the stored set above is empty, yet the ids the config lists are
        // still purged, and this runs on every call rather than once like the claimed work below.
        if (!cfg.plugin_enabled && appCtx != null && cfg.forceEmbeddedBundles != null && !cfg.forceEmbeddedBundles.isEmpty()) {
            for (String bundleId : cfg.forceEmbeddedBundles) {
                // 删除本地缓存的 .drch 文件并清掉版本记录
                Context bundleContext = appCtx.getApplicationContext();
                BundleVersionStore versionStore = BundleVersionStore.getInstance(bundleContext);
                File bundleFile = new File(new File(bundleContext.getFilesDir(), "dirichlet/bundles"),
                        NameUtils.concat(bundleId, ".drch"));
                if (bundleFile.exists()) {
                    bundleFile.delete();
                }
                versionStore.clearBundle(bundleId);
            }
        }

        // 2) bundle 清理 / 下发：本进程只跑一次，失败后允许下次调用重试。
        if (cfg.plugin_enabled && appCtx != null) {
            // The claim is taken under the monitor but the work runs outside it, so a concurrent
            // caller skips the work instead of waiting; after success the flag stays true and
            // later calls in this process skip it.
            boolean claimed = false;
            synchronized (this) {
                if (!cleanupRunning) {
                    cleanupRunning = true;
                    claimed = true;
                }
            }
            if (claimed) {
                try {
                    // Cached files and version records of the forced ids are removed before the
                    // installer is called with the same set.
                    if (forceIds != null && !forceIds.isEmpty()) {
                        for (String bundleId : forceIds) {
                            // 删除本地缓存的 .drch 文件并清掉版本记录
                            Context bundleContext = appCtx.getApplicationContext();
                            BundleVersionStore versionStore = BundleVersionStore.getInstance(bundleContext);
                            File bundleFile = new File(new File(bundleContext.getFilesDir(), "dirichlet/bundles"),
                                    bundleId + ".drch");
                            if (bundleFile.exists()) {
                                bundleFile.delete();
                            }
                            versionStore.clearBundle(bundleId);
                        }
                    }
                    if (!cfg.hasBundlesKey) {
                        // 配置里没有 bundles 字段：按空 manifest 上报。
                        try {
                            BundleVersionStore vs0 = BundleVersionStore.getInstance(appCtx);
                            // The core bundle's active, staged and floor versions are attached to
                            // the report; a failure while reading or reporting is swallowed here
                            // and does not release the claim.
                            long active0 = vs0.getActiveVersion("core");
                            long staged0 = vs0.getStagedVersion("core");
                            long floor0 = vs0.getFloor("core");
                            DeviceParamsFiller.reportBundleState(appCtx, "core", 0L, "no_manifest", "empty_config", active0, staged0, floor0);
                        } catch (Throwable ignored0) {}
                    } else if (!cfg.bundles.isEmpty()) {
                        bundleInstaller.install(appCtx, cfg.bundles, forceIds);
                    } else {
                        try {
                            BundleVersionStore vs0 = BundleVersionStore.getInstance(appCtx);
                            long active0 = vs0.getActiveVersion("core");
                            long staged0 = vs0.getStagedVersion("core");
                            long floor0 = vs0.getFloor("core");
                            DeviceParamsFiller.reportBundleState(appCtx, "core", 0L, "no_manifest", "no_valid_manifest", active0, staged0, floor0);
                        } catch (Throwable ignored0) {}
                    }
                } catch (Throwable ignored) {
                    // 失败时复位标记，下次调用可以重试；不影响当前进程。
                    synchronized (this) {
                        // Only a throw escaping the purge or the installer reaches this reset,
                        // which lets the next ensureRuntime call claim the work again.
                        cleanupRunning = false;
                    }
                }
            }
        }

        // The gate uses the latched value, not cfg.plugin_enabled; if the config turned on after a
        // false latch, the bundle work above still ran but this process stays disabled.
        if (!pluginEnabled) {
            reportState(context, false, false, "ensure", "disabled", bundles, this.forceEmbeddedBundleIds);
            return false;
        }
        // 3) 没有 application context 时无法初始化
        if (appCtx == null) {
            reportState(context, true, false, "ensure", "context_null", bundles, this.forceEmbeddedBundleIds);
            return false;
        }
        // 4) 初始化 runtime
        try {
            // The forced set is handed to the runtime before init runs, and each ensureRuntime
            // call that gets this far invokes init again.
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            runtime.setForceEmbeddedBundleIds(forceEmbeddedBundleIds);
            runtime.init(appCtx);
            // Set as soon as init returns, even when isReady is false; refresh reads it to tell
            // whether this process has already made its core embedded choice.
            runtimeStarted = true;
            boolean ready = runtime.isReady();
            reportState(appCtx, true, ready, "ensure", ready ? "ready" : "runtime_not_ready", bundles, this.forceEmbeddedBundleIds);
            return ready;
        } catch (Throwable ignored) {
            // 初始化失败时返回 false，广告位走原生渲染。
            reportState(appCtx, true, false, "ensure", "runtime_init_failed", bundles, this.forceEmbeddedBundleIds);
            return false;
        }
    }

    // bundle 清理 / 下发是否已在本进程开始；成功后保持 true，失败时复位。
    public boolean cleanupRunning;

    /**
     * Java 配置变化调用。更新开关、embedded 直接初始化集合，并再次执行 bundle 清理 / 下发。
     */
    public final void refresh(Context context) {
        // Unlike ensureRuntime, refresh neither initializes DynamicParamStore nor calls
        // resolveEnabled, so it never latches the override to true; it can only force it to false.
        BundleConfig cfg = parseConfig();
        boolean cfgEnable = cfg.plugin_enabled;
        Set<String> nextForceIds = cfg.forceEmbeddedBundles;

        // runtime 已启动且配置要求 core 走 embedded 直接初始化时，当前进程无法切换，需重启后生效。
        boolean coreDirectBundlePinnedByProcess = runtimeStarted && nextForceIds.contains("core")
                && !forceEmbeddedBundleIds.contains("core");
        // 配置关闭或 core 需重启生效时，把 override 锁定为 false。
        if (!cfgEnable || coreDirectBundlePinnedByProcess) {
            // Example: the runtime started with no forced ids and the new config forces core, so
            // the override becomes false even though the config is enabled; neither refresh nor
            // resolveEnabled clears it afterwards.
            synchronized (this) {
                enabledOverride = Boolean.FALSE;
            }
        }

        // 有 override 时以 override 为准，否则跟随配置。
        Boolean override = enabledOverride;
        // With no override yet, for example before the store was initialized, the freshly parsed
        // value is used without being latched.
        boolean enabled = override != null ? override : cfgEnable;
        pluginEnabled = enabled;

        List<BundleInfo> bundles = cfg.bundles;
        // A null context falls back to AppContextHolder.context; if that is null too, the state is
        // still reported and the bundle work below is skipped.
        Context resolvedContext = context != null ? context.getApplicationContext() : AppContextHolder.context;
        Set<String> forceIdsForReport = cfg.plugin_enabled ? nextForceIds : java.util.Collections.<String>emptySet();
        // The stored forced set is replaced even while the runtime runs; the runtime itself
        // receives the new set below only when runtimeStarted is true.
        this.forceEmbeddedBundleIds = forceIdsForReport;
        // Reasons are checked in this order: config off gives disabled_new_sessions; core newly
        // forced after start gives force_embedded_pending_restart; enabled gives
        // deferred_until_reward; a config that is on but latched off gives
        // latched_java_staging_next_process. runtime_ready is reported as false here because
        // refresh never starts the runtime.
        String reportReason = !cfg.plugin_enabled
                ? "disabled_new_sessions"
                : coreDirectBundlePinnedByProcess
                        ? "force_embedded_pending_restart"
                        : enabled ? "deferred_until_reward" : "latched_java_staging_next_process";
        reportState(resolvedContext, enabled, false, "refresh", reportReason, bundles, forceIdsForReport);

        if (resolvedContext == null) {
            return;
        }
        try {
            // runtime 已启动时同步 embedded 直接初始化的 bundle 集合。
            if (runtimeStarted) {
                // The new set is pushed even when it drops core, because only a newly added core
                // triggers the pinned case above.
                DirichletRuntime.getInstance().setForceEmbeddedBundleIds(forceIdsForReport);
            }

            // bundle 清理 / 下发
            if (cfg.plugin_enabled) {
                if (nextForceIds != null && !nextForceIds.isEmpty()) {
                    for (String bundleId : nextForceIds) {
                        // 删除本地缓存的 .drch 文件并清掉版本记录
                        Context bundleContext = resolvedContext.getApplicationContext();
                        BundleVersionStore versionStore = BundleVersionStore.getInstance(bundleContext);
                        File bundleFile = new File(new File(bundleContext.getFilesDir(), "dirichlet/bundles"),
                                bundleId + ".drch");
                        if (bundleFile.exists()) {
                            bundleFile.delete();
                        }
                        versionStore.clearBundle(bundleId);
                    }
                }
                if (!cfg.hasBundlesKey) {
                    // 配置里没有 bundles 字段：按空 manifest 上报。
                    try {
                        BundleVersionStore vs0 = BundleVersionStore.getInstance(resolvedContext);
                        long active0 = vs0.getActiveVersion("core");
                        long staged0 = vs0.getStagedVersion("core");
                        long floor0 = vs0.getFloor("core");
                        DeviceParamsFiller.reportBundleState(resolvedContext, "core", 0L, "no_manifest", "empty_config", active0, staged0, floor0);
                    } catch (Throwable ignored0) {}
                } else if (!cfg.bundles.isEmpty()) {
                    bundleInstaller.install(resolvedContext, cfg.bundles, nextForceIds);
                } else {
                    try {
                        BundleVersionStore vs0 = BundleVersionStore.getInstance(resolvedContext);
                        long active0 = vs0.getActiveVersion("core");
                        long staged0 = vs0.getStagedVersion("core");
                        long floor0 = vs0.getFloor("core");
                        DeviceParamsFiller.reportBundleState(resolvedContext, "core", 0L, "no_manifest", "no_valid_manifest", active0, staged0, floor0);
                    } catch (Throwable ignored0) {}
                }
            } else if (cfg.forceEmbeddedBundles != null && !cfg.forceEmbeddedBundles.isEmpty()) {
                for (String bundleId : cfg.forceEmbeddedBundles) {
                    // 删除本地缓存的 .drch 文件并清掉版本记录
                    Context bundleContext = resolvedContext.getApplicationContext();
                    BundleVersionStore versionStore = BundleVersionStore.getInstance(bundleContext);
                    File bundleFile = new File(new File(bundleContext.getFilesDir(), "dirichlet/bundles"),
                            bundleId + ".drch");
                    if (bundleFile.exists()) {
                        bundleFile.delete();
                    }
                    versionStore.clearBundle(bundleId);
                }
            }
        } catch (Throwable ignored) {
            // 刷新失败不影响当前进程。
        }
    }

    /**
     * Creates the shared PluginBundleManager lazily from the application context, with a double
     * check under its class lock; later calls reuse that manager whatever context they pass.
     */
    public static void installBundles(Context context, List bundles, Set forceEmbeddedBundleIds) {
        if (PluginBundleManager.instance == null) {
            synchronized (PluginBundleManager.class) {
                if (PluginBundleManager.instance == null) {
                    PluginBundleManager.instance = new PluginBundleManager(context.getApplicationContext());
                }
            }
        }
        PluginBundleManager.instance.dispatchBundles(bundles, forceEmbeddedBundleIds);
    }

    /**
     * 根据 {@link DynamicParamStore} 是否完成初始化和是否已经持有广告路由 override 算出本次的 enabled 值。
     *
     * <ul>
     *   <li>DynamicParamStore 未完成初始化：直接返回配置值，不锁定 override。</li>
     *   <li>已有 override：直接返回 override，忽略配置值。</li>
     *   <li>无 override：把配置值作为 override 写入并返回。</li>
     * </ul>
     */
    public final boolean resolveEnabled(BundleConfig cfg) {
        DynamicParamStore store = DynamicParamStore.getInstance();
        boolean cfgEnable = cfg.plugin_enabled;

        if (!store.initialized) {
            // 未完成初始化：兜底走配置值，不锁定。
            return cfgEnable;
        }
        // The unsynchronized read is the fast path; the second check under the monitor makes
        // concurrent first callers return the single value that was written first.
        Boolean override = enabledOverride;
        if (override != null) {
            return override;
        }
        synchronized (this) {
            if (enabledOverride != null) {
                return enabledOverride;
            }
            // 首次：把配置值锁定为 override。
            enabledOverride = cfgEnable;
            return enabledOverride;
        }
    }

    /**
     * 从 {@link ConfigKeys#PLUGIN_RUNTIME_CONFIG} 解析出的完整配置。
     *
     * <p>bundles 清单控制 bundle 下发，{@code forceEmbeddedBundles} 控制新建 Drch 的 embedded 直接初始化判断。</p>
     */
    public static final class BundleConfig {
        /**
         * True only when plugin_enable parsed to a definite true; false words, unknown strings and
         * other types all become false.
         */
        public final boolean plugin_enabled;
        public final List<BundleInfo> bundles;
        /**
         * force_embedded_bundles 合法（已过滤非法 ID）后的 bundle id 集合。缺失 / 解析失败 -> 空集合。
         */
        public final Set<String> forceEmbeddedBundles;
        /** Java 配置中 bundles 字段是否存在。 */
        public final boolean hasBundlesKey;

        public BundleConfig(boolean enabled, List<BundleInfo> bundles, Set<String> forceEmbeddedBundles, boolean hasBundlesKey) {
            this.plugin_enabled = enabled;
            // Null inputs become empty collections, so refresh can call contains and isEmpty on
            // them without null checks.
            this.bundles = bundles == null ? java.util.Collections.<BundleInfo>emptyList() : bundles;
            this.forceEmbeddedBundles = forceEmbeddedBundles == null
                    ? java.util.Collections.<String>emptySet() : forceEmbeddedBundles;
            this.hasBundlesKey = hasBundlesKey;
        }

        /**
         * Returned for a missing, blank or non-object config; being disabled, it leads
         * ensureRuntime and refresh to skip installation and take their disabled paths.
         */
        public static BundleConfig empty() {
            return new BundleConfig(false, java.util.Collections.<BundleInfo>emptyList(),
                    java.util.Collections.<String>emptySet(), false);
        }
    }

    /**
     * 读 {@link ConfigKeys#PLUGIN_RUNTIME_CONFIG}，解析 {@code plugin_enable/bundles/force_embedded_bundles}。
     * 缺失 / 格式不合法 -> {@link BundleConfig#empty}。
     *
     * <p>bundles 字段的值可能是：</p>
     * <ul>
     *   <li>String：直接交给 {@link BundleInfo#parseList(String)}。</li>
     *   <li>JSONArray：把 {@link JSONArray#toString()} 交给 {@link BundleInfo#parseList(String)}。</li>
     *   <li>其它类型：按空清单处理。</li>
     * </ul>
     * <p>{@code plugin_enable} 接受 boolean、非 0 数字，以及 "1"/"true"/"yes"/"on" 字符串，其余为 false。</p>
     */
    public static BundleConfig parseConfig() {
        DynamicParamStore store = DynamicParamStore.getInstance();
        String raw = store.get(ConfigKeys.PLUGIN_RUNTIME_CONFIG);
        if (raw == null || raw.trim().isEmpty()) return BundleConfig.empty();

        JSONObject root;
        try {
            // Any parse failure, including text that is a JSON array rather than an object,
            // becomes the empty config instead of an exception.
            root = new JSONObject(raw);
        } catch (Throwable t) {
            root = null;
        }
        if (root == null) return BundleConfig.empty();

        Object enableVal = root.opt("plugin_enable");
        Boolean pluginEnable;
        if (enableVal == null || enableVal == JSONObject.NULL) {
            pluginEnable = null;
        } else if (enableVal instanceof Boolean) {
            pluginEnable = (Boolean) enableVal;
        } else if (enableVal instanceof Number) {
            // intValue truncates, so 0.9 counts as false while 2 and -1 count as true.
            pluginEnable = ((Number) enableVal).intValue() != 0;
        } else if (enableVal instanceof String) {
            String v = ((String) enableVal).trim();
            if ("1".equals(v) || "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "on".equalsIgnoreCase(v)) {
                pluginEnable = Boolean.TRUE;
            } else if (v.isEmpty() || "0".equals(v) || "false".equalsIgnoreCase(v)
                    || "no".equalsIgnoreCase(v) || "off".equalsIgnoreCase(v)) {
                pluginEnable = Boolean.FALSE;
            } else {
                pluginEnable = null;
            }
        } else {
            pluginEnable = null;
        }

        // has() is true even for an explicit null bundles value, so that case is reported as
        // no_valid_manifest rather than empty_config.
        boolean hasBundles = root.has("bundles");
        // The three-state result collapses here: null and FALSE both give a disabled config.
        boolean pluginEnabled = (pluginEnable != null && pluginEnable);

        List<BundleInfo> bundles;
        Object bundlesVal = root.opt("bundles");
        if (bundlesVal == null || bundlesVal == JSONObject.NULL) {
            bundles = java.util.Collections.emptyList();
        } else if (bundlesVal instanceof JSONArray) {
            // An array is reserialized so that both forms go through the same string parser.
            bundles = BundleInfo.parseList(bundlesVal.toString());
        } else if (bundlesVal instanceof String) {
            bundles = BundleInfo.parseList((String) bundlesVal);
        } else {
            bundles = java.util.Collections.emptyList();
        }

        // force_embedded_bundles 允许的形态：JSONArray（["progression"]）/ JSON 对象（{"progression":true}，
        // 值为真时取 key）/ 字符串（JSON 数组、JSON 对象，或以逗号 / 分号 / 空白分隔）。
        // 空串、"0"、"false" 视为空集合；非法 bundle id 丢弃。
        Set<String> forceEmbedded;
        Object forceVal = root.opt("force_embedded_bundles");
        if (forceVal == null || forceVal == JSONObject.NULL) {
            forceEmbedded = java.util.Collections.emptySet();
        } else if (forceVal instanceof JSONArray) {
            java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
            JSONArray arr = (JSONArray) forceVal;
            for (int i = 0; i < arr.length(); i++) {
                // Each element is trimmed and kept only if VALID_ID_PATTERN matches; the
                // LinkedHashSet keeps first-seen order and stores two entries that trim to the
                // same id only once.
                String id = arr.optString(i, null);
                if (id != null && !(id = id.trim()).isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(id).matches()) {
                    ids.add(id);
                }
            }
            forceEmbedded = ids.isEmpty() ? java.util.Collections.<String>emptySet()
                    : java.util.Collections.unmodifiableSet(ids);
        } else if (forceVal instanceof JSONObject) {
            java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
            JSONObject obj = (JSONObject) forceVal;
            java.util.Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                // Keys whose value parseBoolean rejects are skipped; for example, in
                // {"a":true,"b":"off"} only a is considered, and it is kept only if it matches the
                // pattern.
                if (!parseBoolean(obj.opt(id))) continue;
                if (id != null && !(id = id.trim()).isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(id).matches()) {
                    ids.add(id);
                }
            }
            forceEmbedded = ids.isEmpty() ? java.util.Collections.<String>emptySet()
                    : java.util.Collections.unmodifiableSet(ids);
        } else {
            // Any other value, such as a number, is read through String.valueOf, so the number 0
            // and the string "0" both mean no forced ids.
            String s = String.valueOf(forceVal).trim();
            if (s.isEmpty() || "0".equals(s) || "false".equalsIgnoreCase(s)) {
                forceEmbedded = java.util.Collections.emptySet();
            } else {
                java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
                if (s.startsWith("[")) {
                    try {
                        JSONArray arr = new JSONArray(s);
                        for (int i = 0; i < arr.length(); i++) {
                            String id = arr.optString(i, null);
                            if (id != null && !(id = id.trim()).isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(id).matches()) {
                                ids.add(id);
                            }
                        }
                    } catch (Throwable ignored) {
                        // 字符串数组解析失败时保留已解析的部分
                    }
                    forceEmbedded = ids.isEmpty() ? java.util.Collections.<String>emptySet()
                            : java.util.Collections.unmodifiableSet(ids);
                } else if (s.startsWith("{")) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        java.util.Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String id = keys.next();
                            if (!parseBoolean(obj.opt(id))) continue;
                            if (id != null && !(id = id.trim()).isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(id).matches()) {
                                ids.add(id);
                            }
                        }
                    } catch (Throwable ignored) {
                        // 字符串对象解析失败时保留已解析的部分
                    }
                    forceEmbedded = ids.isEmpty() ? java.util.Collections.<String>emptySet()
                            : java.util.Collections.unmodifiableSet(ids);
                } else {
                    // Example: "core, ads;  misc" splits on runs of commas, semicolons and
                    // whitespace into core, ads and misc; a leading comma yields an empty first
                    // part that the isEmpty check drops.
                    String[] parts = s.split("[,;\\s]+");
                    for (String part : parts) {
                        if (part != null && !(part = part.trim()).isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(part).matches()) {
                            ids.add(part);
                        }
                    }
                    forceEmbedded = ids.isEmpty() ? java.util.Collections.<String>emptySet()
                            : java.util.Collections.unmodifiableSet(ids);
                }
            }
        }

        return new BundleConfig(pluginEnabled, bundles, forceEmbedded, hasBundles);
    }

    /**
     * 把当前 runtime 状态作为事件 {@code "50904319"} 上报。同一组状态只上报一次（内容变化才重复）。
     *
     * <p>事件 payload 字段：</p>
     * <ul>
     *   <li>{@code plugin_runtime_enabled}：Boolean，调用方传入的 enabled 值。</li>
     *   <li>{@code runtime_ready}：Boolean，runtime 是否 ready。</li>
     *   <li>{@code phase}：String，{@code "ensure"} 或 {@code "refresh"}。</li>
     *   <li>{@code reason}：String，细化原因。</li>
     *   <li>{@code manifest_count}：Integer，本次 manifest 的 bundle 数量。</li>
     *   <li>{@code force_embedded_count}：Integer，{@code forceEmbeddedBundleIds} 集合大小。</li>
     *   <li>{@code force_embedded_bundles}：String(optional)，合法集合以 {@code ","} 拼接，仅非空时上报。</li>
     * </ul>
     * <p>另外还附上 bundle 列表和设备参数。</p>
     */
    public final void reportState(Context context,
                             boolean enabledSnapshot,
                             boolean runtimeReady,
                             String phase,
                             String reason,
                             List<BundleInfo> bundles,
                             Set<String> forceEmbeddedBundleIds) {
        // Example signature: phase ensure, enabled true, not ready, reason runtime_not_ready,
        // bundle core at version 3 and forced id ads give
        // "ensure|true|false|runtime_not_ready|core=3;|ads;". A change in any of these fields
        // produces a new string and therefore a new event; the context does not take part.
        StringBuilder sb = new StringBuilder();
        sb.append(phase).append('|').append(enabledSnapshot).append('|').append(runtimeReady).append('|')
                .append(reason).append('|');
        if (bundles != null) {
            for (BundleInfo info : bundles) {
                if (info == null) continue;
                sb.append(info.bundleId).append('=').append(info.bundleVersionCode).append(';');
            }
        }
        sb.append('|');
        if (forceEmbeddedBundleIds != null) {
            for (String bundleId : forceEmbeddedBundleIds) {
                sb.append(bundleId).append(';');
            }
        }
        String sig = sb.toString();
        // Check and store share the monitor, so two threads with the same state cannot both pass;
        // the signature is stored before sending, so a failed send is not retried for that state.
        synchronized (this) {
            if (sig.equals(lastReportedState)) return;
            lastReportedState = sig;
        }
        try {
            java.util.HashMap<String, Object> params = new java.util.HashMap<>();
            params.put("plugin_runtime_enabled", enabledSnapshot);
            params.put("runtime_ready", runtimeReady);
            params.put("phase", phase);
            params.put("reason", reason);
            params.put("manifest_count", bundles != null ? bundles.size() : 0);
            params.put("force_embedded_count", forceEmbeddedBundleIds != null ? forceEmbeddedBundleIds.size() : 0);
            // force_embedded_bundles 逗号拼接，仅非空时上报
            StringBuilder feIds = new StringBuilder();
            if (forceEmbeddedBundleIds != null && !forceEmbeddedBundleIds.isEmpty()) {
                for (String bundleId : forceEmbeddedBundleIds) {
                    // Empty ids are left out of the joined string but still counted in
                    // force_embedded_count.
                    if (TextUtils.isEmpty(bundleId)) continue;
                    if (feIds.length() > 0) feIds.append(',');
                    feIds.append(bundleId);
                }
            }
            if (!TextUtils.isEmpty(feIds)) {
                params.put("force_embedded_bundles", feIds.toString());
            }
            // 附上 bundle 列表和设备参数
            DeviceParamsFiller.putBundles(bundles, params);
            DeviceParamsFiller.putDeviceParams(context, params);

            AdSdkCore.getInstance().reportTimestampedEvent("50904319", params);
        } catch (Throwable ignored) {
            // 埋点失败不影响 runtime 生命周期
        }
    }

    // ========== 工具 ==========

    public static boolean parseBoolean(Object value) {
        // Accepts the same true words as plugin_enable, but numbers use longValue; any other
        // string or type gives false, so "off" and a JSONObject both return false.
        boolean result = false;
        if (value != null && value != JSONObject.NULL) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).longValue() != 0L;
            }
            if (value instanceof String) {
                String s = ((String) value).trim();
                if ("1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Initializes the store only through the application context; a null application context
     * leaves it uninitialized, and resolveEnabled then skips latching.
     */
    private static void ensureDynamicParamStoreInit(Context context) {
        DynamicParamStore store = DynamicParamStore.getInstance();
        if (store.initialized) return;
        Context appCtx = context.getApplicationContext();
        if (appCtx != null) {
            store.init(appCtx);
        }
    }

}
