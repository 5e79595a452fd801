/*
 * Picks one IP for a host from cached HttpDns results. getIpByStrategy requires a non-empty host,
 * the global switch and membership in the escape list, then tries IPv6 when it is enabled and
 * falls back to IPv4. getIpByHost reads the cached HostIpInfo, requests a network refresh when the
 * entry is stale or has no IPv4 list, and then draws one IP at random, weighted by each entry's
 * weight. An empty string is returned whenever no IP is chosen.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.data.IPInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.List;
import java.util.Random;

/**
 * 功能描述: 获取域名IP信息策略类
 */
public class HttpDnsHostIpManager {

    /******************************  LOG TAG  *******************************/
    private static final String TAG = HttpDnsHostIpManager.class.getSimpleName();

    /******************************  单例  *******************************/
    private static volatile HttpDnsHostIpManager manager = null;

    /******************************  获取单例实例  *******************************/

    /**
     * 功能描述: 单例实例构造方法
     *
     * @return
     */
    public static HttpDnsHostIpManager getInstance() {
        if (manager == null) {
            synchronized (HttpDnsHostIpManager.class) {
                if (manager == null) {
                    manager = new HttpDnsHostIpManager();
                }
            }
        }
        return manager;
    }

    /**
     * 功能描述: 构造方法(私有化)
     */
    private HttpDnsHostIpManager() {

    }

    /******************************  根据HttpDns的开关策略进行IP获取  *******************************/

    /**
     * 功能描述: 获取可用的IP，根据开关的策略构建
     *
     * @param host
     * @return
     */
    public String getIpByStrategy(String host) {
        Logger.i(TAG + "==> getIpByStrategy(), 域名: " + host);
        // Empty or null host, switch off, or host outside the escape list all return "" without
        // reading the cache.
        if (TextUtils.isEmpty(host)) {
            return "";
        }

        if (!SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {//全局开关
            Logger.i(TAG + "==> getIpByStrategy(), 全局HttpDns开关未打开");
            return "";
        }

        if (!isInEscapeList(host)) {
            Logger.i(TAG + "==> getIpByStrategy(), 域名: " + host + ", 不在逃生域名列表中");
            return "";
        }

        // An IPv6 miss is not final: control falls through to the IPv4 lookup below.
        if (SQHttpDns.getInstance().isIpV6Enable()) {//ipV6
            String hostIpV6 = getIpByHost(host, IpType.IPV6);
            Logger.i(TAG + "==> getIpByStrategy(), ipV6已打开, 缓存的ipV6: " + hostIpV6);
            if (!TextUtils.isEmpty(hostIpV6)) {
                return hostIpV6;
            }
        }
        //获取IPV4
        String hostIpV4 = getIpByHost(host, IpType.IPV4);
        Logger.i(TAG + "==> getIpByStrategy(), 使用IPV4: " + hostIpV4);
        return hostIpV4;
    }


    /**
     * 功能描述: 获取指定host域名对应的IP(不考虑开关策略)
     * 缓存超过有效期时会重新请求该域名的IP信息
     *
     * @param host
     * @return
     */
    public String getIpByHost(String host, IpType ipType) {
        // Checked again here because getIpByHost is public and can be called directly without
        // getIpByStrategy.
        boolean isInEscapeList = isInEscapeList(host);
        Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", IP类型: " + ipType + ", 是否在逃生域名列表中？" + isInEscapeList);
        if (!isInEscapeList) return "";

        //先获取该域名的IP信息
        HostIpInfo hostIpInfo = HttpDnsCacheManager.getInstance().getHostIpInfoObject(host);
        List<IPInfo> ipInfo = getIpInfo(hostIpInfo, ipType);
        if (ipInfo == null || ipInfo.isEmpty()) {//不存在该类型的IP信息
            Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 不存在缓存的IP信息");
            return "";
        } else {
            // hostIpInfo is non-null here, because getIpInfo returns a non-empty list only for a
            // non-null object.
            final boolean isOverTime = hostIpInfo.isOverTime();
            Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 缓存时间是否超过有效期？" + isOverTime);
            // A stale entry is still used for this call; the refresh is only requested and does
            // not delay the returned IP.
            if (isOverTime) {//已超过有效期
                NetworkManager.getInstance().obtainSingleHostIp(host);
            }
        }
        //根据权重随机获取IP
        String ip = getHostIpByWeight(ipInfo);
        Logger.i(TAG + "==> getIpByHost(), 域名: " + host + ", 根据权重随机获取的IP: " + ip);
        return ip;
    }

    /**
     * 功能描述: 获取指定host域名满足指定IP类型的IP信息
     *
     * @param hostIpInfo
     * @param ipType
     */
    private List<IPInfo> getIpInfo(HostIpInfo hostIpInfo, IpType ipType) {
        Logger.i(TAG + "==> getIpInfo(), 获取域名的IP信息, ipType: " + ipType + ", hostIpInfo: " + hostIpInfo);
        if (hostIpInfo == null) return null;
        if (ipType == IpType.IPV4) {
            if (hostIpInfo.getIps() != null && !hostIpInfo.getIps().isEmpty()) {
                return hostIpInfo.getIps();
            } else {
                Logger.i(TAG + "==> getIpInfo(), 不存在ipV4的缓存信息");
                // Only a missing IPv4 list triggers a fetch for the host; a missing IPv6 list just
                // returns null.
                NetworkManager.getInstance().obtainSingleHostIp(hostIpInfo.getHost());
            }
        } else {
            if (hostIpInfo.getIpv6s() != null && !hostIpInfo.getIpv6s().isEmpty()) {
                return hostIpInfo.getIpv6s();
            } else {
                Logger.i(TAG + "==> getIpInfo(), 不存在ipV6的缓存信息");
            }
        }
        return null;//该域名的IP信息为空
    }


    /******************************  本地逃生域名列表 并且缓存IP信息 方案  *******************************/

    /**
     * 功能描述: 判断指定域名是否在本地逃生域名列表中
     *
     * @param host
     * @return
     */
    private boolean isInEscapeList(String host) {
        List<String> escapeHostList = HttpDnsCacheManager.getInstance().getEscapeHostList();

        if (escapeHostList != null && !escapeHostList.isEmpty()) {
            // Exact string match, so the host must equal a list entry with the same case and no
            // extra whitespace.
            return escapeHostList.contains(host);
        }

        return false;
    }


    /**
     * 功能描述: 在逃生域名列表中的域名，使用HTTPDNS解析的策略
     * 根据权重随机返回指定域名的IP地址
     *
     * @param ipInfoList IP信息
     * @return ip地址
     */
    private String getHostIpByWeight(List<IPInfo> ipInfoList) {
        if (ipInfoList == null || ipInfoList.isEmpty()) return "";

        if (ipInfoList.size() > 1) {//多个IP，需要算权重
            //Item的size大于1才需要使用到权重，否则直接返回该IP即可
            int weightSum = 0;
            for (IPInfo ipData : ipInfoList) {
                weightSum += ipData.getWeight(); //Weight表示权重
            }
            // Guards nextInt, which rejects a bound of zero or less.
            if (weightSum <= 0) {//权重均为0时直接返回第一个IP
                return ipInfoList.get(0).getIp();
            }
            Random random = new Random();
            // Example: weights [30, 70] give a sum of 100 and n in [0, 100); n = 45 misses [0,
            // 30), then m becomes 30 and [30, 100) matches, so the second IP is returned.
            int n = random.nextInt(weightSum);
            String ip = "";
            int m = 0;
            Logger.i(TAG + "==> getHostIpByWeight(), 随机数weightSum: " + weightSum);
            for (IPInfo item : ipInfoList) {
                // An item with weight 0 has an empty interval and can never be picked.
                if (m <= n && n < m + item.getWeight()) {
                    ip = item.getIp();
                    Logger.i(TAG + "==> getHostIpByWeight(), 随机数：" + n + " 落在区间" + "[" + m + "," + (m + item.getWeight()) + ")"
                            + ", 返回的IP信息:  " + item);
                    break;
                }
                m += item.getWeight();
            }
            return ip;
        } else {//只有一个IP
            // A single IP is returned directly, whatever its weight.
            return ipInfoList.get(0).getIp();
        }
    }

}
