/*
 * Reads the network type code once, when the single instance is first created, and converts it to
 * the ConnectType enum for the network proto. The code string from NetworkUtils is parsed as an
 * int, and any failure falls back to 0 (unknown). The value is never refreshed afterwards.
 */
package com.tapsdk.tapad.group.http.infos;

import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.utils.NetworkUtils;
import com.tapsdk.tapad.AppContextHolder;

public class NetworkInfo {
    private static volatile NetworkInfo networkInfo;
    //当前网络类型，0为 unknown，1为ethernet，2为wifi，3为Mobile通用，4为Cellular 2G，5为Cellular 3G，6为Cellular 4G，7为Cellular 5G
    int type;

    private NetworkInfo() {
        type = 0;

        initNetworkType();
    }

    private void initNetworkType() {
        try {
            // For example, "2" parses to 2, which maps to wifi. Non-numeric text or a throwing
            // lookup leaves 0.
            type = Integer.parseInt(NetworkUtils.getNetworkType(AppContextHolder.context));
        } catch (Exception e) {
            type = 0;
        }
    }

    public static synchronized NetworkInfo newInstance() {
        if (networkInfo == null) {
            synchronized (NetworkInfo.class) {
                if (networkInfo == null) {
                    networkInfo = new NetworkInfo();
                }
            }
        }
        return networkInfo;
    }

    /**
     * Codes outside 0 to 7 map to unknown, the same as 0.
     */
    private DirichletSdk.ConnectType getType(int type) {
        switch (type) {
            case 0:
                return DirichletSdk.ConnectType.ConnectType_unknown;
            case 1:
                return DirichletSdk.ConnectType.ConnectType_ethernet;
            case 2:
                return DirichletSdk.ConnectType.ConnectType_wifi;
            case 3:
                return DirichletSdk.ConnectType.ConnectType_mobile;
            case 4:
                return DirichletSdk.ConnectType.ConnectType_2G;
            case 5:
                return DirichletSdk.ConnectType.ConnectType_3G;
            case 6:
                return DirichletSdk.ConnectType.ConnectType_4G;
            case 7:
                return DirichletSdk.ConnectType.ConnectType_5G;
            default:
                return DirichletSdk.ConnectType.ConnectType_unknown;
        }
    }

    public DirichletSdk.NetworkObject toProto() {
        return DirichletSdk.NetworkObject.newBuilder()
                .setConnectType(getType(type))
                .build();
    }
}
