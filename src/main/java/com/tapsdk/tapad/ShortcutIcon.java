/*
 * Describes a shortcut icon as either an Android resource reference or a bitmap. Both constructors
 * reject invalid input. validate lets holders re-check an icon, and the base version does nothing,
 * so BitmapIcon relies on its constructor's null check.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Objects;

/**
 * 快捷方式的图标描述。
 */
public abstract class ShortcutIcon {

    /**
     * 使用资源名称和资源 ID 的图标。
     */
    public static final class ResourceIcon extends ShortcutIcon {
        /** 资源名称；为空时为 null。 */
        public final String resourceName;
        /** Android 资源 ID，不为 0。 */
        public final int resourceId;

        public ResourceIcon(String resourceName, int resourceId) {
            // A zero id is rejected because Android never assigns 0 as a valid resource id.
            if (resourceId == 0) {
                throw new IllegalArgumentException("Shortcut icon resource id must not be 0.");
            }
            // An empty name is normalised to null, so consumers only need to test for null.
            this.resourceName = TextUtils.isEmpty(resourceName) ? null : resourceName;
            this.resourceId = resourceId;
        }

        @Override
        public final void validate() {
            if (resourceId == 0) {
                throw new IllegalArgumentException("Shortcut icon resource id must not be 0.");
            }
        }
    }

    /**
     * 使用位图的图标。
     */
    public static final class BitmapIcon extends ShortcutIcon {
        /** 图标位图。 */
        public final Bitmap bitmap;

        public BitmapIcon(Bitmap bitmap) {
            this.bitmap = Objects.requireNonNull(bitmap, "Shortcut icon bitmap must not be null.");
        }
    }

    /**
     * 校验图标引用。
     */
    public void validate() {
    }
}
