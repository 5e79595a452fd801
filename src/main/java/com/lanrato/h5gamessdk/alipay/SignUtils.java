/*
 * Builds the text to be signed from a parameter map by sorting its keys and joining the pairs as
 * key=value with ampersands.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /** The fields as "k=v&k=v", keys in sorted order: the text a signature is made over. */
    public static String sortHashMapParams(HashMap<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in natural order, so {b=2, a=1} gives "a=1&b=2". An empty
        // map gives "".
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
