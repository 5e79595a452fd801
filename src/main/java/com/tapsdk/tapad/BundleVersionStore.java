/*
 * Keeps per-bundle version records in a private SharedPreferences file, under keys made of the
 * bundle id, a dot and a suffix. The suffixes hold the active version, a staged version waiting to
 * be activated, a floor that only activation raises, and a set of failed versions with their
 * failure times. checkVersion reads all of these to decide whether a new bundle entry may be
 * staged. stageVersion, activateVersion and recordFailedVersion then move versions between the
 * records. The Clock field supplies the time for failure records, so tests can pass their own
 * clock.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class BundleVersionStore {

    /**
     * Lazily created singleton; the volatile field lets the double-checked lock in getInstance
     * publish a fully built store.
     */
    public static volatile BundleVersionStore instance;

    public final SharedPreferences preferences;
    public final Clock clock;

    /**
     * Wraps the context in its application context, so the singleton does not hold on to an
     * activity.
     */
    public static BundleVersionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BundleVersionStore.class) {
                if (instance == null) {
                    instance = new BundleVersionStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public BundleVersionStore(Context context) {
        this(context, System::currentTimeMillis);
    }

    public BundleVersionStore(Context context, Clock clock) {
        // Every bundle shares this one preferences file, so clearBundle removes keys by prefix.
        this.preferences = context.getSharedPreferences("dirichlet_bundle", Context.MODE_PRIVATE);
        this.clock = clock;
    }

    public long getActiveVersion(String bundleId) {
        long activeVersion = preferences.getLong(bundleId + ".active_version", 0L);
        // Example: an active version of 0 and a floor of 3 return 3; an active version of 7
        // returns 7 whatever the floor is.
        if (activeVersion > 0L) {
            return activeVersion;
        }
        // fall back to the floor when no active version was recorded yet
        return preferences.getLong(bundleId + ".floor", 0L);
    }

    public long getFloor(String bundleId) {
        return preferences.getLong(bundleId + ".floor", 0L);
    }

    public long getStagedVersion(String bundleId) {
        return preferences.getLong(bundleId + ".staged_version", 0L);
    }

    public void stageVersion(long version, String bundleId) {
        if (version <= 0L) {
            return;
        }
        // A version is staged only if it is newer than both the active and the staged version.
        // With active 5 and staged 7, staging 6 does nothing and staging 8 replaces 7.
        if (version <= Math.max(getActiveVersion(bundleId), getStagedVersion(bundleId))) {
            return;
        }
        preferences.edit().putLong(bundleId + ".staged_version", version).apply();
    }

    public void activateVersion(long version, String bundleId) {
        if (version <= 0L) {
            return;
        }
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(bundleId + ".active_version", version);
        long staged = getStagedVersion(bundleId);
        // Clears a pending staged version that this activation reaches or passes, such as staged 4
        // when activating 5. A newer staged version, such as 6, stays.
        if (staged > 0L && staged <= version) {
            editor.remove(bundleId + ".staged_version");
        }
        // The floor only rises here: activating 3 after a floor of 5 leaves the floor at 5.
        if (version > getFloor(bundleId)) {
            editor.putLong(bundleId + ".floor", version);
        }
        editor.apply();
    }

    /** Drops every record of the bundle: active, staged, floor and failed versions. */
    public synchronized void clearBundle(String bundleId) {
        SharedPreferences.Editor editor = preferences.edit();
        // Matching on the prefix plus the dot also catches the failed_at keys, which carry a
        // version suffix.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(bundleId + ".")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void clearStagedVersion(String bundleId) {
        preferences.edit().remove(bundleId + ".staged_version").apply();
    }

    /**
     * Validates whether {@code info} may be staged. Returns {@code null} when staging is allowed,
     * otherwise a short machine-readable drop reason.
     *
     * @param info meta entry
     * @return {@code null} if stageable, otherwise the drop reason such as {@code not_newer}.
     */
    public String checkVersion(BundleInfo info) {
        // Checks run in order, so the first failing rule names the reason; a missing URL beats
        // every version rule.
        if (TextUtils.isEmpty(info.url)) {
            return "missing_url";
        }
        long version = info.bundleVersionCode;
        if (version <= Math.max(getActiveVersion(info.bundleId), getStagedVersion(info.bundleId))) {
            return "not_newer";
        }
        long floor = getFloor(info.bundleId);
        // Reachable when a lower version was activated after a higher one: active 3 with floor 5
        // lets 4 pass the newer check but fail here.
        if (version < floor) {
            // downgrade guard
            getFloor(info.bundleId);
            return "below_floor";
        }
        if (isInFailedWindow(version, info.bundleId)) {
            return "recent_failed";
        }
        return null;
    }

    /**
     * A version counts as failed for 24 hours after recordFailedVersion. An expired or invalid
     * entry is removed as a side effect.
     */
    private synchronized boolean isInFailedWindow(long version, String bundleId) {
        if (version <= 0L) {
            return false;
        }
        String token = Long.toString(version);
        Set<String> failed = preferences.getStringSet(bundleId + ".failed_versions", null);
        // The set from getStringSet must not be modified, so it is copied before every read and
        // write.
        if (failed == null || !new HashSet<>(failed).contains(token)) {
            return false;
        }
        long failedAt = preferences.getLong(bundleId + ".failed_at." + version, 0L);
        long now = clock.now();
        // Example: failed at T, checked at T plus 1 hour, returns true. At T plus 25 hours, or if
        // the clock reads earlier than T or the stored time is 0, the entry is cleared.
        if (failedAt > 0L && now >= failedAt && now - failedAt < 86400000L) {
            return true;
        }
        // 窗口已过期，放行并清理记录
        Set<String> next = new HashSet<>(failed);
        next.remove(token);
        SharedPreferences.Editor editor = preferences.edit().remove(bundleId + ".failed_at." + version);
        // Removes the set key when the last token goes, rather than storing an empty set.
        if (next.isEmpty()) {
            editor.remove(bundleId + ".failed_versions");
        } else {
            editor.putStringSet(bundleId + ".failed_versions", next);
        }
        editor.apply();
        return false;
    }

    /**
     * Records a failed version so {@link #checkVersion} suppresses it for 24 hours,
     * and clears the matching staged version if present.
     */
    public synchronized void recordFailedVersion(long version, String bundleId) {
        if (version <= 0L) {
            return;
        }
        Set<String> existing = preferences.getStringSet(bundleId + ".failed_versions", null);
        // Copies the stored set, because the set from getStringSet must not be modified.
        Set<String> next = existing == null ? new HashSet<>() : new HashSet<>(existing);
        final SharedPreferences.Editor editor = preferences.edit();
        if (next.add(Long.toString(version))) {
            editor.putStringSet(bundleId + ".failed_versions", next);
        }
        // Refreshes the failure time even when the version was already in the set, so a repeat
        // failure restarts the 24-hour window.
        editor.putLong(bundleId + ".failed_at." + version, clock.now());
        // Drops the staged version only when it is exactly the failed one.
        if (version == getStagedVersion(bundleId)) {
            editor.remove(bundleId + ".staged_version");
        }
        editor.apply();
    }

    /**
     * Source of the current time in milliseconds; the two-argument constructor takes one for
     * tests.
     */
    public interface Clock {
        long now();
    }
}
