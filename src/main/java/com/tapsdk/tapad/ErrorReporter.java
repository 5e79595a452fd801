/*
 * Builds a detail map for an internal error from its code, description and the throwable's detail
 * string, merges the caller's extras into it, and forwards it to the SDK core's internal error
 * reporting under the event name adn_internal_error. The JSONException overload is a shorthand
 * that passes no extras.
 */
package com.tapsdk.tapad;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 内部错误上报工具。
 */
public final class ErrorReporter {

    /**
     * 上报内部错误，并附加 extras 中的字段。
     */
    public static void reportInternalError(InternalErrorCode errorCode, Throwable e, Map<String, Object> extras) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adn_inter_error_code", errorCode.type.code);
        map.put("adn_inter_error_desc", errorCode.description);
        map.put("adn_error_detail_str", ThrowableUtils.toDetailString(e));

        // Extras are merged last, so an extras key equal to one of the three fixed keys overwrites
        // that value.
        map.putAll(extras);

        AdSdkCore.getInstance().reportInternalError("adn_internal_error", e, map);
    }

    /**
     * 上报 JSON 解析类内部错误（extras 为空）。
     */
    public static void reportInternalError(InternalErrorCode errorCode, JSONException e) {
        reportInternalError(errorCode, e, Collections.emptyMap());
    }
}
