/*
 * Turns a raw response body into an ApiResponse of its "success" flag and its "data" value;
 * malformed JSON throws JSONException to the caller.
 */
package com.tapsdk.tapad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON answer into an ApiResponse; an empty answer counts as a success without data.
 */
public final class JsonParser {
    public static Object parse(String body, AbstractTask task) throws JSONException {
        if (body == null || body.trim().isEmpty()) {
            return new ApiResponse<Object>(true, null);
        }
        JSONObject json = new JSONObject(body);
        // A missing "success" counts as true, and a missing "data" gives null.
        return new ApiResponse<Object>(json.optBoolean("success", true), json.opt("data"));
    }
}
