/*
 * Flattens one level of a JSONObject into a string map; an empty object gives an empty map.
 */
package com.selvinex.sdk.utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonMapConvert {

    /**
     * Each key of the object with its value as text.
     */
    public static HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString renders non-string values as text, so a nested object keeps its JSON form.
            map.put(key, json.optString(key));
        }
        return map;
    }
}
