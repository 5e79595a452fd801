/*
 * Filters device ids. It rejects null or empty strings, three fixed placeholder ids, and any id
 * that is all zeros with at least 16 digits once dashes are removed.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DeviceIdValidator {

    public static final Set<String> INVALID_IDS;

    static {
        Set<String> ids = new HashSet<String>();
        ids.add("00000000-0000-0000-0000-000000000000");
        ids.add("0000000000000000000000000000000000000000000000000000000000000000");
        ids.add("00000-00000-00000-00000");
        INVALID_IDS = Collections.unmodifiableSet(ids);
    }

    public static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (INVALID_IDS.contains(id)) {
            return false;
        }
        String cleaned = id.replace("-", "");
        // The zero rule applies only to long ids. For example, "0000-0000" leaves 8 zeros, which
        // is under 16, so it is accepted.
        return cleaned.length() <= 0 || !containsOnlyZeros(cleaned) || cleaned.length() < 16;
    }

    /**
     * Trims first, so surrounding spaces do not defeat the checks. It returns the trimmed id, or
     * "" when the id is rejected.
     */
    public static String sanitizeId(String id) {
        String value = id == null ? "" : id.trim();
        return isValidId(value) ? value : "";
    }

    private static boolean containsOnlyZeros(String value) {
        int i = 0;
        int length = value.length();
        if (length == 0) return false;
        while (i < length) {
            if (value.charAt(i) != '0') {
                return false;
            }
            i++;
        }
        return true;
    }
}
