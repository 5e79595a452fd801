/*
 * Initializes the push SDK and reports the push client id, together with game, channel, device and
 * user data, to a backend. init loads optional Huawei config, registers the push activity by
 * reflection and starts the SDK. The id arrives through onPushIdReceived, and onUserLoginSuccess
 * sends it again. Both reset the retry counter before calling reportPushId. That method posts a
 * signed form, and on any error it schedules another attempt one minute later through the handler,
 * up to a bounded number of retries.
 */
package com.game.usdk.plugin.getui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.PushManager;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.igexin.sdk.IUserLoggerInterface;

import java.lang.reflect.Method;
import java.util.HashMap;

/****************************************************************************
 个推 push
 *****************************************************************************/
public class GTPush implements PushManager.IPush {

    /**
     * data url
     */
    private static final String REPORT_PUSH_ID_URL = "https://push-api.example/api/v1/getui/after_login";
    /**
     * Appended last to the string that is hashed for the sign, but never sent as a parameter
     * itself.
     */
    private static final String DATE_REPORT_KEY = "REPORT_SIGN_KEY_PLACEHOLDER";

    /**
     * delay report msg what
     */
    private static final int EVENT_REPORT_PUSH_ID = 999;

    /**
     * Set in init; reportPushId needs it for device info and for the network call, so init must
     * come before any report.
     */
    private Context context;
    private String pushId;
    /**
     * Retry counter shared by the asynchronous callbacks; reset to 0 whenever a report is
     * triggered from outside.
     */
    private int count = 0;
    /**
     * Retries arrive as delayed messages, so each retry runs on the thread whose looper this
     * handler was bound to when the object was created.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_REPORT_PUSH_ID) {
                reportPushId();
            }
        }
    };

    @Override
    public void init(Application app) {
        this.context = app;
        //----------------注册华为平台推送服务方法同注册个推服务
        try {
            // Catching Throwable lets init go on when the Huawei helper or its dependencies are
            // not on the classpath.
            HuaweiPushHelper.loadConfigFile(context);
        } catch (Throwable igonre) {
            Log.d("GameUSDK", "GTPush huawei push is't not integrated.");
        }
        //----------------注册 service/activity
        try {
            // The method is looked up by reflection; if it is missing or fails, the stack trace is
            // printed and initialization continues.
            Method method = com.igexin.sdk.PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            method.setAccessible(true);
            method.invoke(com.igexin.sdk.PushManager.getInstance(), app.getApplicationContext(), GTPushActivity.class);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        // Runs whether or not the activity registration above succeeded.
        com.igexin.sdk.PushManager.getInstance().initialize(app);
        com.igexin.sdk.PushManager.getInstance().setDebugLogger(context, new IUserLoggerInterface() {
            @Override
            public void log(String msg) {
                Log.d("GameUSDK", msg);
            }
        });
        Log.d("GameUSDK", "GTPush initialize success");
    }

    @Override
    public void onPushIdReceived(final String cid) {
        this.pushId = cid;
        // A new id starts a fresh retry budget.
        this.count = 0;
        reportPushId();
    }

    private void reportPushId() {
        Log.d("GameUSDK", "GTPush report pushId:" + this.pushId);
        // With no id there is nothing to send, and the method returns before any retry is
        // scheduled.
        if (TextUtils.isEmpty(this.pushId)) return;
        // Drops a pending retry so a direct call and a queued one do not both post.
        handler.removeMessages(EVENT_REPORT_PUSH_ID);

        String gameid = GameUSDK.getInstance().getCynoNoId();
        String cgameid = GameUSDK.getInstance().getGameChannel().c_game_id;
        String pushid = this.pushId;
        String deviceInfo = new GameUDeviceInfo(this.context).getDeviceInfo();
        GameUser user = GameUSDK.getInstance().getGameUser();
        // Null or empty user fields become empty strings, so the hashed string and the sent
        // parameters hold the same values.
        String uid = TextUtils.isEmpty(user.getUid()) ? "" : user.getUid();
        String account = TextUtils.isEmpty(user.getUname()) ? "" : user.getUname();
        // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
        String value = String.valueOf(System.currentTimeMillis() / 1000L);
        // Fields are joined without separators in this fixed order; changing the order or any
        // value changes the MD5, which is sent as lowercase hex.
        String str = gameid + cgameid + pushid + uid + account + value + DATE_REPORT_KEY;
        String sign = CommonUtils.getMd5EncryptionStr(str).toLowerCase();

        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameid);
        params.put("c_game_id", cgameid);
        params.put("client_id", pushid);
        params.put("tjdata", deviceInfo);
        params.put("uid", uid);
        params.put("account", account);
        params.put("time", value);
        params.put("sign", sign);

        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(this.context, false);
        sdkNetworkApi.postRequest(REPORT_PUSH_ID_URL, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                Log.e("GameUSDK", "上报 push id 成功：" + data);
            }

            @Override
            public void onError(int code, String msg, String data) {
                Log.e("GameUSDK", "上报 push id 失败：" + data);
                // count is checked before it is incremented, so the values 0 through 5 each allow
                // a retry: at most six retries, one minute apart.
                if (count <= 5) {
                    count++;
                    handler.sendEmptyMessageDelayed(EVENT_REPORT_PUSH_ID, 60 * 1000L);
                }
            }

            @Override
            public void onNetError(String msg) {
                Log.e("GameUSDK", "上报 push id 失败：" + msg);
                // Network failures draw on the same retry budget as server errors.
                if (count <= 5) {
                    count++;
                    handler.sendEmptyMessageDelayed(EVENT_REPORT_PUSH_ID, 60 * 1000L);
                }
            }
        });
    }

    @Override
    public void onUserLoginSuccess() {
        // Login sends the id again with a fresh budget, now carrying the user's uid and account.
        this.count = 0;
        reportPushId();
    }
}
