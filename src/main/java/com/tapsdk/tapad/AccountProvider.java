/*
 * Reads the stored TapTap account JSON from shared preferences through AppContextHolder's context,
 * falling back to "{}".
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * The host game's TapTap account as the TapTap SDK stores it ("taptap_account" in the
 * "taptap_sharepreference" preferences): a JSON object with its openid, or "{}".
 */
public final class AccountProvider {
    public static String getAccountJson() {
        Context context = AppContextHolder.context;
        // Before AppContextHolder has a context, the empty object is returned instead of failing.
        if (context == null) {
            return "{}";
        }
        String account = context.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE)
                .getString("taptap_account", "");
        // An empty stored string also becomes "{}", so callers never get an empty string.
        return account == null || account.isEmpty() ? "{}" : account;
    }
}
