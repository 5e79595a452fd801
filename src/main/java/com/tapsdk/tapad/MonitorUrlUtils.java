/*
 * Replaces the click type macro in every click monitor URL with the given number and returns the
 * results in a new list.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the click type into click monitor URLs (macro __CLICK_TYPE__).
 */
public final class MonitorUrlUtils {

    public static ArrayList<String> buildUrls(int clickType, List<String> urls) {
        ArrayList<String> result = new ArrayList<>();
        if (urls != null) {
            // Example: clickType 2 turns "...&ct=__CLICK_TYPE__" into "...&ct=2"; null entries are
            // skipped, and a null list gives an empty one.
            for (String url : urls) {
                if (url != null) {
                    result.add(url.replace("__CLICK_TYPE__", String.valueOf(clickType)));
                }
            }
        }
        return result;
    }
}
