/*
 * Callback that sets the animator's minimum frame to a stored value and keeps its current maximum
 * frame. If the drawable has no composition yet, it queues a new copy of itself in pendingTasks.
 */
package com.tapsdk.tapad;

public final class DeferredSeekTask implements AnimatedDrawable.ProgressCallback {
    public final AnimatedDrawable owner;
    public final int targetValue;

    public DeferredSeekTask(AnimatedDrawable drawable, int value) {
        this.owner = drawable;
        this.targetValue = value;
    }

    @Override
    public final void run() {
        AnimatedDrawable d = this.owner;
        int v = this.targetValue;
        if (d.composition == null) {
            // No composition yet: retry once one is set
            d.pendingTasks.add(new DeferredSeekTask(d, v));
        } else {
            FrameAnimator animator = d.animator;
            animator.setMinAndMaxFrames(v, (int) animator.maxFrame);
        }
    }
}
