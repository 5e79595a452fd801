package com.tapsdk.tapad;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the personal ads type from metadata.
 * Format: [{"name":"personal_ads_type","value":"..."}]
 */
public final class PersonalAdsTypeParser {

    private static final String KEY_PERSONAL_ADS_TYPE = "personal_ads_type";

    /**
     * Extract personal ads type from a metadata string.
     *
     * @param metadata raw metadata string in format [{"name":"personal_ads_type","value":"0"}]
     * @return value of the last matching entry, or null if none was found
     */
    public static String parsePersonalAdsType(String metadata) {
        // Empty input and input longer than 500 characters return null without being parsed.
        if (TextUtils.isEmpty(metadata) ||
                TextUtils.isEmpty(KEY_PERSONAL_ADS_TYPE) ||
                metadata.length() > 500) {
            return null;
        }

        String value = null;
        try {
            JSONArray jsonArray = new JSONArray(metadata);
            // The loop does not stop at the first match, so the last entry named personal_ads_type
            // wins.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                if (item != null &&
                        KEY_PERSONAL_ADS_TYPE.equals(item.optString("name")) &&
                        item.has("value")) {
                    value = item.optString("value", null);
                }
            }
        } catch (Exception e) {
            // Text that is not a JSON array returns null. Any value matched before the exception
            // is returned unchanged.
            return value;
        }

        return value;
    }
}
