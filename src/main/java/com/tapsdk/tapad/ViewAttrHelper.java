/*
 * Applies view attributes shared by all runtime view kinds from string key and value pairs,
 * converting dp lengths to px with the given density. A true result means the key was claimed. A
 * false result leaves the key for the kind's own handling.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Attributes every runtime view takes, whatever its kind: visibility, translation (dp), rotation,
 * elevation (zIndex, dp) and enabled.
 */
public final class ViewAttrHelper {

    /** True when the key is a common attribute and was applied. */
    public static boolean applyCommonAttribute(View view, String key, String value, float density) {
        // A null key or value claims nothing, so the caller still gets to handle the pair.
        if (key == null || value == null) {
            return false;
        }
        try {
            switch (key) {
                case "visible":
                    // Only "true" or "1" show the view; any other value, such as "yes", makes it
                    // INVISIBLE, never GONE.
                    view.setVisibility("true".equals(value) || "1".equals(value) ? View.VISIBLE : View.INVISIBLE);
                    return true;
                case "visibility":
                    // Unknown values, including "visible", fall back to VISIBLE.
                    view.setVisibility("gone".equals(value) ? View.GONE
                            : "invisible".equals(value) || "hidden".equals(value) ? View.INVISIBLE : View.VISIBLE);
                    return true;
                case "translationX":
                    // dp to px: translationX "4" at density 2.5 becomes 10 px.
                    view.setTranslationX(Float.parseFloat(value) * density);
                    return true;
                case "translationY":
                    view.setTranslationY(Float.parseFloat(value) * density);
                    return true;
                case "rotation":
                    // Rotation is in degrees and is not scaled by density.
                    view.setRotation(Float.parseFloat(value));
                    return true;
                case "zIndex":
                    // zIndex is applied as translationZ in px: "2" at density 3 gives 6.
                    view.setTranslationZ(Float.parseFloat(value) * density);
                    return true;
                case "enabled":
                    view.setEnabled("true".equals(value) || "1".equals(value));
                    return true;
                default:
                    // Unrecognised keys return false so the caller can try the kind's own
                    // attributes.
                    return false;
            }
        } catch (NumberFormatException e) {
            // A bad number is taken as handled, so the kind's own keys do not see it.
            return true;
        }
    }
}
