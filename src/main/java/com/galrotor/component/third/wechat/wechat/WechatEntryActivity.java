/*
 * Activity that WeChat starts to deliver answers. It hands each intent to Wechat.handleIntent,
 * which calls back onReq or onResp here, and it finishes after every outcome.
 */
package com.galrotor.component.third.wechat.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调入口，清单中以 包名.wxapi.WXEntryActivity 的别名注册
 */
public class WechatEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Wechat.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        if (!Wechat.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!Wechat.onResp(resp)) {
            Wechat.showToast(this, "wechat_component_unsupported_operate_type");
        }
        // Every answer closes the activity, whether it was handled or not.
        finish();
    }
}
