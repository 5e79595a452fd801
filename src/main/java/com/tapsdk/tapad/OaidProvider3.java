/*
 * Fetches an advertising ID asynchronously through an IOAID built by the factory and reports the
 * result through ResultCallback. Successful non-empty results are sanitized and stored in the
 * static OaidCache.cachedId and in the cache storage. A shared AtomicBoolean allows only one fetch
 * at a time, and the global enabled flag is checked both before the request and again when the
 * result arrives. getId only reads the in-memory value.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.GmsImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * OAID/GAID 异步获取实现（基于 IOAID）。
 *
 * <p>
 * 行为：
 * <ul>
 *   <li>内存缓存优先返回，命中后直接回调 {@link ResultCallback#onResult(String)}；</li>
 *   <li>仅对“成功拿到的非空值”做缓存；</li>
 *   <li>重入保护：正在请求时直接返回当前内存缓存；</li>
 *   <li>支持注入自定义 IOAID 实现与请求状态标志。</li>
 * </ul>
 *
 * </p>
 */
public final class OaidProvider3 implements AdProvider {

    /**
     * IOAID 构造器（默认构造使用 GmsImpl）。
     *
     */
    public interface OaidFactory {
        IOAID create(Context ctx);
    }

    /**
     * 可复用的默认“正在请求”标志。
     *
     */
    public static final AtomicBoolean DEFAULT_REQUESTING = new AtomicBoolean(false);

    /**
     * Called once by every load that gets past the cache and busy checks.
     */
    public final OaidFactory factory;
    /**
     * 正在请求标志；true 表示本次请求中，防止重复触发。
     *
     */
    public final AtomicBoolean requesting;

    /**
     * 默认构造：使用 {@link GmsImpl} + 默认全局 requesting。
     */
    public OaidProvider3() {
        // Every instance built with this constructor shares DEFAULT_REQUESTING, so one in-flight
        // fetch makes loads on all those instances take the busy path.
        this(GmsImpl::new, DEFAULT_REQUESTING);
    }

    /**
     * 注入构造函数。
     *
     * @param factory    OaidFactory 实例
     * @param requesting 是否正在请求标志（可传入共享的标志以共享状态）
     */
    public OaidProvider3(final OaidFactory factory, final AtomicBoolean requesting) {
        this.factory = factory;
        this.requesting = requesting;
    }

    /**
     * 加载 OAID，先查缓存再异步查询，处理逻辑如下：
     * <ol>
     *   <li>未启用 → 回调空串；</li>
     *   <li>内存已有非空值 → 立即回调并返回；</li>
     *   <li>已在请求中 → 回调当前内存值；</li>
     *   <li>否则通过 IOAID 获取，出错时回调空串。</li>
     * </ol>
     *
     * @param ctx  Android Context
     * @param callback 结果回调；可为 null（将忽略）
     */
    @Override
    public void load(final Context ctx, final ResultCallback callback) {
        if (!DeviceIdentifiers.Holder.INSTANCE.enabled) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        final String cached = getId();
        if (!isNullOrEmpty(cached)) {
            if (callback != null) {
                callback.onResult(cached);
            }
            return;
        }
        // Exactly one caller can switch the flag from false to true. A loser gets whatever getId
        // returns now, usually "" unless a fetch finished in between.
        if (!requesting.compareAndSet(false, true)) {
            final String newest = getId();
            if (callback != null) {
                callback.onResult(newest);
            }
            return;
        }

        try {
            final IOAID ioaid = factory.create(ctx);
            // The result of supported() is ignored, and doGet runs regardless.
            ioaid.supported();
            ioaid.doGet(new IGetter() {
                @Override
                public void onOAIDGetComplete(final String oaid) {
                    final String val = DeviceIdValidator.sanitizeId(oaid);
                    // Enabled is checked again because it may have been switched off while the
                    // fetch was pending. In that case nothing is cached and "" is reported.
                    if (!DeviceIdentifiers.Holder.INSTANCE.enabled) {
                        requesting.set(false);
                        if (callback != null) {
                            callback.onResult("");
                        }
                        return;
                    }

                    // When getCache returns null, the value is still passed to the callback but is
                    // not stored in OaidCache.cachedId, so the next load fetches again.
                    if (!isNullOrEmpty(val)) {
                        final OaidCache cache = OaidCacheProvider.getCache(ctx);
                        if (cache != null) {
                            OaidCache.cachedId = DeviceIdValidator.sanitizeId(val);
                            // The same value is persisted under the key "td_c7a3" in the cache's
                            // storage.
                            cache.storage.putString("td_c7a3", OaidCache.cachedId);
                        }
                    }
                    // The flag is cleared before the callback runs, so the callback may start a
                    // new load.
                    requesting.set(false);
                    if (callback != null) {
                        callback.onResult(val);
                    }

                }

                @Override
                public void onOAIDGetError(final Exception e) {
                    requesting.set(false);
                    final OaidCache cache = OaidCacheProvider.getCache(ctx);
                    if (cache != null) {
                        cache.storage.reportError(e.getMessage());
                    }
                    if (callback != null) {
                        callback.onResult("");
                    }
                }
            });
        } catch (Exception e) {
            // Clearing the flag here lets a later load retry after factory.create, supported or
            // doGet throws.
            requesting.set(false);
            if (callback != null) {
                callback.onResult("");
            }
        }
    }

    /**
     * 仅返回内存态 OAID。
     *
     * @return 非空 OAID 或空串
     */
    @Override
    public String getId() {
        if (!DeviceIdentifiers.Holder.INSTANCE.enabled) {
            return "";
        }
        // A null in-memory value is reported as "".
        return OaidCache.cachedId != null ? OaidCache.cachedId : "";
    }

    @Override
    public String getName() {
        // Returns "GAID" whichever IOAID implementation the factory builds.
        return "GAID";
    }

    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }
}
