/*
 * Callback contract for express feed rendering: success with the view, or failure with a code and
 * a message.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * The result of rendering a feed ad with the SDK's templates.
 */
public interface ExpressRenderListener {
    void onRenderSuccess(View view);

    void onRenderFail(View view, TapFeedAd ad, int code, String message);
}
