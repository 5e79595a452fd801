package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The interstitial's ad card in landscape: the same card, in the narrower centred column the
 * layout gives it.
 */
public class FloatBottomLandscapeBannerView extends FloatBottomPortraitBannerView {

    public FloatBottomLandscapeBannerView(Context context) {
        super(context);
    }

    public FloatBottomLandscapeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
