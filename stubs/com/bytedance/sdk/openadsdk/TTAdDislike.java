package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's "not interested" dialog.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
