/*
 * ImageView that scales its logo with CENTER_INSIDE and falls back to a bundled default drawable.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branefen.baselibs.utils.ResourceMan;

/**
 * 登录框上的 SDK logo（可选的 iv_sdk_logo），是否显示由 AccountManager.isShowLogo 决定
 */
public class LogoView extends ImageView {

    public LogoView(Context context) {
        // Passes null attrs, so a view built in code always starts with the default logo.
        this(context, null);
    }

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only fills in the default when the layout gave no src, so a drawable set in XML wins.
        if (getDrawable() == null) {
            setImageResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_default_logo"));
        }
        setScaleType(ScaleType.CENTER_INSIDE);
    }
}
