/*
 * Hosts a playable page with JavaScript and DOM storage enabled and media allowed to start on its
 * own. Embedding code sets the lifecycle callback, the page-finished listener and the render type
 * before loading. Every finished load then reruns the environment script and reapplies the mute
 * state, so a reload or navigation keeps both. Calls from the page come through Bridge and are
 * forwarded on the UI thread. release drops the callbacks and the bridge.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tapsdk.tapad.AdPlaybackCallback;
import com.tapsdk.tapad.MraidScriptCallback;
import com.tapsdk.tapad.MraidTrackingInfo;

/**
 * Web view of a playable (MRAID) ad. After each page load it publishes the MRAID environment
 * (window.MRAID_ENV) and the mute state, then tells the page-finished listener. The page drives
 * the game's life cycle through window.TapAdPlayable: gameEnd, installApp, renderFailed, close.
 */
public class MRAIDWebView extends WebView {
    public MraidTrackingInfo trackingInfo;
    public AdPlaybackCallback gameLifeCircle;
    public Runnable pageFinishedListener;
    public String renderType;
    /**
     * Starts muted. The value is kept so it can be reapplied after each load and used as the
     * fallback in requestMutedState.
     */
    public boolean muted = true;

    public MRAIDWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the page start audio or video without a tap, which a playable needs before the user
        // has touched it.
        settings.setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new Bridge(), "TapAdPlayable");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every page load, not once. The script's last expression, 'ok', is the
                // value handed to MraidScriptCallback. renderType is added only when set, e.g.
                // 'video' yields ...,sdkVersion:'1.0',renderType:'video'}.
                evaluateJavascript("window.MRAID_ENV={version:'3.0',sdk:'TapAD',sdkVersion:'1.0'"
                        + (renderType == null ? "" : ",renderType:'" + renderType + "'") + "};'ok'",
                        new MraidScriptCallback(MRAIDWebView.this));
                // A new page starts without the forced mute state, so it is reapplied here before
                // the listener runs.
                setMuted(muted);
                if (pageFinishedListener != null) {
                    pageFinishedListener.run();
                }
            }
        });
    }

    public final void setGameLifeCircleInterface(AdPlaybackCallback callback) {
        this.gameLifeCircle = callback;
    }

    public final void setOnPageFinishedListener(Runnable listener) {
        this.pageFinishedListener = listener;
    }

    public final void setPlayableTrackingRenderType(String renderType) {
        this.renderType = renderType;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
        // The guard makes this a no-op on pages without forceMuted. The field is still updated and
        // then serves as requestMutedState's fallback.
        evaluateJavascript("window.forceMuted && window.forceMuted(" + muted + ");", null);
    }

    /** Reads the page's own mute state (window.isMuted()), or the last one set when it has none. */
    public final void requestMutedState(ValueCallback<Boolean> callback) {
        // evaluateJavascript delivers the result as JSON text, so only a literal true maps to
        // true. Anything else, such as false or null, yields false.
        evaluateJavascript("(function(){return window.isMuted ? !!window.isMuted() : " + muted + ";})()",
                value -> callback.onReceiveValue("true".equals(value)));
    }

    /**
     * After the fields are cleared, pending Bridge posts and later page loads find nothing to
     * call. The web view itself is not destroyed here.
     */
    public final void release() {
        gameLifeCircle = null;
        pageFinishedListener = null;
        removeJavascriptInterface("TapAdPlayable");
    }

    /**
     * JavascriptInterface methods run on a WebView thread rather than the UI thread. Each one
     * therefore posts to the view and checks gameLifeCircle only when the post runs, by which time
     * release may have cleared it.
     */
    final class Bridge {
        @JavascriptInterface
        public void gameEnd() {
            post(() -> {
                if (gameLifeCircle != null) {
                    gameLifeCircle.startPlayback();
                }
            });
        }

        @JavascriptInterface
        public void installApp() {
            post(() -> {
                if (gameLifeCircle != null) {
                    gameLifeCircle.resumePlayback();
                }
            });
        }

        @JavascriptInterface
        public void renderFailed() {
            post(() -> {
                if (gameLifeCircle != null) {
                    gameLifeCircle.pausePlayback();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(() -> {
                if (gameLifeCircle != null) {
                    gameLifeCircle.stopPlayback();
                }
            });
        }
    }
}
