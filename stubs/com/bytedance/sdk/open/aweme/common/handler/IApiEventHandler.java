package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service: receives what the Douyin app hands back.
 */
public interface IApiEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    void onErrorIntent(Intent intent);
}
