/*
 * Glide target that finishes a reward dialog's shortcut pin request once its icon image load ends.
 * Either outcome clears the fragment's iconTarget. Then, if the fragment is still added and a
 * shortcut is still pending, it requests the pin: with the loaded bitmap on success, or with the
 * fallback resource icon on failure.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;

public final class RewardImageTarget extends CustomTarget {
    public final RewardDialogFragment fragment;
    public final Context context;
    public final Intent intent;
    public final ShortcutIcon icon;
    public RewardImageTarget(RewardDialogFragment fragment, Context context, Intent intent, ShortcutIcon.ResourceIcon resourceIcon) {
        this.fragment = fragment;
        this.context = context;
        this.intent = intent;
        this.icon = resourceIcon;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // 无需处理
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The resource is cast to Bitmap, so the Glide request feeding this target must load a
        // bitmap.
        Bitmap loadedBitmap = (Bitmap) resource;
        fragment.iconTarget = null;
        if (fragment.isAdded() && fragment.pendingShortcut.get()) {
            fragment.requestPinShortcut(context, intent, new ShortcutIcon.BitmapIcon(loadedBitmap));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        fragment.iconTarget = null;
        if (fragment.isAdded() && fragment.pendingShortcut.get()) {
            fragment.requestPinShortcut(context, intent, icon);
        }
    }
}
