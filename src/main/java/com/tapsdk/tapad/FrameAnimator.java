package com.tapsdk.tapad;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Runs the frame of an animation from minFrame to maxFrame at the composition's frame rate times
 * speed; a negative speed plays backwards. frame holds the current frame.
 */
public final class FrameAnimator extends ValueAnimator {
    public float speed = 1f;
    public float frameRate = 30f;
    public float minFrame;
    public float maxFrame;
    public float frame;

    public FrameAnimator() {
        setInterpolator(new LinearInterpolator());
        setFloatValues(0f, 0f);
        // Registered first, so later listeners read the new frame.
        addUpdateListener(animator -> frame = (float) animator.getAnimatedValue());
    }

    public void setComposition(AnimationComposition composition) {
        frameRate = composition.frameRate;
        setMinAndMaxFrames(composition.startFrame, composition.endFrame);
    }

    /**
     * Limits the frames played; the current frame is moved inside them.
     */
    public void setMinAndMaxFrames(float min, float max) {
        minFrame = min;
        maxFrame = max;
        setFloatValues(min, max);
        setFrame(Math.max(min, Math.min(max, frame)));
    }

    /**
     * Moves to the frame at once, telling the update listeners; a later start plays on from it.
     */
    public void setFrame(float value) {
        frame = value;
        if (maxFrame > minFrame) {
            setCurrentFraction((value - minFrame) / (maxFrame - minFrame));
        }
    }

    public void playAnimation() {
        if (speed == 0f || maxFrame <= minFrame) {
            return;
        }
        setDuration((long) ((maxFrame - minFrame) / frameRate * 1000f / Math.abs(speed)));
        if (speed < 0f) {
            reverse();
        } else {
            start();
        }
    }

    /**
     * Stops the frame updates without reporting an end: the animation pauses, and the next play
     * starts it again. stopRunning changes nothing: a ValueAnimator stops counting as running only
     * by reporting an end.
     */
    public void stopUpdates(boolean stopRunning) {
        if (isStarted()) {
            pause();
        }
    }
}
