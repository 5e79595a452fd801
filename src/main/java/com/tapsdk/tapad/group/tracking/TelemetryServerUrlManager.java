/*
 * Persists telemetry settings in a named SafeSP store behind a lazily created singleton: a set of
 * report server URLs, a session id, an on/off flag, a count and a list of event strings. Each
 * cache method writes or removes one key, and each getter reads it back with a fixed default,
 * returning that default when the read throws. getAvailableServerUrl combines a network check with
 * the cached URLs and falls back to EventEndpoints.eventReportPath. Because URLs and events are
 * stored as string sets, duplicates collapse and the order read back is the set's iteration order.
 */
package com.tapsdk.tapad.group.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.group.storage.SafeSP;
import com.tapsdk.tapad.group.utils.NetworkUtils;
import com.tapsdk.tapad.HttpConnections;
import com.tapsdk.tapad.EventEndpoints;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理server URL的获取、缓存和连接性检测
 * 专门为遥测功能设计，支持URL的持久化存储
 */
public class TelemetryServerUrlManager {
    private static final String TAG = "TelemetryServerUrlManager";
    /**
     * Every key below lives in this one store, so changing the name makes values cached under the
     * old name unreadable.
     */
    private static final String SP_NAME = "dirichlet_telemetry_server_urls";
    private static final String KEY_SERVER_URLS = "server_urls";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SDK_STATUS_OPEN = "sdk_status_open";
    private static final String KEY_COUNTLY_COUNT = "countly_count";
    private static final String KEY_COUNTLY_EVENTS = "countly_events";
    // 连接测试超时时间：5秒
    private static final int CONNECT_TIMEOUT = 5000;
    // 读取超时时间：3秒
    private static final int READ_TIMEOUT = 3000;
    private final Context context;
    private final SafeSP safeSP;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile TelemetryServerUrlManager instance;

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity that
     * the first caller may pass.
     */
    private TelemetryServerUrlManager(Context context) {
        this.context = context.getApplicationContext();
        this.safeSP = SafeSP.getSP(SP_NAME);
    }

    /**
     * Returns element 0 as-is without probing it; an empty list yields the empty string, which
     * getAvailableServerUrl treats as having no cached URL.
     */
    private String findFirstAvailableUrl(List<String> serverUrls) {
        if (serverUrls.isEmpty()) {
            return "";
        }
        return serverUrls.get(0);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static TelemetryServerUrlManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TelemetryServerUrlManager.class) {
                if (instance == null) {
                    instance = new TelemetryServerUrlManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sends a HEAD request with a 5 s connect and 3 s read limit and follows redirects; 200 to 399
     * counts as reachable (301 gives true, 404 false), any exception gives false, and finally
     * disconnects on every path.
     */
    private boolean isUrlConnectable(String url) {
        HttpURLConnection connection = null;
        try {
            URL testUrl = new URL(url);
            connection = HttpConnections.open(testUrl);
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            int responseCode = connection.getResponseCode();
            return responseCode >= 200 && responseCode < 400;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public void cacheCountlyCount(int count) {
        if (safeSP == null) return;
        try {
            safeSP.putInt(KEY_COUNTLY_COUNT, count);
        } catch (Exception e) {
        }
    }

    public void cacheCountlyEvents(List<String> events) {
        if (safeSP == null) return;
        if (events == null || events.isEmpty()) {
            safeSP.remove(KEY_COUNTLY_EVENTS);
            return;
        }
        try {
            Set<String> stringSet = new HashSet<>();
            for (String event : events) {
                // String.valueOf turns a null element into the text "null" instead of throwing,
                // and equal events collapse into one set entry.
                stringSet.add(String.valueOf(event));
            }
            safeSP.putStringSet(KEY_COUNTLY_EVENTS, stringSet);
        } catch (Exception e) {
        }
    }

    public void cacheSdkStatusOpen(boolean sdkStatusOpen) {
        if (safeSP == null) return;
        try {
            safeSP.putBoolean(KEY_SDK_STATUS_OPEN, sdkStatusOpen);
        } catch (Exception e) {
        }
    }

    public void cacheServerUrls(List<String> urls) {
        if (safeSP == null) {
            return;
        }
        if (urls == null || urls.isEmpty()) {
            // 如果URL列表为空，删除缓存
            safeSP.remove(KEY_SERVER_URLS);
            return;
        }
        try {
            // 过滤有效的URL
            Set<String> set = new HashSet<>();
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && isValidUrl(url)) {
                    set.add(url);
                }
            }
            if (!set.isEmpty()) {
                safeSP.putStringSet(KEY_SERVER_URLS, set);
            }
        } catch (Exception e) {
        }
    }

    public void cacheSessionId(String sessionId) {
        if (safeSP == null) {
            return;
        }
        try {
            safeSP.putString(KEY_SESSION_ID, sessionId);
        } catch (Exception e) {
        }
    }

    /**
     * Without network it returns the fallback path without reading the cache; otherwise it returns
     * the first cached URL and falls back only when the cache is empty.
     */
    public String getAvailableServerUrl() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return EventEndpoints.eventReportPath;
        }
        List<String> cachedUrls = getCachedServerUrls();
        String availableUrl = findFirstAvailableUrl(cachedUrls);
        if (!TextUtils.isEmpty(availableUrl)) {
            return availableUrl;
        }
        return EventEndpoints.eventReportPath;
    }

    public int getCachedCountlyCount() {
        if (safeSP == null) {
            return 1;
        }
        try {
            return safeSP.getInt(KEY_COUNTLY_COUNT, 1);
        } catch (Exception e) {
            return 1;
        }
    }

    public List<String> getCachedCountlyEvents() {
        if (safeSP == null) {
            return new ArrayList<>();
        }
        try {
            Set<String> stringSet = safeSP.getStringSet(KEY_COUNTLY_EVENTS, new HashSet<>());
            return new ArrayList<>(stringSet);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Reports true when the flag is unset or unreadable, so the status stays on until false has
     * been cached.
     */
    public boolean getCachedSdkStatusOpen() {
        if (safeSP == null) {
            return true;
        }
        try {
            return safeSP.getBoolean(KEY_SDK_STATUS_OPEN, true);
        } catch (Exception e) {
            return true;
        }
    }

    public List<String> getCachedServerUrls() {
        if (safeSP == null) {
            return new ArrayList<>();
        }
        try {
            // Copies the stored set into a list in the set's iteration order, not the order given
            // to cacheServerUrls, so the URL treated as first may differ from the first one
            // cached.
            Set<String> stringSet = safeSP.getStringSet(KEY_SERVER_URLS, new HashSet<>());
            return new ArrayList<>(stringSet);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public String getCachedSessionId() {
        if (safeSP == null) return "";
        try {
            return safeSP.getString(KEY_SESSION_ID, "");
        } catch (Exception e) {
            return "";
        }
    }
}
