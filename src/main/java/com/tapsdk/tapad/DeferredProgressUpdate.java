/*
 * Applies a 0–1 progress value as the animation's maximum frame. If the composition is not loaded
 * yet, the update is queued on the drawable's pending tasks.
 */
package com.tapsdk.tapad;

public final class DeferredProgressUpdate implements AnimatedDrawable.ProgressCallback {

    public final AnimatedDrawable target;
    public final float progress;

    public DeferredProgressUpdate(AnimatedDrawable target, float progress) {
        this.target = target;
        this.progress = progress;
    }

    @Override
    public final void run() {
        AnimatedDrawable target = this.target;
        float progress = this.progress;
        AnimationComposition composition = target.composition;
        if (composition == null) {
            // not loaded yet: retry once the composition is set
            target.pendingTasks.add(new DeferredProgressUpdate(target, progress));
        } else {
            // The progress is interpolated between the composition's first and last frames. For
            // example, start 0, end 60 and progress 0.5 give frame 30. The animator keeps its
            // current minimum frame, and the result becomes the maximum.
            int frame = (int) MathUtils.lerp(composition.startFrame, composition.endFrame, progress);
            if (target.composition == null) {
                target.pendingTasks.add(new DeferredFrameUpdate(target, frame));
            } else {
                FrameAnimator animator = target.animator;
                animator.setMinAndMaxFrames((int) animator.minFrame, frame);
            }
        }
    }
}
