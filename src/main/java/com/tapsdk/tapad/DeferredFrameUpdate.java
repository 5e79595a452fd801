/*
 * run either queues a new copy of itself on the drawable's pending tasks while no composition is
 * loaded, or sets the animator's frame range at once.
 */
package com.tapsdk.tapad;

/**
 * Sets the animator's maximum frame, keeping its minimum; it waits for a composition like the
 * other deferred tasks.
 */
public final class DeferredFrameUpdate implements AnimatedDrawable.ProgressCallback {
    public final AnimatedDrawable target;
    public final int frame;

    public DeferredFrameUpdate(AnimatedDrawable target, int frame) {
        this.target = target;
        this.frame = frame;
    }

    @Override
    public final void run() {
        if (target.composition == null) {
            // The queued copy carries the same target and frame, so the retry repeats this exact
            // update.
            target.pendingTasks.add(new DeferredFrameUpdate(target, frame));
        } else {
            target.animator.setMinAndMaxFrames(target.animator.minFrame, frame);
        }
    }
}
