/*
 * Carries the HTTP DNS switches (global, WebView, IPv6), a request timeout and a list of service
 * IPs, and converts them to and from a JSON string for storage. objectToString writes each key in
 * its own try block, so one failing put is logged and the other keys are still written.
 * stringToObject reads the same key constants back with optXxx defaults, so missing keys fall back
 * to false and a 5000 timeout. A null bean and an empty string map onto each other across the two
 * methods.
 */
package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DNS配置信息的Bean类
 */
public class DnsConfigInfo {

    private static final String TAG = DnsConfigInfo.class.getSimpleName();
    /**
     * Dns的key
     */
    private static final String KEY_HTTP_DNS = "http_dns";
    /**
     * webView的key
     */
    private static final String KEY_WEB_VIEW = "webview";
    /**
     * v6的key
     */
    private static final String KEY_IPV6_ENABLE = "ipv6_enable";
    /**
     * 超时时间
     */
    private static final String KEY_TIMEOUT = "timeout";
    /**
     * IP的key
     */
    private static final String KEY_SERVER_IPS = "service_ips";

    /**
     * 当前SDK是否启用HttpDNS服务
     */
    private boolean httpDns = false;

    /**
     * webView是否启用HttpDNS服务
     */
    private boolean webView = false;

    /**
     * 是否启用IPv6
     */
    private boolean ipV6Enable = false;

    /**
     * 控制HTTPDNS服务请求超时时间
     */
    private long timeout = 0;

    /**
     * HttpDNS服务ip地址列表
     */
    private String[] serviceIps = null;

    public boolean isHttpDns() {
        return httpDns;
    }

    public void setHttpDns(boolean httpDns) {
        this.httpDns = httpDns;
    }

    public boolean isWebView() {
        return webView;
    }

    public void setWebView(boolean webView) {
        this.webView = webView;
    }

    public boolean isIpV6Enable() {
        return ipV6Enable;
    }

    public void setIpV6Enable(boolean ipV6Enable) {
        this.ipV6Enable = ipV6Enable;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String[] getServiceIps() {
        return serviceIps;
    }

    public void setServiceIps(String[] serviceIps) {
        this.serviceIps = serviceIps;
    }

    /**
     * Bean类，转成字符串。
     *
     * @param dnsConfigInfo {@link DnsConfigInfo}
     * @return 字符串，便于存储。
     */
    public static String objectToString(DnsConfigInfo dnsConfigInfo) {
        // A null bean becomes an empty string, which stringToObject maps back to null, so null
        // survives a round trip.
        if (dnsConfigInfo == null) {
            return "";
        }
        // Each put below has its own try/catch, so a failure on one key leaves that key out while
        // the rest are still written.
        JSONObject jsonObject = new JSONObject();
        //Dns是否开启
        try {
            jsonObject.put(KEY_HTTP_DNS, dnsConfigInfo.isHttpDns());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS全局开关设置异常：" + e);
        }

        //webView是否开启
        try {
            jsonObject.put(KEY_WEB_VIEW, dnsConfigInfo.isWebView());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS WebView开关设置异常：" + e);
        }

        //IPV6是否开启
        try {
            jsonObject.put(KEY_IPV6_ENABLE, dnsConfigInfo.isIpV6Enable());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS ipV6开关设置异常：" + e);
        }

        //超时时间
        try {
            jsonObject.put(KEY_TIMEOUT, dnsConfigInfo.getTimeout());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), DNS timeout设置异常：" + e);
        }

        //Ip
        try {
            // A null array and an empty array both end up as [] under service_ips. stringToObject
            // turns [] into a zero-length array, not null, so a null serviceIps does not survive
            // the round trip.
            JSONArray serviceIpsJsonArray = new JSONArray();
            String[] serviceIps = dnsConfigInfo.getServiceIps();
            if (serviceIps != null) {
                for (String serviceIp : serviceIps) {
                    serviceIpsJsonArray.put(serviceIp);
                }
            }
            //将数组对象，放入JSONObject中
            jsonObject.put(KEY_SERVER_IPS, serviceIpsJsonArray);
        } catch (Exception e) {
            Logger.e(TAG + "==> jsonToString(), DNS IP设置异常：" + e);
            e.printStackTrace();
        }
        // With nothing set, the result has the shape
        // {"http_dns":false,"webview":false,"ipv6_enable":false,"timeout":0,"service_ips":[]}.
        return jsonObject.toString();
    }


    /**
     * 字符串转成Bean类。
     *
     * @param dnsConfigInfoString 字符串。
     * @return {@link DnsConfigInfo} 转换后的Bean类，便于派发使用。 null 表示转换失败。
     */
    public static DnsConfigInfo stringToObject(String dnsConfigInfoString) {
        // Null or empty input returns null rather than a default bean, so callers must null-check
        // the result.
        if (TextUtils.isEmpty(dnsConfigInfoString)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            // Malformed JSON is logged and also yields null. Apart from empty input, this is the
            // only case that returns null.
            jsonObject = new JSONObject(dnsConfigInfoString);
        } catch (JSONException e) {
            Logger.e(TAG + "==> stringToJson(), DNS配置信息解析异常：" + e);
            e.printStackTrace();
            return null;
        }

        DnsConfigInfo dnsConfigInfo = new DnsConfigInfo();
        // Absent keys read as false, so a partial or older string turns those features off instead
        // of failing.
        dnsConfigInfo.setHttpDns(jsonObject.optBoolean(KEY_HTTP_DNS, false));

        dnsConfigInfo.setWebView(jsonObject.optBoolean(KEY_WEB_VIEW, false));

        dnsConfigInfo.setIpV6Enable(jsonObject.optBoolean(KEY_IPV6_ENABLE, false));

        // A missing timeout becomes 5000, unlike the 0 a fresh DnsConfigInfo starts with, so a
        // parsed config without the key differs from a new bean.
        dnsConfigInfo.setTimeout(jsonObject.optLong(KEY_TIMEOUT, 5000));


        try {
            // If service_ips is absent or not an array, serviceIps stays null. If reading an
            // element throws, the array is never assigned, but the bean is still returned with the
            // flags and timeout read above.
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_SERVER_IPS);
            if (jsonArray != null) {
                String[] serviceIps = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String serviceIp = jsonArray.getString(i);
                    serviceIps[i] = serviceIp;
                }
                dnsConfigInfo.setServiceIps(serviceIps);
            }
        } catch (Exception e) {
            Logger.e(TAG + "==> stringToJson(), DNS IP解析异常：" + e);
            e.printStackTrace();
        }

        return dnsConfigInfo;
    }


    @Override
    public String toString() {
        // Arrays.toString prints a null serviceIps as null and otherwise lists the entries in
        // brackets.
        return "DnsConfigInfo{" +
                "httpDns=" + httpDns +
                ", webView=" + webView +
                ", ipV6Enable=" + ipV6Enable +
                ", timeout=" + timeout +
                ", serviceIps=" + Arrays.toString(serviceIps) +
                '}';
    }
}
