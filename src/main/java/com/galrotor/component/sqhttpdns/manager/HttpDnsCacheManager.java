/*
 * Keeps HttpDns state in SharedPreferences through SPUtils, and holds memory copies of the server
 * config and the escape host list. Reads of those two are lazy: memory first, then SP, and for the
 * escape list a built-in host array as the last fallback. Each save or clear resets the memory
 * copy, so the next read reloads from SP. Per-host IP info lives only in SP, under the host prefix
 * plus the host name, and a batch save wipes every prefixed entry first. context is null until
 * init runs, and every SP call passes it.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.net.IUrlConstants;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.SPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述: HttpDns 缓存管理类
 */
public class HttpDnsCacheManager {
    /**************************    日志TAG    **************************/
    private static final String TAG = HttpDnsCacheManager.class.getSimpleName();

    /**************************    SP缓存字段名称前缀    **************************/
    private static final String SP_KEY_HTTP_DNS_HOST_IP_PREFIX = "host_ip_prefix_";
    private static final String SP_KEY_HTTP_DNS_SERVER_CONFIG = "server_config";
    private static final String SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST = "escape_host_list";
    private static final String SP_KEY_SQU_SDK_VERSION = "squ_sdk_version";

    /**************************    HttpDns 配置信息    **************************/
    private volatile static HttpDnsCacheManager INSTANCE = null;//单例
    /**
     * Application context set by init; until init has run, every SPUtils call in this class
     * receives null.
     */
    private Context context;
    /**
     * Parsed config cached by getServerConfigObject; null means not loaded yet.
     */
    private DnsConfigInfo dnsConfigInfo;
    /**
     * Raw config JSON cached by getServerConfigString; an empty string means not loaded yet.
     */
    private String dnsConfigString;

    /**************************    HttpDns逃生域名数组     **************************/
    private List<String> escapeHostList = new ArrayList<>();


    /**
     * 功能描述: 单例构造方法
     */
    private HttpDnsCacheManager() {
    }

    /**
     * 功能描述: 单例
     *
     * @return
     */
    public static HttpDnsCacheManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (INSTANCE == null) {
            synchronized (HttpDnsCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpDnsCacheManager();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 功能描述: 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Storing the application context keeps this long-lived singleton from holding on to an
        // Activity passed in by the caller.
        this.context = context.getApplicationContext();
    }


    /**************************    HttpDns 服务器配置信息    **************************/

    /**
     * 功能描述: HttpDns配置信息
     *
     * @param serverConfigObj
     */
    public void saveServerConfig(DnsConfigInfo serverConfigObj) {

        // Converts to JSON and delegates, so clearing memory and writing to SP both happen inside
        // the synchronized string overload.
        String serverConfigStr = DnsConfigInfo.objectToString(serverConfigObj);
        saveServerConfig(serverConfigStr);
    }

    /**
     * 功能描述: HttpDns配置信息的Json字符串
     *
     * @param serverConfigStr
     */
    public synchronized void saveServerConfig(String serverConfigStr) {
        //更新内存缓存
        clearServerConfigMemory();
        //更新SP缓存
        SPUtils.put(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, serverConfigStr);
    }

    /**
     * 功能描述: 获取HttpDns配置信息的Json字符串
     *
     * @return
     */
    public String getServerConfigString() {
        // Empty counts as not loaded, so when SP holds no config, every call reads SP again.
        if (TextUtils.isEmpty(dnsConfigString)) {//优先使用内存缓存，再使用SP缓存
            dnsConfigString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_SERVER_CONFIG, "");
        }
        return dnsConfigString;
    }

    /**
     * 功能描述: 获取HttpDns配置对象
     *
     * @return
     */
    public DnsConfigInfo getServerConfigObject() {
        if (dnsConfigInfo == null) {//优先使用内存缓存，再使用SP缓存
            String dnsConfigStr = getServerConfigString();
            // The parsed result is cached only when it is non-null; otherwise the next call parses
            // again.
            dnsConfigInfo = DnsConfigInfo.stringToObject(dnsConfigStr);
        }
        return dnsConfigInfo;
    }

    /**
     * 功能描述: 清空HttpDns配置信息
     */
    public void clearServerConfig() {
        // Memory is cleared before the SP key is removed, so a read after this call finds neither
        // copy.
        clearServerConfigMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_SERVER_CONFIG);
    }

    /**
     * 功能描述: 清空内存中HttpDns配置信息
     */
    private void clearServerConfigMemory() {
        // Resetting both copies makes the next getServerConfigObject reload the string from SP and
        // parse it again.
        dnsConfigInfo = null;
        dnsConfigString = "";
    }

    /**************************    HttpDns 域名IP信息     **************************/
    public String getHostIpInfoString(String host) {

        // No memory cache here, so every lookup reads SP; a host that was never saved yields the
        // empty default.
        String hostIpInfoStr = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + host, "");
        return hostIpInfoStr;
    }

    /**
     * 功能描述: 获取对应域名的IP信息
     *
     * @param host
     * @return
     */
    public HostIpInfo getHostIpInfoObject(String host) {

        String hostIpInfoStr = getHostIpInfoString(host);
        return HostIpInfo.stringToObject(hostIpInfoStr);
    }

    /**
     * 功能描述: 存储对应域名的IP信息
     *
     * @param host
     * @param hostIpInfo
     */
    public void saveHostIpInfo(String host, HostIpInfo hostIpInfo) {

        // Serializes the object and delegates to the synchronized overload that writes SP.
        String hostIpInfoStr = HostIpInfo.objectToString(hostIpInfo);
        saveHostIpInfo(host, hostIpInfoStr);
    }

    /**
     * 功能描述: 存储对应域名的IP信息Json串
     *
     * @param host
     * @param hostIpInfoStr
     */
    public synchronized void saveHostIpInfo(String host, String hostIpInfoStr) {
        Logger.i(TAG + "==> saveHostIpInfo(), 保存业务域名IP信息, host: " + host + ", info: " + hostIpInfoStr);
        // Example key: host a.example.com is stored under host_ip_prefix_a.example.com, which
        // clearAllHostIp removes by its prefix.
        SPUtils.put(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX + host, hostIpInfoStr);
    }

    /**************************    HttpDns逃生域名数组     **************************/

    /**
     * 功能描述: 存储逃生域名列表
     *
     * @param hostList
     */
    public void saveEscapeHostList(List<String> hostList) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表: " + hostList);
        // A null or empty list clears both the memory and SP copies instead of storing an empty
        // string.
        if (hostList != null && !hostList.isEmpty()) {
            // Example: ["a.example.com", "b.example.com"] becomes "a.example.com,b.example.com".
            String escapeHostListStr = String.join(",", hostList);

            saveEscapeHostList(escapeHostListStr);
        } else {
            clearEscapeHostList();
        }
    }

    /**
     * 功能描述: 存储逃生域名列表的字符串(逗号分隔)
     *
     * @param hostListStr
     */
    public synchronized void saveEscapeHostList(String hostListStr) {
        Logger.i(TAG + "==> saveEscapeHostList(), 逃生域名列表字符串: " + hostListStr);
        // An empty string is handled the same as a clear, so SP never keeps an empty list value.
        if (TextUtils.isEmpty(hostListStr)) {
            clearEscapeHostList();
        } else {
            // Only the memory copies are dropped; the next getEscapeHostList reads the new SP
            // value and parses it.
            clearEscapeHostMemory();
            //更新SP缓存
            SPUtils.put(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, hostListStr);
        }
    }


    /**
     * 功能描述: 获取逃生域名列表
     *
     * @return
     */
    public synchronized List<String> getEscapeHostList() {
        // Returns the cached list object itself, not a copy, so callers share it with this cache.
        if (escapeHostList != null && !escapeHostList.isEmpty()) {
            Logger.i(TAG + "==> getEscapeHostList(), 使用内存中缓存的逃生域名列表");
            return escapeHostList;
        }
        String escapeHostListStr = getEscapeHostListString();
        Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表字符串: " + escapeHostListStr);
        // Because getEscapeHostListString falls back to the built-in array, null comes back only
        // when that fallback also joins to an empty string.
        if (TextUtils.isEmpty(escapeHostListStr)) {
            return null;
        }
        List<String> domainList = new ArrayList<>();
        // Split, trim and drop blanks: " a, ,b " gives [a, b].
        String[] domains = escapeHostListStr.split(",");
        for (String domain : domains) {
            domain = domain.trim();
            if (!domain.isEmpty()) {
                domainList.add(domain);
            }
        }
        Logger.i(TAG + "==> getEscapeHostList(), 逃生域名列表集合: " + domainList);
        // The list is null after clearEscapeHostMemory, so it is recreated here before being
        // refilled.
        if (escapeHostList == null) {
            escapeHostList = new ArrayList<>();
        } else {
            escapeHostList.clear();
        }
        escapeHostList.addAll(domainList);

        return escapeHostList;
    }

    /**
     * Memory copy of the comma-joined escape list; an empty string means not loaded yet.
     */
    private String escapeHostListString;

    /**
     * 功能描述: 获取逃生域名列表的字符串(逗号分隔)，无缓存时使用内置的逃生域名数组
     *
     * @return
     */
    public String getEscapeHostListString() {
        if (TextUtils.isEmpty(escapeHostListString)) {//优先使用内存缓存，再使用SP缓存
            escapeHostListString = (String) SPUtils.get(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST, "");
        }

        // The built-in array is cached in memory only and never written to SP, so after a clear
        // the built-in hosts are used again.
        if (TextUtils.isEmpty(escapeHostListString)) {
            escapeHostListString = String.join(",", IUrlConstants.ESCAPE_HOST_ARRAY);
        }
        return escapeHostListString;
    }

    /**
     * 功能描述: 清空逃生域名列表
     */
    public synchronized void clearEscapeHostList() {
        clearEscapeHostMemory();
        SPUtils.remove(context, SP_KEY_HTTP_DNS_ESCAPE_HOST_LIST);
    }

    /**
     * 功能描述: 清空内存中缓存的逃生域名
     */
    private void clearEscapeHostMemory() {
        // Both copies are reset so that the next getEscapeHostList reloads the string and parses
        // it again.
        escapeHostListString = "";
        escapeHostList = null;
    }

    /**************************    存储获取SDK版本     **************************/

    /**
     * 功能描述: 存储sdk版本号
     *
     * @param sdkVersion
     */
    public void saveSdkVersion(String sdkVersion) {
        SPUtils.put(context, SP_KEY_SQU_SDK_VERSION, sdkVersion);
    }

    /**
     * 功能描述: 获取存储的SDK版本号
     *
     * @return
     */
    public String getSdkVersion() {
        // Returns an empty string when no version was ever saved.
        return (String) SPUtils.get(context, SP_KEY_SQU_SDK_VERSION, "");
    }


    /***************************************批量获取成功的域名IP信息接口***************************************/

    public void saveBatchHostIp(JSONObject object) {
        Logger.i(TAG + "==> saveBatchHostIp(), 缓存批量获取的域名IP信息");
        // A null response leaves the stored host entries untouched; any other object first removes
        // them all, so hosts absent from the batch lose their cached IPs.
        if (object == null) return;
        clearAllHostIp();

        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            try {
                String host = iterator.next();
                // Each key has its own try, so one malformed entry skips only that host and the
                // loop continues.
                String hostIpStr = object.getString(host);
                HostIpInfo hostIpInfo = HostIpInfo.stringToObject(hostIpStr);
                if (hostIpInfo != null) {
                    // Stamps each entry with the current time in milliseconds, which overwrites
                    // any time value parsed from the response.
                    hostIpInfo.setTime(System.currentTimeMillis());
                    saveHostIpInfo(host, hostIpInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG + "==> saveBatchHostIp(), 域名IP信息缓存异常：" + e.getMessage());
            }
        }
    }


    /**************************    清空缓存     **************************/

    /**
     * 功能描述: 清空SP缓存中的SDK版本号
     *
     */
    public void clearSdkVersion() {
        SPUtils.remove(context, SP_KEY_SQU_SDK_VERSION);
    }

    /**
     * 功能描述: 清空所有缓存
     *
     */
    public synchronized void clearAll() {
        // Resets the same memory fields as both private clear methods, then wipes the whole SP
        // store, the SDK version included.
        dnsConfigInfo = null;
        dnsConfigString = "";
        escapeHostListString = "";
        escapeHostList = null;
        SPUtils.clearAll(context);
    }

    /**
     * 功能描述: 清空业务域名相关的所有缓存
     *
     */
    public void clearAllHostIp() {
        // Removes every SP key that starts with the host prefix; the config, escape list and
        // version keys use other names.
        SPUtils.removeKeyByPrefix(context, SP_KEY_HTTP_DNS_HOST_IP_PREFIX);
    }


    /**
     * 功能描述: 清空逃生域名列表和业务域名的IP信息
     *
     */
    public void clearEscapeListAndHostIp() {
        clearEscapeHostList();
        clearAllHostIp();
    }
}
