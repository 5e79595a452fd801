/*
 * A Glide target that waits for an icon load and then asks the ClickHandler to create a shortcut
 * for the stored intent. Both outcomes first clear the host's pendingTarget. On success the loaded
 * bitmap becomes the icon; on failure the resource icon passed to the constructor is used instead.
 */
package com.tapsdk.tapad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class IconLoadTarget extends CustomTarget {
    public final ClickHandler host;
    public final Intent intent;
    public final ShortcutIcon callback;

    public IconLoadTarget(ClickHandler clickHandler, Intent intent, ShortcutIcon.ResourceIcon resourceIcon) {
        this.host = clickHandler;
        this.intent = intent;
        this.callback = resourceIcon;
    }

    @Override // com.bumptech.glide.request.target.Target
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override // com.bumptech.glide.request.target.Target
    public final void onLoadFailed(Drawable drawable) {
        this.host.pendingTarget = null;
        this.host.createShortcut(this.intent, this.callback);
    }

    @Override // com.bumptech.glide.request.target.Target
    public final void onResourceReady(Object resource, Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        this.host.pendingTarget = null;
        this.host.createShortcut(this.intent, new ShortcutIcon.BitmapIcon(bitmap));
    }
}
