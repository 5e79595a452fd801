/*
 * Base for tests of the ad SDK on its own: setUp clears the load debounce times, builds a fresh
 * activity and starts the SDK. The static helpers read what the back end recorded. records fetches
 * one kind of record as a JSON array, and count and last filter it by one field compared as
 * strings.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The ad SDK as the mediation's TapAd adapter starts it: TapAdSdk.init against the ad server
 * stand-in (backend.AdRoutes), whose records show what it got; the SDK started afresh for each
 * test, the plugin runtime off, as RuntimeTestBase leaves them.
 */
public abstract class TapAdTestBase extends RuntimeTestBase {
    /**
     * The kind is appended as is, so it must already be valid in a query string.
     */
    static final String RECORDS = "https://adn.gamehubapis-cn.example/test/records?kind=";

    Activity activity;

    static TapAdConfig config(String key) {
        TapAdConfig config = new TapAdConfig();
        config.mMediaId = backend.AdRoutes.MEDIA_ID;
        config.mMediaName = "game";
        config.mMediaKey = key;
        return config;
    }

    @Before
    public void setUp() throws Exception {
        // each test's loads start outside the debounce window of the previous test's
        AdDebounce.lastKeyTimes.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk();
    }

    static JSONArray records(String kind) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(RECORDS + kind).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token; an empty body has no token and
            // becomes an empty array.
            return new JSONArray(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "[]");
        }
    }

    static int count(String kind, String field, Object value) throws Exception {
        JSONArray all = records(kind);
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            // Both sides are compared as strings, so a long 5 matches a field holding 5 or "5".
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(field))) {
                count++;
            }
        }
        return count;
    }

    static JSONObject last(String kind, String field, Object value) throws Exception {
        JSONArray all = records(kind);
        // Walks from the end, so the newest matching record wins; null when none matches.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(all.getJSONObject(i).optString(field))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
