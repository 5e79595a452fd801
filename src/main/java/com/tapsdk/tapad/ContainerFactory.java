/*
 * Describes the video component to the ad layout code by the name video and type id 3, and keeps
 * the display density read from the context's resources at construction.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The video container (type 3): a black FrameLayout that takes the common attributes only.
 */
public final class ContainerFactory extends AdComponent<FrameLayout, Object> {
    public final float density;

    public ContainerFactory(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final String getName() {
        return "video";
    }

    @Override
    public final int getTypeId() {
        return 3;
    }
}
