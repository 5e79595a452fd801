/*
 * Resolves resource ids by name at run time through getIdentifier in this app's own package, not
 * through compile-time constants.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * 按名称查找资源 id，找不到时为 0
 */
public class ResUtil {

    public static int layout(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int view(Context context, String name) {
        return id(context, name, "id");
    }

    public static int style(Context context, String name) {
        return id(context, name, "style");
    }

    private static int id(Context context, String name, String type) {
        // For example, layout(ctx, "x") looks up "layout/x"; no match returns 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
