/*
 * Configures the Douyin SDK from the app id and starts authorization requests, keeping one pending
 * listener per request state in a static map until DouYinEntryActivity claims it. init configures
 * the factory that auth later uses to create the API.
 */
package com.galrotor.component.third.douyin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.HashMap;
import java.util.Map;

final class DouYinHelper {

    private static final Map<String, OnAuthListener> authListeners = new HashMap<>();

    static void init(Context appContext, String appId) {
        DouYinOpenSDKConfig douYinOpenSDKConfig = new DouYinOpenSDKConfig.Builder().context(appContext)
                .clientKey(appId) // 设置clientKey
                .autoStartTracker(true) //  开启SDK初始化时自动启动tracker
                .build();
        DouYinOpenApiFactory.initConfig(douYinOpenSDKConfig);
    }


    static boolean auth(Activity activity, OnAuthListener authListener) {
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(activity);
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // The current time in milliseconds, as a string, is sent with the request and comes back
        // in the reply, where it is the key for finding the listener.
        request.state = String.valueOf(System.currentTimeMillis());
        request.callerLocalEntry = DouYinEntryActivity.class.getName();
        authListeners.put(request.state, authListener);
        boolean sent = douyinOpenApi.authorize(request);
        // A request that was not sent drops its listener at once, so the map holds entries only
        // for requests that may still get a reply.
        if (!sent) {
            authListeners.remove(request.state);
        }
        return sent;
    }

    static OnAuthListener getOnAuthListenerByState(String state) {
        return authListeners.remove(state);
    }

}
