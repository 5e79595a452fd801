/*
 * Stores the video's pixel size and hands it to the surface holder as the buffer size. onMeasure
 * then shrinks one side to keep the aspect ratio; until a positive size is set, the view measures
 * like a plain view.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface an ad video plays on. Once the video size is known it measures itself to the
 * largest box of that aspect ratio that fits the space it is given.
 */
public class VideoSurfaceView extends SurfaceView {
    public int videoWidth;
    public int videoHeight;

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setVideoSize(int width, int height) {
        // Skipping an unchanged size avoids a needless relayout.
        if (width == videoWidth && height == videoHeight) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the parent's size for exact or at-most specs, and the video size
        // when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Example: a 1280x720 video in a 1000x1000 box gets 1000x562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
