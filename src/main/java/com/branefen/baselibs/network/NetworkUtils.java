/*
 * Keeps one process-wide pair of OkHttp clients, built lazily from an optional builder and cookie
 * jar, plus static connectivity checks. Call order matters: initCookieJar and initBuilder must run
 * before init or the first getClient/getShortTimeoutClient. Clients are built only once, so later
 * changes to the jar or builder do not reach them unless init runs again. The short-timeout client
 * comes from the normal one via newBuilder. Both therefore share the connection pool, dispatcher,
 * interceptors and cookie jar, and differ only in their timeouts.
 */
package com.branefen.baselibs.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp clients every request of the SDK goes through: a normal one and one with a
 * short timeout, both sharing the cookie jar and the builder handed in (HTTP DNS, retries).
 */
public class NetworkUtils {
    private static final int DEFAULT_TIMEOUT = 30;
    private static final int SHORT_TIMEOUT = 5;

    private static volatile NetworkUtils instance;

    /**
     * Until initCookieJar runs, no cookies are stored or sent.
     */
    private CookieJar cookieJar = CookieJar.NO_COOKIES;
    private OkHttpClient.Builder builder;
    private OkHttpClient client;
    private OkHttpClient shortTimeoutClient;

    private NetworkUtils() {
    }

    public static NetworkUtils getInstance() {
        if (instance == null) {
            synchronized (NetworkUtils.class) {
                if (instance == null) {
                    instance = new NetworkUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the cookies servers set, per host, for the life of the process.
     */
    public void initCookieJar(Application application) {
        // Cookies are held only in memory, keyed by request host, and are lost when the process
        // ends. Both methods are synchronized because OkHttp calls them from several threads.
        cookieJar = new CookieJar() {
            private final Map<String, List<Cookie>> store = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // An old cookie survives unless a new cookie has the same name, domain and path;
                // all new cookies are then appended. Example: stored [a, b], response sets [b',
                // c], result [a, b', c].
                List<Cookie> merged = new ArrayList<>();
                List<Cookie> old = store.get(url.host());
                if (old != null) {
                    for (Cookie o : old) {
                        boolean replaced = false;
                        for (Cookie c : cookies) {
                            if (c.name().equals(o.name()) && c.domain().equals(o.domain())
                                    && c.path().equals(o.path())) {
                                replaced = true;
                                break;
                            }
                        }
                        if (!replaced) {
                            merged.add(o);
                        }
                    }
                }
                merged.addAll(cookies);
                // The key is the exact host. A cookie set while talking to one host is not sent to
                // a sibling host, even if the cookie's domain covers both.
                store.put(url.host(), merged);
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> result = new ArrayList<>();
                List<Cookie> cookies = store.get(url.host());
                if (cookies != null) {
                    for (Cookie c : cookies) {
                        // Expired cookies are filtered out here rather than removed, so they stay
                        // in the store until a response replaces them. matches checks domain, path
                        // and the secure flag against the URL.
                        if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                            result.add(c);
                        }
                    }
                }
                return result;
            }
        };
    }

    public void initBuilder(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    /**
     * synchronized together with the getters, so concurrent first calls build the clients only
     * once. Calling it again rebuilds both clients from the same builder.
     */
    public synchronized void init() {
        OkHttpClient.Builder b = builder == null ? new OkHttpClient.Builder() : builder;
        // The builder is changed in place, so the caller's builder also receives this cookie jar
        // and these timeouts.
        b.cookieJar(cookieJar);
        client = b.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        shortTimeoutClient = client.newBuilder()
                .connectTimeout(SHORT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SHORT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(SHORT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /** The client; a plain one when init() has not run. */
    public synchronized OkHttpClient getClient() {
        // A request made before any setup gets a client from a default builder with no cookies.
        if (client == null) {
            init();
        }
        return client;
    }

    public synchronized OkHttpClient getShortTimeoutClient() {
        if (shortTimeoutClient == null) {
            init();
        }
        return shortTimeoutClient;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo may return null when there is no default network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 1 Wi-Fi, 2 mobile data, 0 none or other.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, VPN and other network types report 0, the same as no connection.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String getNetWorkTypeName(Context context) {
        switch (getNetWorkType(context)) {
            case 1:
                return "WIFI";
            case 2:
                return "MOBILE";
            default:
                return "NONE";
        }
    }
}
