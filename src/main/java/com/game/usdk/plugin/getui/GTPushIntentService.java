/*
 * Receives Getui push service callbacks. Only the client id callback is handled: the id is logged
 * and handed to PushManager.onPushIdReceived for reporting.
 */
package com.game.usdk.plugin.getui;

import android.content.Context;
import android.util.Log;

import com.game.usdk.manager.PushManager;
import com.igexin.sdk.GTIntentService;

/**
 * 个推消息服务：收到 client id 后交给推送管理上报
 */
public class GTPushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("GameUSDK", "GTPush client id:" + clientId);
        PushManager.getInstance().onPushIdReceived(clientId);
    }
}
