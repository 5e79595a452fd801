package com.tapsdk.tapad;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.game.usdk.plugin.ad.tapadn.R;

/**
 * Glide target that shows a downloaded bitmap as the text's left drawable, stored in a view tag.
 */
public final class DrawableTextTarget extends CustomTarget<Bitmap> {
    public final TextView textView;
    public final int size;
    public final TextViewStyler helper;

    public DrawableTextTarget(TextViewStyler helper, int width, int height, TextView textView, int size) {
        super(width, height);
        this.helper = helper;
        this.textView = textView;
        this.size = size;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        Drawable left = new BitmapDrawable(textView.getResources(), resource);
        // Always drawn as a size-by-size square, whatever the bitmap's own dimensions.
        left.setBounds(0, 0, size, size);
        // The drawable is stored in the tag first, and the text is then rebuilt so that
        // setDrawableText can pick it up.
        textView.setTag(R.id.tapad_dirichlet_drawable_left_tag, left);
        // refresh drawable after downloaded
        refreshText();
    }

    /**
     * Rebuilds the text so that setDrawableText picks up the tag's drawable. With empty text the
     * drawable is only stored and does not appear until a later setDrawableText call.
     */
    private void refreshText() {
        CharSequence text = textView.getText();
        if (text != null && text.length() != 0) {
            String content = text.toString();
            // strip leading zero-width space placeholders
            if (content.length() >= 2 && content.charAt(0) == '\u200b' && content.charAt(1) == '\u200b') {
                content = content.substring(2);
            } else if (content.length() > 0 && content.charAt(0) == '\u200b') {
                content = content.substring(1);
            }
            helper.setDrawableText(textView, content);
        }
    }

    /**
     * Drops the stored drawable and rebuilds the text so the bitmap is no longer drawn.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        textView.setTag(R.id.tapad_dirichlet_drawable_left_tag, null);
        refreshText();
    }
}
