/*
 * Turns a progress fraction into a frame number and sets it as the animator's minimum frame,
 * keeping its maximum frame. If the drawable has no composition yet, the seek is queued on
 * pendingTasks to run later.
 */
package com.tapsdk.tapad;

public final class FrameSeekTask implements AnimatedDrawable.ProgressCallback {
    public final AnimatedDrawable owner;

    public final float frame;

    @Override
    public final void run() {
        AnimatedDrawable selfObj = this.owner;
        float frameValue = this.frame;

        AnimationComposition composition = selfObj.composition;
        if (composition == null) {
            selfObj.pendingTasks.add(new FrameSeekTask(selfObj, frameValue));
        } else {
            // Interpolates between the composition's start and end frames. For example, start 0,
            // end 100 and frame 0.25 give frame 25.
            int targetFrame = (int) MathUtils.lerp(composition.startFrame, composition.endFrame, frameValue);
            AnimationComposition current = selfObj.composition;
            if (current == null) {
                selfObj.pendingTasks.add(new DeferredSeekTask(selfObj, targetFrame));
            } else {
                FrameAnimator animator = selfObj.animator;
                animator.setMinAndMaxFrames(targetFrame, (int) animator.maxFrame);
            }
        }
    }

    public FrameSeekTask(AnimatedDrawable drawable, float frameValue) {
        this.owner = drawable;
        this.frame = frameValue;
    }
}
