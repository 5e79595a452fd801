/*
 * Reads the active network's capabilities and maps them to the mediation's string codes. Missing
 * capabilities mean unknown; otherwise ethernet, then wifi, win in that order. Only a cellular
 * transport goes on to the telephony data type. Every failure falls back to a code instead of
 * throwing.
 */
package com.tapsdk.tapad.group.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's connection: whether there is one, and its kind as the mediation's numbers
 * (0 unknown, 1 ethernet, 2 wifi, 3 mobile, 4 2G, 5 3G, 6 4G, 7 5G).
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    private static NetworkCapabilities capabilities(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity manager, or any exception during the lookup, gives null.
            // Callers treat null as offline and as type unknown.
            return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkCapabilities caps = capabilities(context);
        // Requires only the internet capability; whether the network is validated is not checked.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static String getNetworkType(Context context) {
        NetworkCapabilities caps = capabilities(context);
        if (caps == null) {
            return "0";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "1";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "2";
        }
        // Any other transport, for example Bluetooth, is reported as unknown.
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "0";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Subtypes not listed here, such as HSDPA or HSPA+, fall to the default and are
            // reported as plain mobile, 3.
            switch (tm.getDataNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "4";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "5";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "6";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "7";
                default:
                    return "3";
            }
        } catch (Exception e) {
            // An exception from telephony, for instance when the phone-state permission is denied,
            // still reports plain mobile.
            return "3";
        }
    }
}
