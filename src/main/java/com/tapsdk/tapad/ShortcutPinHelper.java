/*
 * Wraps Android's ShortcutManager to ask the launcher to pin a shortcut, to check whether pinning
 * is supported and to check whether a given id is already pinned. The request builds a
 * ShortcutInfo from a spec (id, short label, intent, icon, optional long label, disabled message
 * and categories) and hands it to the system with the caller's IntentSender. The two query methods
 * return false on any Throwable. The request method does not catch, so it can throw.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShortcutPinHelper {

    /**
     * 主入口：请求固定
     */
    public static boolean requestPinShortcut(Context context, ShortcutSpec spec, IntentSender callback) throws PackageManager.NameNotFoundException {
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null) return false;

        // 1. 基础信息
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, spec.id).setShortLabel(spec.shortLabel).setIntent(new Intent(new Intent(spec.intent)));

        // 2. 图标
        Icon icon = null;
        ShortcutIcon si = spec.icon;
        if (si instanceof ShortcutIcon.ResourceIcon) {
            ShortcutIcon.ResourceIcon ri = (ShortcutIcon.ResourceIcon) si;
            String name = ri.resourceName;
            // A resource icon whose resourceName is a non-empty package other than this app's is
            // loaded through that package's context; an empty name or this app's own package uses
            // the given context. createPackageContext throws NameNotFoundException if that package
            // is absent.
            Context sourceContext = !TextUtils.isEmpty(name) && !name.equals(context.getPackageName()) ?
                    context.createPackageContext(name,0) : context;
            icon = Icon.createWithResource(sourceContext, ri.resourceId);
        }else if (si instanceof ShortcutIcon.BitmapIcon) {
            Bitmap bmp = ((ShortcutIcon.BitmapIcon) si).bitmap;
            icon = Icon.createWithBitmap(bmp);
        }else {
            // Any other icon type, including a null icon, is rejected.
            throw new IllegalArgumentException("Unsupported shortcut icon type.");
        }
        builder.setIcon(icon);

        // 3. 可选扩展
        if (!TextUtils.isEmpty(spec.longLabel)) {
            builder.setLongLabel(spec.longLabel);
        }
        if (!TextUtils.isEmpty(spec.disabledMessage)) {
            builder.setDisabledMessage(spec.disabledMessage);
        }

        // 4. Categories
        Set<String> categories = spec.categories == null ? null : new HashSet<>(spec.categories);
        // The categories are copied into a new set and applied only when non-empty.
        if (categories != null && !categories.isEmpty()) {
            builder.setCategories(categories);
        }

        // 5. 发起请求
        return sm.requestPinShortcut(builder.build(), callback);
    }


    /**
     * 是否支持“添加到桌面”
     */
    public static boolean isPinShortcutSupported(Context context) {
        try {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            return sm != null && sm.isRequestPinShortcutSupported();
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * 指定 ID 的快捷方式是否已被固定
     *
     * @param context 上下文
     * @param shortcutId 快捷方式 ID
     * @return 已固定返回 true
     */
    public static boolean isShortcutPinned(Context context, String shortcutId) {
        try {
            ShortcutManager sm = context.getSystemService(ShortcutManager.class);
            if (sm == null) return false;
            List<ShortcutInfo> pinned = sm.getPinnedShortcuts();
            // Does a linear scan of the pinned shortcuts. If any exist, a null shortcutId throws
            // here and the catch reports false.
            for (ShortcutInfo info : pinned) {
                if (shortcutId.equals(info.getId())) return true;
            }
            return false;
        } catch (Throwable ignore) {
            return false;
        }
    }
}
