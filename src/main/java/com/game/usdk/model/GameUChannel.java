/*
 * Holds channel and promotion values and merges them into request parameter maps.
 * wrapperChannelData reads the channel from DataReportManager, not from the object it is called
 * on. It adds each non-null channel field under its own field name, and only when that key is not
 * already in the map.
 */
package com.game.usdk.model;

import com.game.usdk.manager.DataReportManager;

import java.util.HashMap;

/**
 * 渠道与推广信息，来自 channel.cfg 和 config_sdk.properties
 */
public class GameUChannel {
    public String c_game_id;
    public String fx_c_game_id;
    public String third_platform;
    public String pt_code;
    public String browser;
    public String plat_form;
    public String referer_type;
    public String referer;
    public String referer_param;
    public String ad_param;
    public String ad_type;
    public String bid;
    public String lid;
    public String pt_type;

    /**
     * 把渠道信息加入请求参数，已有的参数不覆盖
     */
    public static HashMap<String, String> wrapperChannelData(HashMap<String, String> params) {
        // If either the map or the channel is null, the input map is returned unchanged, and that
        // map may itself be null.
        GameUChannel channel = DataReportManager.getInstance().getGameChannel();
        if (params == null || channel == null) {
            return params;
        }
        // Example: if params already holds c_game_id "9" and the channel has c_game_id "3", "9" is
        // kept; if params has no bid key and the channel bid is "7", bid "7" is added.
        putIfAbsent(params, "c_game_id", channel.c_game_id);
        putIfAbsent(params, "fx_c_game_id", channel.fx_c_game_id);
        putIfAbsent(params, "third_platform", channel.third_platform);
        putIfAbsent(params, "pt_code", channel.pt_code);
        putIfAbsent(params, "browser", channel.browser);
        putIfAbsent(params, "plat_form", channel.plat_form);
        putIfAbsent(params, "referer_type", channel.referer_type);
        putIfAbsent(params, "referer", channel.referer);
        putIfAbsent(params, "referer_param", channel.referer_param);
        putIfAbsent(params, "ad_param", channel.ad_param);
        putIfAbsent(params, "ad_type", channel.ad_type);
        putIfAbsent(params, "bid", channel.bid);
        putIfAbsent(params, "lid", channel.lid);
        putIfAbsent(params, "pt_type", channel.pt_type);
        return params;
    }

    /**
     * An existing key keeps its value even when that value is null, and a null channel value is
     * never added.
     */
    private static void putIfAbsent(HashMap<String, String> params, String key, String value) {
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }
}
