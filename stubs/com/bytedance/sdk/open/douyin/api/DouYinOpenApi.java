package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service.
 */
public interface DouYinOpenApi {

    /**
     * @return false when the intent carries no answer of the Douyin app
     */
    boolean handleIntent(Intent intent, IApiEventHandler handler);

    boolean authorize(Authorization.Request request);
}
