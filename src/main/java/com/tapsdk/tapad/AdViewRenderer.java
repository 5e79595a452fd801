/*
 * Contract for drawing an AdInfo into a RelativeLayout through an AdViewHolder and reporting an
 * int layout type.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

public interface AdViewRenderer
{
    void render(Context context, RelativeLayout relativeLayout, AdViewHolder adViewHolder, AdInfo adInfo);

    int getLayoutType();
}
