/*
 * Builds the maps passed to the GDT bidding callbacks for a won or lost auction. It also reads a
 * value from the GDT SDK manager by reflection: the first declared String field exactly ten
 * characters long, or an empty string when the manager is null or nothing matches.
 */
package com.tapsdk.tapad.lib_gdtadapter.utils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.tapsdk.tapad.group.AdNetworkType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Utils {
    /**
     * Mind the argument order: getWinMap(80, 100) yields expectCostPrice=100 and
     * highestLossPrice=80.
     */
    public static Map<String, Object> getWinMap(long secondPrice, long winPrice) {
        Map<String, Object> map = new HashMap<>();
        map.put("expectCostPrice", winPrice);
        map.put("highestLossPrice", secondPrice);
        return map;
    }

    public static Map<String, Object> getLossMap(long winPrice, String lossReason, String winBidder){
        Map<String, Object> map = new HashMap<>();
        // 出价
        map.put("winPrice", winPrice);
        map.put("lossReason", 1);
        // 胜出方为 GDT 时为 1，否则为 2
        map.put("adnId", Objects.equals(winBidder, AdNetworkType.AD_GDT.getName()) ? 1 : 2);
        return map;
    }

    public static String getOldAppId() {

        Object object = GDTAdSdk.getGDTAdManger();
        if (object == null) {
            return "";
        }
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try{
                field.setAccessible(true);
                Object value = field.get(object);
                // Only fields declared on the manager's runtime class are scanned, not inherited
                // ones; a field that throws on access is skipped silently.
                if (value instanceof String && ((String) value).length() == 10) {
                    return (String) value;
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
