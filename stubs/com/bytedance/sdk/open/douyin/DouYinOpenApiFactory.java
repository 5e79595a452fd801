package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import java.util.UUID;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service. There is no Douyin app: authorize answers as the app does once the
 * user agrees, by starting the caller's entry activity with an authorization response that echoes
 * the request's state and carries a new auth code. It refuses before initConfig gave a client key.
 */
public class DouYinOpenApiFactory {

    private static DouYinOpenSDKConfig config;

    public static boolean initConfig(DouYinOpenSDKConfig sdkConfig) {
        config = sdkConfig;
        return sdkConfig != null && !TextUtils.isEmpty(sdkConfig.clientKey);
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || extras.getInt("_bytedance_params_type") != 2) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.fromBundle(extras);
                handler.onResp(response);
                return true;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                if (config == null || TextUtils.isEmpty(config.clientKey) || TextUtils.isEmpty(request.callerLocalEntry)) {
                    return false;
                }
                Authorization.Response response = new Authorization.Response();
                response.state = request.state;
                response.authCode = UUID.randomUUID().toString().replace("-", "");
                Bundle bundle = new Bundle();
                response.toBundle(bundle);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return true;
            }
        };
    }
}
