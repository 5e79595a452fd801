/*
 * Turns HttpDns quality events into string maps and forwards them to one registered
 * IReportListener. Parent id 207 covers config fetches, 208 domain resolution and 209 escape
 * requests. Each map has cost, the milliseconds from the caller's start time to the report call,
 * and count. With no listener set, report drops the event silently.
 */
package com.galrotor.component.sqhttpdns.manager;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.listener.IReportListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: HttpDns质量上报 管理类
 */
public class QualityReportManager {

    /**************************    日志TAG    **************************/
    private static final String TAG = QualityReportManager.class.getSimpleName();


    /**************************    单例对象    **************************/
    private volatile static QualityReportManager instance = null;

    /**************************    上报监听器    **************************/
    private IReportListener reportListener;


    /**
     * 功能描述: 单例构造方法
     */
    private QualityReportManager() {
    }

    /**
     * 功能描述: 获取单例对象
     *
     * @return
     */
    public static QualityReportManager getInstance() {
        // Double-checked locking on the volatile instance field.
        if (instance == null) {
            synchronized (QualityReportManager.class) {
                if (instance == null) {
                    instance = new QualityReportManager();
                }
            }
        }
        return instance;

    }

    /**
     * 功能描述: HttpDns配置信息获取失败
     *
     * @param start
     * @param count
     * @param host
     * @param message
     */
    public void reportConfigFailure(long start, int count, String host, String message) {
        // start must be a System.currentTimeMillis value taken when the request began; cost is
        // measured at the moment of reporting.
        long cost = System.currentTimeMillis() - start;
        Map<String, String> map = new HashMap<>();
        map.put("cost", cost + "");
        map.put("count", count + "");
        map.put("host", host);
        // The message key is always put here, even when it is null or empty, unlike the 208 and
        // 209 reports.
        map.put("message", message);
        report("207", "20703", map);
    }

    /**
     * 功能描述: HttpDns配置信息刷新成功
     *
     * @param start
     * @param count
     * @param host
     * @param dnsConfigInfo
     */
    public void reportConfigSuccess(long start, int count, String host, DnsConfigInfo dnsConfigInfo) {
        long cost = System.currentTimeMillis() - start;
        //上报事件
        String eventId = "";
        //上报信息
        String message = "";

        Map<String, String> map = new HashMap<>();
        map.put("cost", cost + "");
        map.put("count", count + "");
        map.put("host", host);

        // Event choice: null config gives 20702 with a message, switch on gives 20701, switch off
        // gives 20702 without a message.
        if (dnsConfigInfo == null) {
            eventId = "20702";
            message = "接口返回的配置信息为空";
            map.put("message", message);
        } else {
            if (dnsConfigInfo.isHttpDns()) {//HttpDns开关开启
                eventId = "20701";
                // The webView and ipv6 flags are sent only when HttpDns is on.
                map.put("webView", dnsConfigInfo.isWebView() + "");
                map.put("ipv6", dnsConfigInfo.isIpV6Enable() + "");
            } else {//HttpDns开关关闭
                eventId = "20702";
            }
        }
        report("207", eventId, map);
    }


    /**
     * 功能描述: 域名解析结果
     * <p>
     * “208”域名解析结果：cost请求耗时，count次数，scheme，host
     *
     * @param eventId
     * @param start
     * @param count
     * @param scheme
     * @param host
     * @param message
     */
    public void reportDomainResolution(String eventId, long start, int count, String scheme, String host, String message) {

        long cost = System.currentTimeMillis() - start;
        Map<String, String> map = new HashMap<>();
        map.put("cost", cost + "");
        map.put("count", count + "");
        map.put("scheme", scheme);
        map.put("host", host);
        // The message key is left out when the message is null or empty.
        if (!TextUtils.isEmpty(message)) {
            map.put("message", message);
        }
        report("208", eventId, map);
    }

    /**
     * 功能描述: 逃生请求上报
     * “209”逃生请求结果：cost请求耗时，count次数，url，ip
     *
     * @param eventId
     * @param start
     * @param count
     * @param url
     * @param ip
     * @param message
     */
    public void reportEscapeRequest(String eventId, long start, int count, String url, String ip, String message) {
        long cost = System.currentTimeMillis() - start;
        Map<String, String> map = new HashMap<>();
        map.put("cost", cost + "");
        map.put("count", count + "");
        map.put("url", url);
        map.put("ip", ip);
        if (!TextUtils.isEmpty(message)) {
            map.put("message", message);
        }
        report("209", eventId, map);

    }


    /**
     * 功能描述: 设置上报监听器
     *
     * @param reportListener
     */
    public void setReportListener(IReportListener reportListener) {
        // Replaces any earlier listener; passing null turns reporting off.
        this.reportListener = reportListener;
    }


    /**
     * 功能描述: 具体上报方法
     *
     * @param parentId
     * @param eventId
     * @param eventMap
     */
    private void report(String parentId, String eventId, Map<String, String> eventMap) {
        // The listener runs synchronously on the caller's thread and receives the same map object
        // that was built here.
        if (reportListener != null) {
            reportListener.onReport(parentId, eventId, eventMap);
        }
    }

}
