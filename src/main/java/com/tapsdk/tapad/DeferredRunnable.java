/*
 * Seeks the drawable's animator to a fixed frame, or, while the drawable has no composition yet,
 * queues a fresh copy of itself on the drawable's pending tasks.
 */
package com.tapsdk.tapad;

public final class DeferredRunnable implements AnimatedDrawable.ProgressCallback{
    public final AnimatedDrawable target;
    public final int index;

    public DeferredRunnable(AnimatedDrawable drawable, int index) {
        this.target = drawable;
        this.index = index;
    }

    @Override
    public void run() {
        if (target.composition==null) {
            target.pendingTasks.add(new DeferredRunnable(target, index));
        } else {
            target.animator.setFrame(index);
        }
    }
}
