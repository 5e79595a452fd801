/*
 * Holds one host's IPv4 and IPv6 address lists with per-address weights, a TTL in seconds and a
 * millisecond timestamp, and converts this to and from JSON for caching. objectToString stamps the
 * current time under the time key instead of the bean's own time field. A bean read back with
 * stringToObject therefore carries the moment it was serialized. isOverTime compares now against
 * that time plus 75% of the TTL to decide whether the cached entry counts as expired. Addresses
 * are written as objects with ip and w keys, and the reader expects exactly those keys.
 */
package com.galrotor.component.sqhttpdns.data;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名和IP的主机的Bean类
 */
public class HostIpInfo {

    /**
     * 域名host
     */
    private static final String KEY_HOST = "host";
    /**
     * ipv4
     */
    private static final String KEY_IPS = "ips";
    /**
     * ipv6
     */
    private static final String KEY_IPV6S = "ipv6s";
    /**
     * 缓存有效时长
     */
    private static final String KEY_TTL = "ttl";

    /**
     * 记录时的时间戳
     */
    private static final String KEY_TIME = "time";

    /**
     * 日志打印使用
     */
    private static final String TAG = HostIpInfo.class.getSimpleName();

    /**
     * 域名host
     */
    private String host = "";
    /**
     * ipv4
     */
    private List<IPInfo> ips = new ArrayList<>();

    /**
     * ipv6
     */
    private List<IPInfo> ipv6s = new ArrayList<>();

    /**
     * 缓存有效时长，单位秒
     */
    private long ttl = 0;

    /**
     * 记录时的时间戳，单位毫秒
     */
    private long time = 0;

    /**
     * 缓存过期的比率
     */
    private static final double TTL_EXPIRE_RATIO = 0.75d;

    /**
     * Starts with an empty host, empty lists and zero ttl and time. With time 0 the expiry lands
     * near the epoch, so isOverTime returns true unless ttl is extremely large.
     */
    public HostIpInfo() {
    }

    /**
     * The lists are stored by reference without copying, so later changes the caller makes to them
     * show through getIps and getIpv6s.
     */
    public HostIpInfo(String host, ArrayList<IPInfo> ips, ArrayList<IPInfo> ipv6s, long ttl, long time) {
        this.host = host;
        this.ips = ips;
        this.ipv6s = ipv6s;
        this.ttl = ttl;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<IPInfo> getIps() {
        return ips;
    }

    public void setIps(List<IPInfo> ips) {
        this.ips = ips;
    }

    public List<IPInfo> getIpv6s() {
        return ipv6s;
    }

    public void setIpv6s(ArrayList<IPInfo> ipv6s) {
        this.ipv6s = ipv6s;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }


    public boolean isOverTime() {
        boolean isOverTime;
        long currentTime = System.currentTimeMillis();
        // Expiry comes at 75% of the TTL. For example, with time 1,000,000 ms and ttl 60 s,
        // expireTime = 1,000,000 + 60,000 * 0.75 = 1,045,000, so the entry is over time 45 s after
        // storing. The cast to long drops any fraction.
        long expireTime = (long) (time + (ttl * 1000L) * TTL_EXPIRE_RATIO);
        // The boundary is inclusive, so at exactly expireTime the entry already counts as over
        // time.
        isOverTime = currentTime >= expireTime;

        Logger.i(TAG + "==> isOverTime(), host: " + host + ", ttl: " + ttl +
                ", time: " + time + ", time对应的时间: " + TimeUtils.timeStampToDate(time) +
                ", 有效期: " + TimeUtils.timeStampToDate(expireTime) +
                ", 当前时间: " + TimeUtils.timeStampToDate(currentTime) + ", 是否超过有效期?" + isOverTime);
        return isOverTime;

    }

    @Override
    public String toString() {
        return "HostIpInfo{" +
                "host='" + host + '\'' +
                ", ips=" + ips +
                ", ipv6s=" + ipv6s +
                ", ttl=" + ttl +
                ", timeStamp=" + time +
                '}';
    }

    /**
     * Returns null only for empty input or unparseable JSON. Any other problem still yields a bean
     * carrying whatever fields could be read.
     */
    public static HostIpInfo stringToObject(String infoString) {
        if (TextUtils.isEmpty(infoString)) {
            return null;
        }

        JSONObject object;
        try {
            object = new JSONObject(infoString);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), infoString 解析失败：" + e.getMessage());
            return null;
        }

        HostIpInfo hostIpInfo = new HostIpInfo();
        //域名
        String host = object.optString(KEY_HOST, "");
        hostIpInfo.setHost(host);

        //TTL
        long ttl = object.optLong(KEY_TTL, 0);
        // A missing ttl becomes 0, which makes expireTime equal time, so isOverTime is true as
        // soon as now reaches the stored time.
        hostIpInfo.setTtl(ttl);

        //记录时间
        long timeStamp = object.optLong(KEY_TIME, 0);
        hostIpInfo.setTime(timeStamp);

        //Ips出现了异常，继续执行下面的代码。
        try {
            //IP
            ArrayList<IPInfo> list = new ArrayList<>();
            JSONArray ipJsonArray = object.optJSONArray(KEY_IPS);
            if (ipJsonArray != null && ipJsonArray.length() > 0) {
                for (int i = 0; i < ipJsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // next optString call then throws. The catch below keeps parsing going, but
                    // setIps is never reached, so ips stays the empty list from construction and
                    // even entries read before the bad one are dropped.
                    JSONObject jsonObject = ipJsonArray.optJSONObject(i);
                    String ipInfo = jsonObject.optString("ip");
                    // A missing w reads as weight 0, and a missing ip reads as an empty string.
                    int w = jsonObject.optInt("w");
                    IPInfo ipInfoBean = new IPInfo();
                    ipInfoBean.setIp(ipInfo);
                    ipInfoBean.setWeight(w);
                    list.add(ipInfoBean);
                }
            }
            hostIpInfo.setIps(list);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), IP解析失败：" + e.getMessage());
        }

        //        IPV6
        try {
            ArrayList<IPInfo> list = new ArrayList<>();
            // IPv6 entries follow the same rules as the IPv4 loop. A failure here leaves ipv6s
            // empty without affecting the ips already set.
            JSONArray ipv6JsonArray = object.optJSONArray(KEY_IPV6S);
            if (ipv6JsonArray != null && ipv6JsonArray.length() > 0) {
                for (int i = 0; i < ipv6JsonArray.length(); i++) {
                    JSONObject jsonObject = ipv6JsonArray.optJSONObject(i);
                    String ipInfo = jsonObject.optString("ip");
                    int w = jsonObject.optInt("w");
                    IPInfo ipInfoBean = new IPInfo();
                    ipInfoBean.setIp(ipInfo);
                    ipInfoBean.setWeight(w);
                    list.add(ipInfoBean);
                }
            }
            hostIpInfo.setIpv6s(list);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> stringToJson(), IPV6解析失败：" + e.getMessage());
        }
        return hostIpInfo;
    }

    /**
     * Bean类，转成字符串
     *
     * @param hostIpInfo {@link HostIpInfo}
     * @return 字符串，便于存储。
     */
    public static String objectToString(HostIpInfo hostIpInfo) {
        // A null bean becomes an empty string, which stringToObject maps back to null.
        if (hostIpInfo == null) {
            return "";
        }
        JSONObject object = new JSONObject();
        //域名
        try {
            object.put(KEY_HOST, hostIpInfo.getHost());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), 域名设置失败：" + e.getMessage());
        }

        //IP
        try {
            JSONArray jsonArray = new JSONArray();
            List<IPInfo> ips = hostIpInfo.getIps();
            // A null list and an empty list both become an empty array, which stringToObject reads
            // back as an empty list. A null list therefore comes back non-null.
            if (ips != null && !ips.isEmpty()) {
                for (int i = 0; i < ips.size(); i++) {
                    IPInfo ipInfo = ips.get(i);
                    JSONObject jsonObject = new JSONObject();
                    // Each address becomes an object with ip and w keys, the same keys
                    // stringToObject reads.
                    jsonObject.put("ip", ipInfo.getIp());
                    jsonObject.put("w", ipInfo.getWeight());
                    jsonArray.put(jsonObject);
                }
            }
            //将数组对象，放入JSONObject中
            object.put(KEY_IPS, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), IP设置失败：" + e.getMessage());
        }

        //IPV6
        try {
            JSONArray jsonArray = new JSONArray();
            List<IPInfo> ipv6s = hostIpInfo.getIpv6s();
            if (ipv6s != null && !ipv6s.isEmpty()) {
                for (int i = 0; i < ipv6s.size(); i++) {
                    IPInfo ipInfo = ipv6s.get(i);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ip", ipInfo.getIp());
                    jsonObject.put("w", ipInfo.getWeight());
                    jsonArray.put(jsonObject);
                }
            }
            //将数组对象，放入JSONObject中
            object.put(KEY_IPV6S, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), IPV6设置失败：" + e.getMessage());
        }
        //TTL
        try {
            object.put(KEY_TTL, hostIpInfo.getTtl());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), TTL设置失败：" + e.getMessage());
        }
        //记录当前时间time
        try {
            // Writes the serialization moment rather than getTime(), so the bean's own time is
            // discarded. Re-saving a loaded entry therefore restarts its expiry window.
            object.put(KEY_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG + "==> jsonToString(), time设置失败：" + e.getMessage());
        }
        return object.toString();

    }
}
