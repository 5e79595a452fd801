/*
 * Public facade over DmInternal that catches any Throwable from each call, prints it and returns a
 * fallback instead.
 */
package com.game.usdk.dm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class DmManager {
    public static void init(Context context) {
        try {
            DmInternal.init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback is false, matching the cached flag's default.
     */
    public static boolean isToBidAdDmEnabled() {
        try {
            return DmInternal.isToBidAdDmEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fallback is true, the same as DmInternal's default when the provider has no data; this also
     * covers a call made before init.
     */
    public static boolean isToBidAdRewardAdEnabled() {
        try {
            return DmInternal.isToBidAdRewardAdEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isToBidAdInterstitialAdEnabled() {
        try {
            return DmInternal.isToBidAdInterstitialAdEnabled();
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Fallback is a new empty list, so callers never get null from here.
     */
    public static List<String> getDisabledToBidAdPlatformIds() {
        try {
            return DmInternal.getDisabledToBidAdPlatformIds();
        } catch (Throwable e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
