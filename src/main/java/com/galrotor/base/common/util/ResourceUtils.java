/*
 * Two unrelated helpers. One builds a context with the font scale pinned to 1, which
 * RequestPermissionsActivity uses when the manager is not set to follow the system font size. The
 * other looks up ids by name in the app's own package, with each getter choosing the type passed
 * to getId.
 */
package com.galrotor.base.common.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 资源工具：按名称查找资源 id，以及不跟随系统字体大小的 Context
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * A context whose configuration has font scale 1, so text sizes ignore the system font size.
     */
    public static Context createDefaultFontSizeConfigurationContext(Context context) {
        // The configuration is copied so that the context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (configuration.fontScale == 1.0f) {
            // When the scale is already 1, the original context is returned and no new context is
            // created.
            return context;
        }
        configuration.fontScale = 1.0f;
        return context.createConfigurationContext(configuration);
    }

    /**
     * Returns 0 when the app has no resource of that name and type.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getId(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
