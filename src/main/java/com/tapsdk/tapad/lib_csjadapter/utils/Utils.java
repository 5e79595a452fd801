/*
 * Reflection helpers that read values from CSJ SDK objects which offer no typed accessor for them;
 * both swallow every exception and fall back to 0 or an empty string.
 */
package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTClientBidding;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class Utils {

    static public long getCSJPrice(TTClientBidding ad) {
        try {
            // getMediaExtraInfo is looked up at runtime because the TTClientBidding type does not
            // declare it. A Number price is truncated (12.9 gives 12), a numeric String is parsed,
            // and any other type or a parse failure gives 0.
            Method m = ad.getClass().getMethod("getMediaExtraInfo");
            Object o = m.invoke(ad);
            if (!(o instanceof Map)) {
                return 0;
            }
            o = ((Map<?, ?>) o).get("price");
            if (o instanceof Number) {
                return ((Number) o).longValue();
            } else if (o instanceof String) {
                return Long.parseLong((String) o);
            }

        } catch (Exception ignore) {

        }
        return 0;
    }

    static public String getAppId() {
        // Returns the app id of the first static field holding a TTAdConfig; fields that cannot be
        // read statically throw and are skipped.
        for (Field field : TTAdSdk.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object object = field.get(null);
                if (object instanceof TTAdConfig) {
                    return ((TTAdConfig) object).getAppId();
                }
            } catch (Exception ignore) {

            }
        }
        return "";
    }
}
