/*
 * Supplies the user-agent string for requests and keeps a list of known hosts. initUserAgent fills
 * the host list on the IO executor; resolveUserAgent caches a UA once from WebSettings or the
 * http.agent property; getUserAgent adds an SDK suffix depending on the "browser_ua_enable" remote
 * flag and matchesHost.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserAgentProvider {
    public volatile String userAgent;
    public static final List<String> hostList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A clone of TapAdUrls.knownHosts, so that changes to one array do not affect the other.
     */
    public static final String[] hostArray = TapAdUrls.knownHosts.clone();
    public WeakReference<Context> contextRef;

    public UserAgentProvider() {
        contextRef = null;
        userAgent = "";
    }

    public static final class Holder {
        public static final UserAgentProvider instance = new UserAgentProvider();
    }

    /**
     * Reloads the host list from hostArray, skipping empty entries, and returns true. If that
     * throws, only the host of adnBaseUrl is added and false is returned.
     */
    private Boolean initHostList(Context context) {
        boolean result = false;

        try {
            hostList.clear();

            for (String host : hostArray) {
                if (!TextUtils.isEmpty(host)) {
                    hostList.add(host);
                }
            }

            result = true;
        } catch (Exception e) {
            try {
                URI uri = new URI(TapAdUrls.adnBaseUrl);
                hostList.add(uri.getHost());
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public void initUserAgent(final Context context) {
        final Callable<Boolean> callable = () -> initHostList(context);

        // Runs on the IO executor; UserAgentCallback discards the result.
        TaskExecutor.CallbackTask<Boolean> callbackTask = new TaskExecutor.CallbackTask<>(callable);
        UserAgentCallback userAgentCallback = new UserAgentCallback();
        callbackTask.execute(TaskExecutor.ioExecutor, userAgentCallback);
    }


    public String getUserAgent(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Integer defaultValue = -1;
        int intValue = (Integer) RemoteConfig.get("browser_ua_enable", Integer.class, defaultValue);
        // With the flag at 1, the suffix is added only for a URL containing a known host and a
        // non-empty cached UA. A non-matching URL gets the bare UA, or "" if none is cached.
        if (intValue == 1) {
            return matchesHost(url) && !TextUtils.isEmpty(userAgent) ? userAgent + " TapADNSdk/5.1.2.4" : (!TextUtils.isEmpty(userAgent) ? userAgent : "");
        } else {
            // With any other flag value, including the -1 default here, the suffix is always
            // appended, even to an empty UA.
            return userAgent + " TapADNSdk/5.1.2.4";
        }
    }

    public void resolveUserAgent() {
        try {
            // Once a non-empty UA is cached it is kept and never resolved again.
            if (userAgent != null && userAgent.length() > 0) {
                return;
            }


            Integer integer = 1;

            int enabled = (Integer) RemoteConfig.get("browser_ua_enable", Integer.class, integer);
            if (enabled != 1) {
                userAgent = System.getProperty("http.agent");
            } else {
                if (contextRef != null && contextRef.get() != null) {
                    userAgent = WebSettings.getDefaultUserAgent(contextRef.get());
                }
            }

        } catch (Throwable e) {
            userAgent = System.getProperty("http.agent");
        }

        // Trims the UA to the part matching a standard Mozilla/AppleWebKit browser pattern. The
        // loop leaves the last match in userAgent; with no match, the value is left as it was.
        Matcher matcher = Pattern.compile("^Mozilla/([0-9.]+) \\(([^;]+; )+[^)]+\\) AppleWebKit/([0-9.]+) \\(KHTML, like Gecko\\) (Version/([0-9.]+) )?(Chrome|Safari|Firefox|Edge)/([0-9.]+)( Mobile Safari/([0-9.]+))?").matcher(userAgent);

        while (matcher.find()) {
            userAgent = matcher.group();
        }
    }

    public static boolean matchesHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Check if the URL contains any of the known hosts
        for (int i = 0; i < hostList.size(); i++) {
            // This is a plain substring test, so a host that appears anywhere in the URL,
            // including its path or query, counts as a match.
            if (url.contains(hostList.get(i))) {
                return true;
            }
        }
        return false;
    }
}
