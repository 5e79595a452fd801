/*
 * A plain SurfaceView subclass; VideoContainerView tells it apart by type and checks its holder's
 * surface for validity.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface a runtime video draws on when it plays on a SurfaceView.
 */
public final class VideoSurfaceView extends SurfaceView {
    public VideoSurfaceView(Context context) {
        super(context);
    }
}
