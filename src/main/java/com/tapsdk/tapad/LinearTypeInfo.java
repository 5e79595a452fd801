/*
 * Describes a LinearLayout component with type code 103 and name "linear", and keeps the screen
 * density read from the given Context when it is built.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.LinearLayout;

public final class LinearTypeInfo extends AdComponent<LinearLayout, Object> {
    public final float density;

    public LinearTypeInfo(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final int getType() {
        return 103;
    }

    @Override
    public final String getName() {
        return "linear";
    }
}
