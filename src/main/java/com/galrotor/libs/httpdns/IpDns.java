/*
 * Gives OkHttp a Dns that pins one domain to one IP resolved by SQHttpDns, and keeps these pinned
 * resolvers in a shared pool keyed by "domain/ip". createIfResolved first reuses any pooled
 * resolver for the domain, otherwise asks SQHttpDns for an IP and builds one through the pool.
 * lookup answers the pinned domain with that IP and sends every other hostname to the system
 * resolver.
 */
package com.galrotor.libs.httpdns;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;
import okhttp3.HttpUrl;

public class IpDns implements Dns {

    private static final IpDnsPool POOL = new IpDnsPool();

    /**
     * Returns null when an input is missing, the strategy gives no IP, or it throws. Once a
     * resolver for the domain is pooled, SQHttpDns is not asked again for that domain.
     */
    public static Dns createIfResolved(SQHttpDns httpDns, String domain) {
        if (httpDns == null || TextUtils.isEmpty(domain)) return null;
        // 先尝试从缓存池获取
        Dns cachedDns = POOL.getCachedDns(domain);
        if (cachedDns != null) {
            return cachedDns;
        }
        try {
            String ip = httpDns.getIpByStrategy(domain);
            if (!TextUtils.isEmpty(ip)) {
                Logger.i("webview IpDns: " + domain + " -> " + ip);
                return get(domain, ip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Dns get(HttpUrl domainUrl, HttpUrl ipUrl) throws MalformedURLException {
        return get(domainUrl.host(), ipUrl.host());
    }

    public static Dns get(String domain, String ip) throws MalformedURLException {
        return POOL.get(domain, ip);
    }

    final String domain;
    final String ip;

    private IpDns(String domain, String ip) throws MalformedURLException {
        this.domain = domain;
        this.ip = ip;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        Logger.i("IpDns lookup, hostname: " + hostname + ", domain: " + domain + " -> " + ip);
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        } else if (domain.equals(hostname)) {
            // For an IP literal getByName only parses it; getByAddress then attaches the requested
            // hostname to those bytes, so the returned address carries the domain as well as the
            // IP.
            InetAddress ipAddress = InetAddress.getByName(ip);
            return Collections.singletonList(InetAddress.getByAddress(hostname, ipAddress.getAddress()));
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }

    private static class IpDnsPool {
        // 添加最大缓存大小限制
        private static final int MAX_CACHE_SIZE = 100;

        private final Map<String/*domain/ip*/, Dns> cache = new ConcurrentHashMap<>();

        Dns get(String domain, String ip) throws MalformedURLException {
            String key = domain + "/" + ip;

            // 先检查缓存中是否已存在
            Dns ipDns = cache.get(key);
            if (ipDns != null) return ipDns;

            // The second read under the lock stops two threads that both missed the first check
            // from creating two resolvers for the same key.
            synchronized (IpDnsPool.class) {
                // 双重检查
                ipDns = cache.get(key);
                if (ipDns != null) return ipDns;

                // 检查缓存大小，防止内存泄漏
                if (cache.size() >= MAX_CACHE_SIZE) {
                    // 简单的清理策略：清除一半的缓存
                    clearOldestEntry();
                }

                ipDns = new IpDns(domain, ip);
                cache.put(key, ipDns);
                return ipDns;
            }
        }

        private void clearOldestEntry() {
            if (cache.size() < 50) return;

            // Removes the first half of the keys in the map's iteration order, which is not
            // insertion order; at 100 entries 50 are dropped, and the new entry then makes 51.
            int removeCount = cache.size() / 2;
            int removed = 0;

            for (String key : cache.keySet()) {
                if (removed < removeCount) {
                    cache.remove(key);
                    removed++;
                } else {
                    break;
                }
            }
        }

        // 返回缓存大小（用于监控）
        public int getCacheSize() {
            return cache.size();
        }
        // 清除缓存（可选的手动清理方法）
        public void clearCache() {
            cache.clear();
        }
        // 根据domain获取缓存的Dns
        public Dns getCachedDns(String domain) {
            if (TextUtils.isEmpty(domain)) return null;
            // 遍历缓存寻找匹配的domain
            for (Map.Entry<String, Dns> entry : cache.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(domain + "/")) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

}
