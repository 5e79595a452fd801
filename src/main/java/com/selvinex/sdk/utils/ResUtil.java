/*
 * Resolves an app string resource's id from its name at run time through the context held by the
 * YqSDK singleton, so YqSDK must hold a context before the first call.
 */
package com.selvinex.sdk.utils;

import android.content.Context;

import com.selvinex.sdk.YqSDK;

public class ResUtil {

    /**
     * The id of the app's string resource of this name (0 when there is none).
     */
    public static int getId(String name) {
        Context context = YqSDK.getInstance().getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
