/*
 * Declares the operations through which a runtime surface builds and updates native views. Each
 * view is named by the int handle passed to createView, and every later call addresses it by that
 * handle; appendView joins those handles into a parent-child tree. Input flows the other way: the
 * host calls the TouchListener or Runnable registered for a handle.
 */
package com.tapsdk.tapad.internal.runtime;

/**
 * The native side of a runtime surface: what the runtime renders a surface's views into. The
 * runtime forwards a module's view commands to it and hands touches back through TouchListener.
 */
public interface RuntimeViewHost {

    /**
     * The handle given here is the key that every later call uses for this view.
     */
    void createView(int handle, int type, String id);

    /** Adds the child view to the parent container; nothing happens if either is unknown. */
    void appendView(int parentHandle, int childHandle);

    void applyStyle(int handle, String property, String value);

    void setTextOrLabel(int handle, String text);

    void loadImage(int handle, String src);

    void removeView(int handle);

    void setTouchListener(int handle, TouchListener listener, int consume);

    void setClickAction(int handle, Runnable action);

    void showModal(int anchorHandle, int windowHandle, int callbackId, int centerX, int centerY);

    /** Shows the content view in an overlay window, its options as JSON. */
    void showOverlay(int handle, int anchorHandle, int contentHandle, String optionsJson, int callbackId);

    void dismissAllOverlays();

    void measureView(int handle, float[] output);

    void cleanup();

    interface TouchListener {
        /** action: 0 down, 1 move, 2 up, 3 cancel; positions in px. */
        void onTouchEvent(int action, float x, float y, float rawX, float rawY, int pointerId,
                          int actionIndex, int pointerCount, long eventTime);
    }
}
