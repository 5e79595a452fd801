/*
 * A TextureView that listens to its own texture and keeps a Surface wrapping it for the player,
 * running the ready callback each time a new Surface is made.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * The surface a runtime video draws on when it plays on a TextureView; the callback hears when
 * its surface can take frames.
 */
public final class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public Surface surface;
    public Runnable surfaceReadyCallback;

    public VideoTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * Only availability events after this call run it.
     */
    public final void setSurfaceReadyCallback(Runnable callback) {
        surfaceReadyCallback = callback;
    }

    public final void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The callback runs after surface is set, so it can read the new Surface.
        surface = new Surface(texture);
        if (surfaceReadyCallback != null) {
            surfaceReadyCallback.run();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        releaseSurface();
        // Returning true lets the view release the SurfaceTexture itself once the Surface over it
        // is gone.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
