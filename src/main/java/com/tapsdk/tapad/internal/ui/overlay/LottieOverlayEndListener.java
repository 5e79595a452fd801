/*
 * Turns the end of a non-looping overlay animation into an ANIMATION_END event on the overlay's
 * handler. No event is sent if the overlay is released or stopped, or if it has no config.
 */
package com.tapsdk.tapad.internal.ui.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.tapsdk.tapad.LottieConfig;

/**
 * AnimatorListener to handle animation end
 */
public final class LottieOverlayEndListener extends AnimatorListenerAdapter {
    public final LottieOverlayView overlayView;

    public LottieOverlayEndListener(LottieOverlayView overlayView) {
        this.overlayView = overlayView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!overlayView.released && !overlayView.stopped) {
            // 检查是否需要循环播放
            LottieConfig config = overlayView.config;
            if (config == null || config.loop) {
                // 对于循环播放或无配置的情况，不执行结束监听
                return;
            }
            // Posting queues handleEvent on the overlay's handler instead of running it inside the
            // animator callback.
            overlayView.handler.post(() -> overlayView.handleEvent(LottieOverlayView.EventType.ANIMATION_END));
        }
    }

}
