/*
 * Holds one process-wide ConfigInfo carrying the game, package, SDK and device identifiers.
 * setConfigInfo creates the object on its first call and overwrites all seven fields on every
 * call, so a later call fully replaces the earlier values. getConfigInfo returns null until
 * setConfigInfo has run, and it hands back the shared mutable object itself. Neither method is
 * synchronized, so concurrent setters can interleave their field writes.
 */
package com.galrotor.component.sqhttpdns.manager;

import com.galrotor.component.sqhttpdns.data.ConfigInfo;
import com.galrotor.component.sqhttpdns.utils.Logger;

/**
 * 功能描述：HttpDns配置信息管理类
 */
public class HttpDnsConfigManager {

    /******************************  日志TAG  *******************************/
    private static final String TAG = HttpDnsConfigManager.class.getSimpleName();

    /******************************  单例  *******************************/
    private volatile static HttpDnsConfigManager INSTANCE = null;

    /******************************  HttpDns运行配置信息  *******************************/
    private ConfigInfo configInfo = null;//记得设置值


    /**
     * 功能描述: 构造方法
     */
    private HttpDnsConfigManager() {

    }

    /**
     * 功能描述: 获取单例
     */
    public static HttpDnsConfigManager getInstance() {
        // Double-checked locking on the volatile field, the same pattern used by the other
        // managers.
        if (INSTANCE == null) {
            synchronized (HttpDnsConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpDnsConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 功能描述: 设置HttpDns配置信息
     */
    public void setConfigInfo(String fxGameId, String gameId,
                              String subGameId, String pid,
                              String sdkVersion, String packageVersion,
                              String deviceCode) {
        // The object is created only once and is then reused, so readers that already hold it see
        // the updated fields.
        if (configInfo == null) {
            configInfo = new ConfigInfo();
        }
        configInfo.setFxGameId(fxGameId);
        configInfo.setGameId(gameId);
        configInfo.setSubGameId(subGameId);
        configInfo.setPid(pid);
        configInfo.setSdkVersion(sdkVersion);
        configInfo.setPackageVersion(packageVersion);
        configInfo.setDeviceCode(deviceCode);
        Logger.i(TAG + "==> setConfigInfo(), configInfo=" + configInfo.toString());
    }

    /**
     * 功能描述: 获取HttpDns配置信息
     */
    public ConfigInfo getConfigInfo() {
        // Null before the first setConfigInfo call.
        return configInfo;
    }
}
