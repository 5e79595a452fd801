/*
 * Resolves domain names through an HTTP DNS service in three asynchronous flows: a configuration
 * request, a batch lookup of the escape host list, and a single-host lookup. obtainDnsConfig
 * stores the server IP list that every flow later passes to NetworkBase.getRequestHostOrIp. A
 * successful configuration response that enables HTTP DNS starts the batch flow. Each flow reports
 * every attempt to QualityReportManager along with its attempt count. After a failure, each flow
 * retries once more by IP and then once by host name before giving up. The config and batch flows
 * each keep a shared counter, and the single-host flow keeps one counter per host.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.ConfigInfo;
import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.data.HostIpInfo;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.manager.HttpDnsConfigManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.SecureUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One process-wide instance holds all retry state: two int counters that start at 1 and a per-host
 * counter map that also marks hosts with a request in flight. dnsServerIps is an empty array until
 * obtainDnsConfig sets it, so a batch or single lookup made earlier passes an empty list to
 * getRequestHostOrIp.
 */
public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();

    // 单例实现
    private static volatile NetworkManager INSTANCE = null;

    private NetworkManager() {
        requestSingleCountMap.clear();
    }

    /**
     * Double-checked locking: the volatile INSTANCE makes a fully constructed object visible to
     * other threads, and the second null check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static NetworkManager getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkManager();
                }
            }
        }
        return INSTANCE;
    }

    // 请求次数初始值
    private static final int IP_REQUEST_COUNT_START = 1;
    // 达到该次数时切换为域名请求
    private static final int IP_REQUEST_COUNT_MAX = 2;

    // 配置请求次数标识
    private int requestConfigCount = IP_REQUEST_COUNT_START;
    // 批量解析请求次数标识
    private int requestBatchCount = IP_REQUEST_COUNT_START;
    // 单域名解析请求次数标识
    private final Map<String, Integer> requestSingleCountMap = new ConcurrentHashMap<>();
    // HTTPDNS服务IP地址列表数据
    private String[] dnsServerIps = new String[0];

    /**
     * 获取服务器配置接口，支持IP和域名切换：
     * 优先使用IP进行请求，再次失败后使用域名进行请求
     *
     * @param dnsServerIps HTTPDNS服务IP地址列表
     */
    public void obtainDnsConfig(String[] dnsServerIps) {
        // 重置请求次数为1
        requestConfigCount = IP_REQUEST_COUNT_START;
        // 刷新IP地址列表
        this.dnsServerIps = dnsServerIps;
        // 请求配置接口
        getDnsConfig(false);
    }

    /**
     * 获取服务器配置接口，支持IP和域名切换
     *
     * @param isUseHostRequest boolean true-域名请求方式，false-IP请求方式
     */
    private void getDnsConfig(boolean isUseHostRequest) {
        // 生成请求的map
        Map<String, String> map = generateConfigParams();
        // 请求地址的host或IP表示
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(isUseHostRequest, dnsServerIps);
        // 生成请求的url
        String host = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record/ext");
        // 接口开始请求的时间
        long startTime = System.currentTimeMillis();
        // 异步请求
        Logger.i(TAG + "==> getDnsConfig(), \u51c6\u5907\u8bf7\u6c42\u914d\u7f6e\u63a5\u53e3, \u4f7f\u7528\u57df\u540d\u8bf7\u6c42? " +
                isUseHostRequest + ", hostIp: " + hostIp);
        // hostIp and startTime are captured by the callback, so the failure or success report
        // names the address actually tried and the time measured from this attempt.
        NetworkBase.getInstance().asyncGet(host, map, new ICallback() {
            @Override
            public void onFailure(int code, String msg) {
                // 请求失败
                String message = "\u914d\u7f6e\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25, code=" + code + ", message=" + msg;
                Logger.e(TAG + "==> getDnsConfig(), " + message);
                // Every failure goes to handleConfigFailure, which reports it and decides whether
                // to issue another attempt.
                handleConfigFailure(hostIp, startTime, message);
            }

            @Override
            public void onSuccess(int code, String msg, String data) {
                // 请求成功
                Logger.i(TAG + "==> getDnsConfig(), " + "\u914d\u7f6e\u63a5\u53e3\u8bf7\u6c42\u6210\u529f, code=" +
                        code + ", message=" + msg + ", data=" + data);
                handleConfigSuccess(hostIp, startTime, data);
            }
        });
    }

    /**
     * 生成配置接口请求Map数据
     *
     * @return Map<String, String>
     */
    private Map<String, String> generateConfigParams() {
        // dc falls back to an empty string when there is no config or no device code, so the MD5
        // digest is always computed from a non-null value.
        String dc = "";
        if (HttpDnsConfigManager.getInstance().getConfigInfo() != null &&
                HttpDnsConfigManager.getInstance().getConfigInfo().getDeviceCode() != null) {
            dc = HttpDnsConfigManager.getInstance().getConfigInfo().getDeviceCode();
            Logger.i(TAG + "==> generateConfigMap(), \u914d\u7f6e\u4fe1\u606f\u4e2d\u7684DC: " + dc);
        }
        String dcMd5 = SecureUtils.generateMD5(dc);
        // The common parameters are built from the digest. The config-specific fields below are
        // added only when a ConfigInfo exists; otherwise the map holds just the common parameters
        // and "os".
        Map<String, String> map = NetworkBase.getInstance().generateCommonParams(dcMd5);
        map.put("os", "android");
        ConfigInfo info = HttpDnsConfigManager.getInstance().getConfigInfo();
        if (info != null) {
            map.put("pid", info.getPid());
            map.put("fx_game_id", info.getFxGameId());
            map.put("game_id", info.getGameId());
            map.put("sub_game_id", info.getSubGameId());
            map.put("sdk_version", info.getSdkVersion());
            map.put("pversion", info.getPackageVersion());
            map.put("dc", dcMd5);
        }
        return map;
    }

    /**
     * 配置请求成功处理
     *
     * @param hostIp    请求时的域名或IP地址表示
     * @param startTime 请求开始的时间
     * @param data      JSON字符串
     */
    private void handleConfigSuccess(String hostIp, long startTime, String data) {
        // Empty or unparsable data ends the flow silently: nothing is cached or reported,
        // requestConfigCount is not reset, and no retry is made, even though the transport
        // succeeded.
        if (TextUtils.isEmpty(data)) {
            Logger.e(TAG + "==> handleConfigSuccess(), " + "data\u6570\u636e\u4e3a\u7a7a\uff01");
            // 服务器返回空数据
            return;
        }
        // 解析JSON数据
        DnsConfigInfo info = DnsConfigInfo.stringToObject(data);
        // Parsing runs before saving, so only data that parses into a DnsConfigInfo is cached, and
        // the raw string is what gets stored.
        if (info == null) {
            Logger.e(TAG + "==> handleConfigSuccess(), " + "data\u6570\u636e\u89e3\u6790\u7ed3\u679c\u4e3a\u7a7a\uff01");
            // 解析错误处理
            return;
        }
        // 缓存配置数据
        HttpDnsCacheManager.getInstance().saveServerConfig(data);
        // 质量上报
        QualityReportManager.getInstance().reportConfigSuccess(startTime, requestConfigCount, hostIp, info);
        // 清空次数标识
        requestConfigCount = IP_REQUEST_COUNT_START;
        // 批量主动解析全部域名的IP数据
        if (info.isHttpDns()) {
            // The batch lookup starts only when the parsed config enables HTTP DNS, and it runs
            // after the config has been cached and the counter reset.
            obtainBatchHostIp();
        }
    }

    /**
     * 配置请求失败处理
     *
     * @param hostIp    请求时的域名或IP地址表示
     * @param startTime 请求开始的时间
     * @param message   请求失败的错误信息
     */
    private void handleConfigFailure(String hostIp, long startTime, String message) {
        // 质量上报
        QualityReportManager.getInstance().reportConfigFailure(startTime, requestConfigCount, hostIp, message);
        // The count is reported before it is compared. Trace from 1: the first IP attempt fails, 1
        // < 2 so IP is retried and the count becomes 2. That attempt fails, 2 == 2 so the host
        // name is tried and the count becomes 3. If that fails too, neither branch matches, so
        // there is no further request and the count becomes 4. That makes at most three attempts
        // per obtainDnsConfig call.
        if (requestConfigCount < IP_REQUEST_COUNT_MAX) {
            // IP地址请求
            getDnsConfig(false);
        } else if (requestConfigCount == IP_REQUEST_COUNT_MAX) {
            // 域名请求
            getDnsConfig(true);
        }
        // 计数累加
        requestConfigCount++;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 获取服务器批量获取配置域名IP对应值，支持IP和域名切换：
     * 优先使用IP进行请求，再次失败后使用域名进行请求
     */
    public void obtainBatchHostIp() {
        // Resets the counter even if an earlier batch chain is still retrying, so a new call
        // always starts with an IP attempt counted as 1.
        requestBatchCount = IP_REQUEST_COUNT_START;
        getBatchHostIp(false);
    }

    /**
     * 获取服务器配置，批量获取域名的IP数据，支持IP和域名切换
     *
     * @param isUseHostRequest boolean true-域名请求方式，false-IP请求方式
     */
    private void getBatchHostIp(boolean isUseHostRequest) {
        // 生成请求的Map
        Map<String, String> map = generateBatchParams();
        // 请求地址的host或IP表示
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(isUseHostRequest, dnsServerIps);
        // 生成请求的url
        String host = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record/batch");
        // 接口开始请求的时间
        long startTime = System.currentTimeMillis();
        // 异步请求
        Logger.i(TAG + "==> getBatchHostIp(), \u51c6\u5907\u8bf7\u6c42\u6279\u91cf\u89e3\u6790\u57df\u540d\u63a5\u53e3, \u4f7f\u7528\u57df\u540d\u8bf7\u6c42? " +
                isUseHostRequest + ", hostIp: " + hostIp);
        NetworkBase.getInstance().asyncGet(host, map, new ICallback() {
            @Override
            public void onFailure(int code, String msg) {
                // 请求失败
                String message = "\u6279\u91cf\u83b7\u53d6\u57df\u540d\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25, code=" + code
                        + ", message=" + msg;
                Logger.e(TAG + "==> getBatchHostIp(), " + message);
                handleBatchFailure(hostIp, startTime, message);
            }

            @Override
            public void onSuccess(int code, String msg, String data) {
                // 请求成功
                Logger.i(TAG + "==> getBatchHostIp(), " + "\u6279\u91cf\u83b7\u53d6\u57df\u540d\u63a5\u53e3\u8bf7\u6c42\u6210\u529f, code=" +
                        code + ", message=" + msg + ", data=" + data);
                handleBatchSuccess(hostIp, startTime, data);
            }
        });
    }

    /**
     * 批量解析域名请求成功
     *
     * @param hostIp    域名或IP地址
     * @param startTime 请求开始的时间
     * @param data      JSON字符串
     */
    private void handleBatchSuccess(String hostIp, long startTime, String data) {
        // With empty data there is no cache write and no report, and requestBatchCount keeps its
        // value.
        if (TextUtils.isEmpty(data)) {
            Logger.e(TAG + "==> handleBatchSuccess(), " + "data\u6570\u636e\u4e3a\u7a7a\uff01");
            // data数据为空
            return;
        }
        try {
            // Saving and reporting both sit inside the try, so a JSON parse error skips the cache
            // write, the success report and the counter reset.
            JSONObject jsonObject = new JSONObject(data);
            // 保存HOST和对应的IP数据
            HttpDnsCacheManager.getInstance().saveBatchHostIp(jsonObject);
            // 质量上报
            QualityReportManager.getInstance().reportDomainResolution(
                    "20803", startTime,
                    requestBatchCount, "http",
                    hostIp, "");
            // 清空次数标识
            requestBatchCount = IP_REQUEST_COUNT_START;
        } catch (Exception e) {
            // A parse failure is only logged. It is neither reported as a failure nor retried.
            Logger.e(TAG + "==> handleBatchSuccess(), " + "data\u6570\u636e\u89e3\u6790\u5f02\u5e38: " + e.getMessage());
            // 解析异常处理
        }
    }

    /**
     * 批量解析域名请求失败
     *
     * @param hostIp    请求时的域名或IP地址表示
     * @param startTime 请求开始的时间
     * @param message   请求失败的错误信息
     */
    private void handleBatchFailure(String hostIp, long startTime, String message) {
        Logger.w(TAG + "==> handleBatchFailure(), " + "\u6279\u91cf\u89e3\u6790\u57df\u540d\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25, \u8bf7\u6c42\u6b21\u6570: " +
                requestBatchCount + ", hostIp: " + hostIp);
        // 质量上报
        QualityReportManager.getInstance().reportDomainResolution(
                "20804", startTime,
                requestBatchCount, "http",
                hostIp, message);
        // Follows the same sequence as the config flow: an attempt counted 1 retries by IP, one
        // counted 2 retries by host name, and one counted 3 stops, so there are at most three
        // requests.
        if (requestBatchCount < IP_REQUEST_COUNT_MAX) {
            // IP地址请求
            getBatchHostIp(false);
        } else if (requestBatchCount == IP_REQUEST_COUNT_MAX) {
            // 域名请求
            getBatchHostIp(true);
        }
        // 计数累加
        requestBatchCount++;
    }

    /**
     * 生成批量解析域名的参数
     *
     * @return Map<String, String>
     */
    private Map<String, String> generateBatchParams() {
        // The escape host list string is used twice: to build the common parameters and as the "d"
        // query value.
        String d = HttpDnsCacheManager.getInstance().getEscapeHostListString();
        Logger.i(TAG + "==> generateBatchParams, \u7f13\u5b58\u7684\u9003\u751f\u57df\u540d\u5217\u8868: " + d);
        Map<String, String> map = NetworkBase.getInstance().generateCommonParams(d);
        map.put("type", "ADDRS");
        map.put("d", d);
        return map;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * 获取单域名IP数据
     *
     * @param host 域名
     */
    public void obtainSingleHostIp(String host) {
        // 该域名正在请求中时，不重复发起请求
        if (requestSingleCountMap.containsKey(host)) {
            // The map key doubles as an in-flight guard, so a second call for the same host is
            // dropped until the chain ends by success or by exhausting retries. ConcurrentHashMap
            // rejects null keys, so a null host throws NullPointerException at containsKey.
            Logger.w(TAG + "==> obtainSingleHostIp(), \u6b63\u5728\u8bf7\u6c42\u57df\u540d " + host + " \u7684\u5355\u57df\u540d\u89e3\u6790\u63a5\u53e3\uff0c\u4e0d\u91cd\u590d\u53d1\u8d77\u8bf7\u6c42");
            return;
        }
        // 设置第一次请求次数
        requestSingleCountMap.put(host, IP_REQUEST_COUNT_START);
        // The count is stored before the request is sent, so the guard holds from the first
        // attempt onward.
        getSingleHostIp(host, false);
    }

    /**
     * 获取服务器配置，单域名获取IP，支持域名和IP切换
     *
     * @param host             域名
     * @param isUseHostRequest boolean true-域名请求方式，false-IP请求方式
     */
    private void getSingleHostIp(String host, boolean isUseHostRequest) {
        // 生成请求的Map
        Map<String, String> map = generateSingleParams(host);
        // Shares the dnsServerIps list with the other flows. isUseHostRequest picks between the
        // server IP list and the service host name.
        String hostIp = NetworkBase.getInstance().getRequestHostOrIp(isUseHostRequest, dnsServerIps);
        // 生成请求的url
        String url = NetworkBase.getInstance().generateUrl(hostIp, "api/v1/record");
        // 接口开始请求的时间
        long startTime = System.currentTimeMillis();
        // 异步请求
        Logger.i(TAG + "==> getSingleHostIp(), \u51c6\u5907\u8bf7\u6c42\u5355\u57df\u540d\u89e3\u6790\u63a5\u53e3, \u57df\u540d: "
                + host + ", \u4f7f\u7528\u57df\u540d\u8bf7\u6c42? " + isUseHostRequest + ", hostIp: " + hostIp);
        NetworkBase.getInstance().asyncGet(url, map, new ICallback() {
            @Override
            public void onFailure(int code, String msg) {
                // 请求失败
                String message = "\u5355\u57df\u540d\u89e3\u6790\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25, code=" + code
                        + ", message=" + msg;
                Logger.e(TAG + "==> getSignalHostIp(), " + message);
                handleSingleFailure(host, hostIp, startTime, message);
            }

            @Override
            public void onSuccess(int code, String msg, String data) {
                // 请求成功
                Logger.i(TAG + "==> getSignalHostIp(), " + "\u83b7\u53d6\u5355\u57df\u540d\u63a5\u53e3\u8bf7\u6c42\u6210\u529f, code=" +
                        code + ", message=" + msg + ", data=" + data);
                handleSingleSuccess(host, hostIp, startTime, data);
            }
        });
    }

    /**
     * 单域名解析成功
     *
     * @param host      域名
     * @param hostIp    请求URL使用的域名或IP地址
     * @param startTime 请求开始的时间
     * @param data      JSON字符串
     */
    private void handleSingleSuccess(String host, String hostIp, long startTime, String data) {
        // 获取请求次数
        int count = IP_REQUEST_COUNT_START;
        // Falls back to 1 if the entry is already gone, so the report always carries a positive
        // count.
        if (requestSingleCountMap.get(host) != null) {
            count = requestSingleCountMap.get(host);
        }
        // 删除当前域名的请求标识
        requestSingleCountMap.remove(host);
        // Removing the key first reopens the host for new lookups. The success report is then sent
        // before the body is checked, so an empty or unparsable body still counts as success but
        // caches nothing.
        Logger.i(TAG + "==> handleSingleSuccess(), " + "\u5355\u57df\u540d\u89e3\u6790\u63a5\u53e3\u8bf7\u6c42\u6210\u529f, \u57df\u540d: "
                + host + ", \u8bf7\u6c42\u6b21\u6570: " + count + ", hostIp: " + hostIp);
        // 质量上报
        QualityReportManager.getInstance().reportDomainResolution(
                "20801", startTime, count,
                "http", hostIp, "");
        // 数据处理
        if (TextUtils.isEmpty(data)) {
            // 数据为空
            Logger.e(TAG + "==> handleSingleSuccess(), " + "data\u6570\u636e\u4e3a\u7a7a\uff01");
            return;
        }
        // 解析JSON数据
        HostIpInfo info = HostIpInfo.stringToObject(data);
        // A null parse result is dropped without retry, and the in-flight marker has already been
        // cleared.
        if (info == null) {
            Logger.e(TAG + "==> handleSingleSuccess(), " + "data\u6570\u636e\u89e3\u6790\u7ed3\u679c\u4e3a\u7a7a\uff01");
            // setTime stamps the response with the current time, and the entry is saved under the
            // host named in the response, not necessarily the requested host argument.
            return;
        }
        // 设置缓存时间坐标
        info.setTime(System.currentTimeMillis());
        // 保存域名和对应IP的数据
        HttpDnsCacheManager.getInstance().saveHostIpInfo(info.getHost(), info);
    }

    /**
     * 单域名解析请求失败
     *
     * @param host      域名
     * @param hostIp    请求时的域名或IP地址表示
     * @param startTime 请求开始的时间
     * @param message   请求失败的错误信息
     */
    private void handleSingleFailure(String host, String hostIp, long startTime, String message) {
        // 当前请求次数
        int count = IP_REQUEST_COUNT_START;
        // The count is read and then stored as count + 1 before the retry, so the next callback
        // sees the advanced value. Example: count 1 leads to an IP retry with 2 stored; count 2
        // leads to a host-name retry with 3 stored; count 3 stops.
        if (requestSingleCountMap.get(host) != null) {
            count = requestSingleCountMap.get(host);
        }
        // 请求次数累加
        requestSingleCountMap.put(host, count + 1);
        Logger.w(TAG + "==> handleSingleFailure(), " + "\u5355\u57df\u540d\u89e3\u6790\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25, \u57df\u540d: "
                + host + ", \u8bf7\u6c42\u6b21\u6570: " + count + ", hostIp: " + hostIp);
        // 质量上报
        QualityReportManager.getInstance().reportDomainResolution(
                "20802", startTime, count,
                "http", hostIp, message);
        // 重试请求
        if (count < IP_REQUEST_COUNT_MAX) {
            // IP地址请求
            getSingleHostIp(host, false);
        } else if (count == IP_REQUEST_COUNT_MAX) {
            // 域名请求
            getSingleHostIp(host, true);
        } else {
            // Once retries are exhausted, removing the key lets a later obtainSingleHostIp call
            // start a fresh chain at count 1.
            requestSingleCountMap.remove(host);
        }
    }

    /**
     * 生成单域名接口请求参数
     *
     * @param host 域名
     * @return Map<String, String>
     */
    private Map<String, String> generateSingleParams(String host) {
        // The requested host is used both to build the common parameters and as the "d" value,
        // which mirrors the batch parameters but with a single name.
        Map<String, String> map = NetworkBase.getInstance().generateCommonParams(host);
        map.put("type", "ADDRS");
        map.put("d", host);
        return map;
    }

    //----------------------------------------------------------------------------------------------
}
