/*
 * Reads the active network from ConnectivityManager and reduces it to a ConnectType code. Mobile
 * connections are split by radio subtype in mobileGeneration, and every failure reads as unknown.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The connection type as a ConnectType number in text: "0" unknown, "1" ethernet, "2" wifi,
 * "3" mobile of unknown generation, "4".."7" 2G..5G.
 */
public final class NetworkTypeUtils {
    @SuppressWarnings("deprecation")
    public static String getConnectType(Context context) {
        // Any exception, including one from a null context, gives "0" instead of reaching the
        // caller.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as unknown.
            if (info == null || !info.isConnected()) {
                return "0";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return "1";
                case ConnectivityManager.TYPE_WIFI:
                    return "2";
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileGeneration(info.getSubtype());
                // Other transports, such as Bluetooth or VPN, also report "0".
                default:
                    return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Example: NETWORK_TYPE_HSPAP gives "5" and NETWORK_TYPE_LTE gives "6"; a subtype that is not
     * listed, such as NETWORK_TYPE_UNKNOWN, falls to "3", a mobile link of unknown generation.
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "4";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "5";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "6";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "7";
            default:
                return "3";
        }
    }
}
