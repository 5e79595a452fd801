/*
 * Turns the current connection into one of three labels by asking ConnectivityManager for the
 * active network. Any exception, including a missing system service, becomes "none" and is never
 * passed to the caller.
 */
package com.game.usdk.xutils.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型
 */
public class NetworkUtil {

    /**
     * @return wifi、mobile 或 none
     */
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Every connected type other than WiFi, ethernet included, is labelled "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }
}
