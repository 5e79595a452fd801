/*
 * Holds the process-wide state of one captcha flow. showIdentifyCodePage sets antiBrushProcessing
 * and starts IdentifyCodeWebViewActivity with the force-show flag and both game ids as extras. The
 * manager only stores the IIdentifyCallback, so callers register it before opening the page.
 * Nothing here clears antiBrushProcessing; that takes a call to setAntiBrushProcessing(false).
 */
package com.cynono.anit.brush.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynono.anit.brush.activity.IdentifyCodeWebViewActivity;
import com.cynono.anit.brush.callback.IIdentifyCallback;

/**
 * 防刷图形验证流程：打开验证码页面，页面返回结果后交给 identifyCallback
 */
public class AntiBrushManager {

    /**
     * Created eagerly, so every caller shares the same flag and callback.
     */
    private static final AntiBrushManager INSTANCE = new AntiBrushManager();

    /**
     * volatile, so a flag written on one thread is seen by reads on another thread.
     */
    private volatile boolean antiBrushProcessing;
    private IIdentifyCallback identifyCallback;

    private AntiBrushManager() {
    }

    public static AntiBrushManager getInstance() {
        return INSTANCE;
    }

    public boolean isAntiBrushProcessing() {
        return antiBrushProcessing;
    }

    public void setAntiBrushProcessing(boolean antiBrushProcessing) {
        this.antiBrushProcessing = antiBrushProcessing;
    }

    public IIdentifyCallback getIdentifyCallback() {
        return identifyCallback;
    }

    public void setIdentifyCallback(IIdentifyCallback identifyCallback) {
        this.identifyCallback = identifyCallback;
    }

    /**
     * Marks the flow as processing and opens the captcha page; with isForceShow, Back on the page
     * does not close it.
     */
    public void showIdentifyCodePage(Context context, boolean isForceShow, String gameId, String cGameId) {
        antiBrushProcessing = true;
        Intent intent = new Intent(context, IdentifyCodeWebViewActivity.class);
        intent.putExtra(IdentifyCodeWebViewActivity.IS_H5_FORCE_SHOW_KEY, isForceShow);
        intent.putExtra(IdentifyCodeWebViewActivity.URL_PARAM_GAME_ID, gameId);
        intent.putExtra(IdentifyCodeWebViewActivity.URL_PARAM_C_GAME_ID, cGameId);
        // A non-activity context has no task of its own to start into, so the page is given a new
        // one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
