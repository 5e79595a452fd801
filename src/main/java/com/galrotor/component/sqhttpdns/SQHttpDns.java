/*
 * Singleton entry point for the HTTP DNS component. init runs once: it sets the report listener,
 * configuration parameters and cache, then runs checkSDKVersion in the background. That check
 * picks the server IPs and fetches a new DNS configuration. The other methods hand off to the
 * cache and host-IP managers. The three switch getters read the cached server configuration and
 * return false when none is cached.
 */
package com.galrotor.component.sqhttpdns;

import android.content.Context;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.IpType;
import com.galrotor.component.sqhttpdns.listener.IReportListener;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.net.HttpDns;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.net.NetworkManager;
import com.galrotor.component.sqhttpdns.net.RetryInterceptor;
import com.galrotor.component.sqhttpdns.utils.AsyncUtils;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 外层入口，主要负责初始化、服务配置、SP缓存等入口
 */
public class SQHttpDns {
    private static final String TAG = SQHttpDns.class.getSimpleName();
    /**
     * 单例对象
     */
    private static volatile SQHttpDns INSTANCE = null;

    /**
     * HttpDns是否已经初始化
     */
    private boolean isHttpDnsInitialized = false;

    /**
     * 私有化构造方法
     */
    private SQHttpDns() {
    }

    /**
     * 单例模式创建对象
     */
    public static SQHttpDns getInstance() {
        // Double-checked locking: the outer check skips locking once the instance exists. The
        // volatile field makes the instance fully constructed for every thread that sees it.
        if (INSTANCE == null) {
            synchronized (SQHttpDns.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SQHttpDns();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * HttpDns初始化
     *
     * @param context        上下文
     * @param fxGameId       请求服务端dns配置接口的基础参数
     * @param gameId         请求服务端dns配置接口的基础参数
     * @param subGameId      请求服务端dns配置接口的基础参数
     * @param pid            请求服务端dns配置接口的基础参数
     * @param deviceCode     请求服务端dns配置接口的基础参数，设备标识
     * @param sdkVersion     当前SDK的版本
     * @param packageVersion 当前App的版本
     * @param listener       上报回调接口
     * @see IReportListener
     */
    public synchronized void init(Context context, String fxGameId, String gameId, String subGameId, String pid, String deviceCode, String sdkVersion, String packageVersion, IReportListener listener) {
        // Runs before the guard, so every init call switches debug logging off, repeated ones
        // included.
        Logger.setDebug(false);
        Logger.i(TAG + "==> init(), HttpDns是否已初始化？" + isHttpDnsInitialized);
        // The method is synchronized, so concurrent calls run setup only once, and later calls are
        // ignored even if their parameters differ.
        if (isHttpDnsInitialized) return;
        isHttpDnsInitialized = true;
        // 设置上报监听
        QualityReportManager.getInstance().setReportListener(listener);
        // 设置配置信息
        HttpDnsConfigManager.getInstance().setConfigInfo(fxGameId, gameId, subGameId, pid, sdkVersion, packageVersion, deviceCode);
        // 初始化缓存管理
        HttpDnsCacheManager.getInstance().init(context);
        // 校验HttpDns版本
        AsyncUtils.getINSTANCE().executeAsync(() -> checkSDKVersion(sdkVersion));
    }

    /**
     * 检测SDKver版本和缓存是否一致，如果不一致重新更新缓存配置
     */
    private void checkSDKVersion(String sdkVer) {
        // 获取缓存sdk版本和当前版本
        String cacheSdkVer = HttpDnsCacheManager.getInstance().getSdkVersion();
        Logger.i(TAG + "==> checkSDKVersion(), 缓存的SDK版本：" + cacheSdkVer + ", 当前SDK版本：" + sdkVer);
        // The built-in default IPs are used unless a config cached under the same SDK version has
        // a non-empty service IP list.
        String[] serverIps = IUrlConstants.HTTP_DNS_SERVER_DEFAULT_IPS;
        // 比较2个版本是否一致
        if (cacheSdkVer.equals(sdkVer)) {// 一致表示用老的配置接口IP尝试更新IP地址和配置
            DnsConfigInfo configEntity = HttpDnsCacheManager.getInstance().getServerConfigObject();
            if (configEntity != null && configEntity.getServiceIps() != null && configEntity.getServiceIps().length > 0) {
                serverIps = configEntity.getServiceIps();
            }
        } else {// 不一致清空缓存配置
            HttpDnsCacheManager.getInstance().clearAll();
        }
        // 保存sdk版本
        HttpDnsCacheManager.getInstance().saveSdkVersion(sdkVer);
        // 重新获取配置
        NetworkManager.getInstance().obtainDnsConfig(serverIps);
    }

    /**
     * @return OkHttpClient的构建器
     */
    public synchronized OkHttpClient.Builder initOkHttpClient() {
        // Each call returns a new builder, so callers can add their own settings before build()
        // without affecting other clients.
        return new OkHttpClient.Builder()
                .addInterceptor(new RetryInterceptor())
                .dns(new HttpDns());
    }

    /**
     * 保存备份域名字符串
     *
     * @param hostList 备份域名
     */
    public void saveEscapeHostList(String hostList) {
        // Both overloads only pass the backup host names through to the cache manager, which
        // stores them.
        HttpDnsCacheManager.getInstance().saveEscapeHostList(hostList);
    }

    /**
     * 保存备份域名List
     *
     * @param hostList 备份域名
     */
    public void saveEscapeHostList(List<String> hostList) {
        HttpDnsCacheManager.getInstance().saveEscapeHostList(hostList);
    }

    /**
     * 获取对应域名IPv4
     *
     * @param host 域名
     * @return 对应的IP
     */
    public String getIpV4ByHost(String host) {
        // The two lookups differ only in the IpType they pass to the host-IP manager.
        return HttpDnsHostIpManager.getInstance().getIpByHost(host, IpType.IPV4);
    }

    /**
     * 获取对应域名IPv6
     *
     * @param host 域名
     * @return 对应的IP
     */
    public String getIpV6ByHost(String host) {
        return HttpDnsHostIpManager.getInstance().getIpByHost(host, IpType.IPV6);
    }

    /**
     * 根据策略获取优选IP
     *
     * @param host 域名
     * @return 当前可连接的IP
     */
    public String getIpByStrategy(String host) {
        return HttpDnsHostIpManager.getInstance().getIpByStrategy(host);
    }

    /**
     * @return 是否开启HTTP_DNS服务，默认为关闭，true开启
     */
    public boolean isHttpDnsGlobalEnable() {
        DnsConfigInfo configEntity = HttpDnsCacheManager.getInstance().getServerConfigObject();
        Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 缓存的配置信息: " + configEntity);
        // No config is cached before the first successful fetch, so HTTP DNS reads as off until
        // then.
        if (configEntity == null) {
            Logger.i(TAG + "==> isHttpDnsGlobalEnable(), 全局HttpDns开关默认关闭");
            return false;
        }
        boolean isHttpDns = configEntity.isHttpDns();
        return isHttpDns;
    }

    /**
     * @return 全局IPV6开关，默认为关闭，true开启
     */
    public boolean isIpV6Enable() {
        DnsConfigInfo configEntity = HttpDnsCacheManager.getInstance().getServerConfigObject();
        // Like the other switches, this falls back to false when no server config is cached.
        if (configEntity == null) {
            Logger.i(TAG + "==> isIpV6Enable(), IPV6开关默认关闭");
            return false;
        }
        boolean isIpV6 = configEntity.isIpV6Enable();
        Logger.i(TAG + "==> isIpV6Enable(), 是否打开IPV6开关？" + isIpV6);
        return isIpV6;
    }

    /**
     * @return 是否开启Webview请求HTTP_DNS服务，默认为关闭，true开启
     */
    public boolean isHttpDnsWebViewEnable() {
        DnsConfigInfo configEntity = HttpDnsCacheManager.getInstance().getServerConfigObject();
        if (configEntity == null) {
            return false;
        }
        boolean isWebView = configEntity.isWebView();
        return isWebView;
    }
}
