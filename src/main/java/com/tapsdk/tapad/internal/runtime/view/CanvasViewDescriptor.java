/*
 * Registers the canvas component under view type 6 and the name "Canvas", and turns text into
 * CanvasView values and colors.
 */
package com.tapsdk.tapad.internal.runtime.view;

import android.graphics.Color;

import com.tapsdk.tapad.AdComponent;

public final class CanvasViewDescriptor extends AdComponent<CanvasView, Object> {

    @Override public final int getViewType() { return 6; }
    @Override public final String getName() { return "Canvas"; }


    // ── value parsing ─────────────────────────────────────────────

    public static CanvasView.Value parseValue(String s) {
        // s must be non-null. "var:progress*360" gives variable progress with scale 360,
        // "var:progress" keeps scale 1, and any other text must parse as a float or
        // NumberFormatException is thrown.
        s = s.trim();
        if (s.startsWith("var:")) {
            String name = s.substring(4);
            int starIdx = name.indexOf('*');
            // starIdx > 0 requires a name before '*', so "var:*2" becomes a variable literally
            // named "*2".
            if (starIdx > 0) {
                String varName = name.substring(0, starIdx).trim();
                float scale = Float.parseFloat(name.substring(starIdx + 1).trim());
                CanvasView.Value v = new CanvasView.Value();
                v.variable = varName;
                v.scale = scale;
                return v;
            }
            CanvasView.Value v = new CanvasView.Value();
            v.variable = name;
            return v;
        }
        float val = Float.parseFloat(s);
        CanvasView.Value v = new CanvasView.Value();
        v.constant = val;
        return v;
    }

    public static int parseColor(String s) {
        // Null, empty or unparseable text all yield opaque white.
        if (s == null || s.isEmpty()) return 0xFFFFFFFF;
        try { return Color.parseColor(s.trim()); } catch (Exception e) { return 0xFFFFFFFF; }
    }
}
