/*
 * Hosts the video's rendering view, sizes it to fit this frame without changing its aspect ratio,
 * and tracks whether that view's surface can be used. refreshSurface must run whenever the surface
 * may have changed, and callers compare getGeneration with the value they captured earlier.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame a runtime video plays in: it holds the video's surface view and fits it to the
 * video's size, centred and keeping its aspect ratio. generation changes whenever the surface is
 * renewed, so playback started for an older surface can tell.
 */
public final class VideoContainerView extends FrameLayout {
    public boolean released;
    public boolean surfaceReady;
    public Runnable surfaceListener;
    public View videoView;
    public SurfaceHolder.Callback surfaceHolderCallback;
    public int videoWidth;
    public int videoHeight;
    public int generation;

    public VideoContainerView(Context context) {
        super(context);
    }

    public final int getGeneration() {
        return generation;
    }

    /** Starts a new generation; the surface counts as ready again once its view has one. */
    public final void refreshSurface() {
        // Bumped before readiness is read again, so work tied to the old number counts as stale
        // even when the new surface is ready at once.
        generation++;
        // If videoView is null or of neither known type, surfaceReady keeps its previous value.
        if (videoView instanceof VideoTextureView) {
            surfaceReady = ((VideoTextureView) videoView).isAvailable();
        } else if (videoView instanceof VideoSurfaceView) {
            surfaceReady = ((VideoSurfaceView) videoView).getHolder().getSurface().isValid();
        }
    }

    public final void applyVideoSize(View child) {
        int width = getWidth();
        int height = getHeight();
        if (child == null || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // E.g. a 1080x1920 frame and a 1920x1080 video give scales 0.5625 and 1.78; the smaller
        // wins, so the child is 1080x608, centred with bars above and below.
        float scale = Math.min(width / (float) videoWidth, height / (float) videoHeight);
        child.setLayoutParams(new LayoutParams(Math.round(videoWidth * scale), Math.round(videoHeight * scale),
                Gravity.CENTER));
    }
}
