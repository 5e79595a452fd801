/*
 * Hosts a CircularProgressView that fills the overlay, which starts hidden, and redraws it with
 * geometry scaled from size in dp. A main-looper handler, progressTask and the running flag hold a
 * progress animation. On detach, the task is removed if running is set, and then every callback
 * and message queued on the handler is cleared.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.ProgressAnimator;
import com.tapsdk.tapad.internal.ui.views.banner.CircularProgressView;

import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadProgressOverlay extends FrameLayout {
    public CircularProgressView progressView;
    public float progress = 0f;
    public int size;
    public boolean reverse;
    public Handler handler;
    public ProgressAnimator progressTask;
    /**
     * Atomic flag that onDetachedFromWindow reads and clears to stop the progress animation.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public DownloadProgressOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        progressView = new CircularProgressView(context);
        LayoutParams progressParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(progressView, progressParams);
        handler = new Handler(Looper.getMainLooper());
        setVisibility(GONE);
    }

    /**
     * Sizes are fixed fractions of size in dp, converted to px. For size 36 they come to about 14,
     * 11.5, 3, 8 and 2 dp, plus a fixed 3 dp. The value goes only to the view, and the progress
     * field is not updated here.
     */
    public final void applyProgress(float value) {
        progressView.updateProgress(
                value,
                DensityUtils.dpToPx(size * 0.389f),
                DensityUtils.dpToPx(size * 0.319f),
                DensityUtils.dpToPx(size * 0.083f),
                DensityUtils.dpToPx(size * 0.222f),
                DensityUtils.dpToPx(size * 0.056f),
                reverse,
                DensityUtils.dpToPx(3)
        );
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (running.get()) {
            if (progressTask != null && handler != null) {
                handler.removeCallbacks(progressTask);
            }
            running.set(false);
        }
        if (handler != null) {
            // A null token removes everything queued on this handler, including posts made while
            // running was false.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public float getProgress() {
        return progress;
    }
}
