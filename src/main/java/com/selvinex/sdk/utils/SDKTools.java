/*
 * Reads application meta-data values from the manifest as text, and builds objects of a named
 * class through a constructor that takes an Activity.
 */
package com.selvinex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SDKTools {

    /**
     * The manifest's application meta-data under the key, as text; null when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data gives a null Bundle, so the key lookup is skipped rather
            // than failing.
            Object value = metaData == null ? null : metaData.get(key);
            // Values that are not strings become text, so an Integer 5 gives "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new object of the named class, made with its constructor that takes the Activity.
     */
    public static Object newInstance(String className, Activity activity) throws Exception {
        // getConstructor finds only a public constructor whose single parameter is exactly
        // Activity; a missing class or constructor, or one that throws, surfaces as the declared
        // Exception.
        return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
    }
}
