/*
 * Fills a telemetry map with the device's current language tag, time-zone ID, screen orientation,
 * music-stream volume and auto-rotate setting, read fresh from the SDK's app context on each call.
 * The class keeps no state, so the lazily built singleton is only a shared handle.
 */
package com.tapsdk.tapad.group.http.infos;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;

import com.tapsdk.tapad.AppContextHolder;

import java.util.Locale;
import java.util.Map;

/**
 * The device's user settings the telemetry reports: language, time zone, orientation, volume,
 * auto-rotation.
 */
public class SettingsInfo {
    private static volatile SettingsInfo settingsInfo;

    private SettingsInfo() {
    }

    public static SettingsInfo newInstance() {
        if (settingsInfo == null) {
            synchronized (SettingsInfo.class) {
                if (settingsInfo == null) {
                    settingsInfo = new SettingsInfo();
                }
            }
        }
        return settingsInfo;
    }

    /**
     * Needs AppContextHolder.context to be set. Each key overwrites any value the map already
     * holds.
     */
    public void recordTrackingInitMap(Map<String, Object> data) {
        Context context = AppContextHolder.context;
        data.put("language", Locale.getDefault().toLanguageTag());
        data.put("time_zone", java.util.TimeZone.getDefault().getID());
        // Any orientation other than landscape, including undefined, is reported as portrait.
        data.put("orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait");
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The music stream's current volume index, not a percentage; -1 when no AudioManager is
        // returned.
        data.put("volume", audio == null ? -1 : audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A setting that is missing reads as 0, so it is reported as false.
        data.put("auto_rotate", Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }
}
