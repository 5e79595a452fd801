/*
 * Turns resource names into ids at run time. Each public getter supplies the resource type and
 * hands the name and type to getId, which searches only the calling context's own package. Callers
 * test the id against 0 before using it, as SDKUtil.showToastById does.
 */
package com.branefen.baselibs.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package (the SDK's code names them as strings).
 * Returns 0 when there is no such resource.
 */
public class ResourceMan {

    private static int getId(Context context, String name, String type) {
        // The package searched is the context's own, so framework resources or those of another
        // package are not found here and give 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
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

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }
}
