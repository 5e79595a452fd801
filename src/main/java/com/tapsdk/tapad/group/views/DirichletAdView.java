/*
 * Hosts exactly one network ad view and remembers its kind and network type for callers.
 * setAdContent replaces whatever the view held, first detaching the new content from any previous
 * parent. destroy empties the view and removes it from its own parent, leaving kind and type
 * unchanged.
 */
package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.AdNetworkType;

/**
 * The view the app gets for a banner or an express feed ad: it holds the network's view, at the
 * size given or as the network sizes it.
 */
public class DirichletAdView extends FrameLayout {

    private String kind = "";
    private AdNetworkType networkType = AdNetworkType.AD_UNKOWN;

    public DirichletAdView(Context context) {
        super(context);
    }

    public void setAdContent(View content, String kind, AdNetworkType networkType) {
        // Defaults to full width and the content's own height.
        setAdContent(content, kind, networkType, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** width and height in px; a negative value keeps the network's own size. */
    public void setAdContent(View content, String kind, AdNetworkType networkType, int width, int height) {
        this.kind = kind;
        this.networkType = networkType;
        removeAllViews();
        // A view can have only one parent, so addView would throw if content were still attached
        // elsewhere.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // Only positive sizes are used as pixels; 0 or a negative value becomes MATCH_PARENT width
        // or WRAP_CONTENT height. For example, width 300 with height 0 gives 300 px by wrap
        // content.
        addView(content, new LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** "banner" or "express_feed". */
    public String getKind() {
        return kind;
    }

    public AdNetworkType getNetworkType() {
        return networkType;
    }

    public void destroy() {
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
