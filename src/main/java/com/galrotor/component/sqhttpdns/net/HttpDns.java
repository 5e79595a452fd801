/*
 * Resolves hostnames for OkHttp by asking SQHttpDns for an IP first and using the system resolver
 * otherwise. Each HTTPDNS IP it hands out is recorded per host in a shared concurrent map, which
 * is read back through getHostIp and cleared through removeHostIp.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * OkHttp 的 DNS：逃生域名使用 HTTPDNS 的 IP，其他域名及没有 IP 时使用系统 DNS。
 * 记录每个域名本次使用的 IP，供重试拦截器上报与清理
 */
public class HttpDns implements Dns {

    private static final String TAG = HttpDns.class.getSimpleName();

    private static final Map<String, String> hostIps = new ConcurrentHashMap<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = SQHttpDns.getInstance().getIpByStrategy(hostname);
        if (!TextUtils.isEmpty(ip)) {
            try {
                // Parsing an IP literal needs no network lookup; a string that is not a valid
                // address throws, gets logged, and resolution falls through to the system DNS.
                InetAddress address = InetAddress.getByName(ip);
                // Recorded only after parsing succeeds; lookups that fall back to the system DNS
                // leave the map as it was.
                hostIps.put(hostname, ip);
                Logger.i(TAG + "==> lookup(), " + hostname + " -> " + ip);
                return Collections.singletonList(address);
            } catch (UnknownHostException e) {
                Logger.e(TAG + "==> lookup(), bad ip " + ip + " for " + hostname);
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }

    /**
     * The HTTPDNS IP last used for the host, or null.
     */
    public static String getHostIp(String host) {
        return host == null ? null : hostIps.get(host);
    }

    public static void removeHostIp(String host) {
        if (host != null) {
            hostIps.remove(host);
        }
    }
}
