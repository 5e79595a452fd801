/*
 * Receives the reply Douyin sends back after an authorization started by DouYinHelper.auth, which
 * names this activity as its callerLocalEntry. onCreate hands the launching intent to the Douyin
 * open API with this activity as handler, so the SDK calls onReq, onResp or onErrorIntent. onResp
 * finds the listener registered under the reply's state and reports success, cancel or failure to
 * it.
 */
package com.galrotor.component.third.douyin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.usdk.demo.sq.R;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douyinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douyinOpenApi = DouYinOpenApiFactory.create(this);
        douyinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        //少数情况下需要宿主处理 需要区分是哪个的请求 可以关注这里
        Bundle reqBundle = new Bundle();
        req.toBundle(reqBundle);
        Log.d(DouYin.TAG, "onReq: " + reqBundle);
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle respBundle = new Bundle();
        resp.toBundle(respBundle);
        Log.d(DouYin.TAG, "onResp: " + respBundle);
        // Only responses whose type is 2 are cast and delivered; any other response is just logged
        // and the activity stays open.
        if (resp.getType() == 2) {
            Authorization.Response response = (Authorization.Response) resp;
            // The lookup also removes the entry, so a second reply with the same state finds null
            // and notifies nobody, though the activity still finishes.
            OnAuthListener onAuthListener = DouYinHelper.getOnAuthListenerByState(response.state);
            if (onAuthListener != null) {
                if (resp.isSuccess()) {
                    onAuthListener.onSuccess(response.authCode);
                } else {
                    if (response.isCancel()) {
                        onAuthListener.onCancel();
                    } else {
                        onAuthListener.onFailure(response.errorCode, getSafeString(response.errorMsg));
                    }
                }
            }
            finish();
        }
    }

    /**
     * Turns a null error message into an empty string so onFailure never receives null.
     */
    private String getSafeString(String errorMsg) {
        if (errorMsg == null) {
            return "";
        } else {
            return errorMsg;
        }
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Toast.makeText(this, R.string.component_third_douyin_intent_error, Toast.LENGTH_LONG).show();
        finish();
    }
}
