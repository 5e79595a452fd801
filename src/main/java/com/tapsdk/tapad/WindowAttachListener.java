/*
 * One-shot attach listener. It removes itself first, so later re-attachments do not request insets
 * again, and then asks the framework to dispatch insets anew.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * Asks for the window insets once the download bar's container is attached, then stops listening.
 */
public final class WindowAttachListener implements View.OnAttachStateChangeListener {

    @Override
    public final void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        v.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
    }
}
