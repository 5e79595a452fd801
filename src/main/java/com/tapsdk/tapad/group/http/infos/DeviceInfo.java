/*
 * Keeps the mediation device id in memory and in private SharedPreferences so it survives
 * restarts. It also computes a hashed DRM device id once on demand and reads screen metrics fresh
 * on each call. One lazily built instance is shared, and its constructor loads the stored id, so
 * AppContextHolder.context must be set first.
 */
package com.tapsdk.tapad.group.http.infos;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.AppContextHolder;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

/**
 * The device as the mediation knows it: the mediation's device id (adn_did, from the media config
 * answer, kept across starts), the DRM id and the screen size.
 */
public class DeviceInfo {
    private static final String SP_NAME = "dirichlet_device_http_infos_cache";
    private static final String KEY_ADN_DID = "deviceInfo_adnDid";
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static volatile DeviceInfo deviceInfo;

    /**
     * Volatile so a value written by cachedAdnDid on one thread is seen by readers on others; it
     * is never null.
     */
    private volatile String adnDid = "";
    private String drmId;

    private DeviceInfo() {
        try {
            // A failed read leaves the id empty instead of failing construction.
            adnDid = prefs().getString(KEY_ADN_DID, "");
        } catch (Exception ignored) {
        }
    }

    public static DeviceInfo newInstance() {
        if (deviceInfo == null) {
            synchronized (DeviceInfo.class) {
                if (deviceInfo == null) {
                    deviceInfo = new DeviceInfo();
                }
            }
        }
        return deviceInfo;
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void cachedAdnDid(String adnDid) {
        // Null is kept as the empty string; the in-memory value changes at once, while apply
        // writes the file asynchronously.
        this.adnDid = adnDid == null ? "" : adnDid;
        try {
            prefs().edit().putString(KEY_ADN_DID, this.adnDid).apply();
        } catch (Exception ignored) {
        }
    }

    public String getAdnDid() {
        return adnDid;
    }

    /** SHA-256 of the Widevine device id, or "" where the device has none. */
    public synchronized String getDrmId() {
        // Set to the empty string before the attempt, so a missing DRM scheme or any failure is
        // tried only once; the method is synchronized, so concurrent first calls do not repeat the
        // work.
        if (drmId == null) {
            drmId = "";
            MediaDrm drm = null;
            try {
                drm = new MediaDrm(WIDEVINE_UUID);
                byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                StringBuilder hex = new StringBuilder();
                // The 32-byte digest is formatted as 64 lowercase hex digits, two per byte (0x0a
                // becomes "0a").
                for (byte b : MessageDigest.getInstance("SHA-256").digest(id)) {
                    hex.append(String.format("%02x", b));
                }
                drmId = hex.toString();
            } catch (Throwable ignored) {
            } finally {
                // The DRM session is released whether or not reading the id worked.
                if (drm != null) {
                    drm.close();
                }
            }
        }
        return drmId;
    }

    private DisplayMetrics metrics() {
        return AppContextHolder.context.getResources().getDisplayMetrics();
    }

    /**
     * Metrics are read on every call rather than cached, so each call reflects the current display
     * metrics.
     */
    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Uses the cached adn_did as it stands; the DRM id is not part of this map.
     */
    public void recordTrackingInitMap(Map<String, Object> data) {
        data.put("adn_did", adnDid);
        data.put("screen_width", getScreenWidth());
        data.put("screen_height", getScreenHeight());
        data.put("screen_density", metrics().density);
    }
}
