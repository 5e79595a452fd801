/*
 * Singleton behind the privacy, real-name and anti-addiction dialogs. The agreement dialog is
 * skipped once a stored flag records consent. The other dialogs use GameUSDK's stored context and
 * do nothing while it is null. startAddictionAuthPush posts a repeating task on a main-looper
 * Handler that asks the server every 300000 ms (five minutes) whether real-name verification or an
 * anti-addiction notice is needed. Only one such task exists at a time, and
 * cancelAddictionAuthTimerTask stops it.
 */
package com.game.usdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.weidget.GameUSDKAgreementDialog;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.weidget.GameUSDKInRealNameDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 隐私协议、实名认证与防沉迷管理
 */
public class AntiAddictionManager {

    /**
     * 防沉迷轮询间隔
     */
    private static final long AUTH_PUSH_INTERVAL_MS = 5 * 60 * 1000L;

    private static AntiAddictionManager instance;
    /**
     * Main-looper Handler, so the poll task runs on the UI thread whichever thread started it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null, because setPushPdata stores null as an empty string; used whenever a poll was
     * started with an empty pdata.
     */
    private String pushPdata = "";
    /**
     * The single live poll task, or null; it is kept so removeCallbacks can find it.
     */
    private Runnable authPushTask;

    private AntiAddictionManager() {
    }

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    /**
     * 展示隐私协议；已同意过的直接回调
     */
    public void showAgreementDialog(Context context, GameUSDKAgreementDialog.AgreementDialogCallback callback) {
        // When the stored key_sp_agreement_ok flag in db_usdk_game is true, the callback runs at
        // once and no dialog is built.
        if (DBUtil.getBoolean(context, "db_usdk_game", "key_sp_agreement_ok", false)) {
            callback.onConfirm();
            return;
        }
        GameUSDKAgreementDialog dialog = new GameUSDKAgreementDialog(context);
        dialog.setAgreementDialogListn(callback);
        dialog.show();
    }

    /**
     * @param type 1 隐私政策，2 用户服务协议，3 个人信息保护政策，4 儿童个人信息保护政策
     */
    public String getUserAgreementUrl(int type) {
        // The parts are joined with "&": type 2 with app id 1001 gives URL_AGREEMENT +
        // "&type=2&gid=1001"; any int is appended without a range check.
        return UrlConfig.URL_AGREEMENT + "&type=" + type + "&gid=" + GameUSDK.getInstance().getAppId();
    }

    public void setPushPdata(String pdata) {
        this.pushPdata = pdata == null ? "" : pdata;
    }

    public String getPushPdata() {
        return pushPdata;
    }

    /**
     * 登录后定时查询防沉迷状态：需要实名时回调 showRealNameView，有防沉迷提示时弹出提示
     */
    public void startAddictionAuthPush(final Context context, final String pdata, final AntiAddictionRequestCallBack callBack) {
        // Cancels any running poll first, so calling this twice never leaves two tasks posting.
        cancelAddictionAuthTimerTask();
        authPushTask = new Runnable() {
            @Override
            public void run() {
                requestAuthPush(context, pdata, callBack);
                // Reposts itself as the same Runnable after each request, so
                // removeCallbacks(authPushTask) stops the whole chain.
                handler.postDelayed(this, AUTH_PUSH_INTERVAL_MS);
            }
        };
        // post rather than a direct call, so the first request also runs on the main looper, right
        // away.
        handler.post(authPushTask);
    }

    private void requestAuthPush(Context context, String pdata, final AntiAddictionRequestCallBack callBack) {
        GameUSDK sdk = GameUSDK.getInstance();
        // Unix seconds, e.g. 1234567890123 ms gives "1234567890"; the same string goes into both
        // the time param and the signature.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> params = new HashMap<>();
        // Requires a logged-in user, because getGameUser() is dereferenced without a check.
        params.put("uid", sdk.getGameUser().getUid());
        params.put("gid", sdk.getAppId());
        // An empty pdata argument falls back to pushPdata as it stands at each poll, so
        // setPushPdata takes effect on the next run.
        params.put("pdata", TextUtils.isEmpty(pdata) ? pushPdata : pdata);
        params.put("time", time);
        // sign is the CommonUtils MD5 string of uid, gid, time and a fixed key, joined in that
        // order with no separators.
        params.put("sign", CommonUtils.getMd5EncryptionStr(sdk.getGameUser().getUid() + sdk.getAppId() + time + "YOUR_SIGN_KEY"));
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_AUTH_ANTI_ADDICATION, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // xwsm "1" takes priority: the real-name request goes to callBack and no
                    // notice is shown in that poll; with a null callBack, the swcot branch is
                    // checked instead.
                    if ("1".equals(json.optString("xwsm")) && callBack != null) {
                        callBack.showRealNameView();
                    } else if (!TextUtils.isEmpty(json.optString("swcot"))) {
                        // Shown only when swcot is non-empty; swtxt becomes the title, swal
                        // becomes the extra line, and the dialog can be closed.
                        showAntiAddictionDialog(true, json.optString("swtxt"), json.optString("swcot"), json.optString("swal"), null);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the next poll is already scheduled and still
                    // runs.
                    LoggerU.w("anti addiction push: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.w("anti addiction push error: " + code + "," + msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.w("anti addiction push net error: " + errorMsg);
            }
        });
    }

    public void cancelAddictionAuthTimerTask() {
        if (authPushTask != null) {
            handler.removeCallbacks(authPushTask);
            // Cleared so that a second cancel does nothing.
            authPushTask = null;
        }
    }

    /**
     * 防沉迷提示
     *
     * @param cancelable 是否可关闭
     * @param onConfirm  点击确定后的回调，可为空
     */
    public void showAntiAddictionDialog(boolean cancelable, String title, String content, String desc, final View.OnClickListener onConfirm) {
        Context context = GameUSDK.getInstance().getContext();
        if (context == null) {
            return;
        }
        final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it, even when cancelable is true, so only back (if
        // cancelable) or the button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(TextUtils.isEmpty(title) ? "温馨提示" : title);
        // desc is added on a new line only when it is non-empty: content "A" with desc "B" gives
        // "A", then "B" on the next line; an empty desc gives just "A".
        dialog.setMessage(TextUtils.isEmpty(desc) ? content : content + "\n" + desc);
        dialog.setButton1("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so onConfirm runs with this dialog already closed.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * 实名认证提示，可以跳过
     *
     * @param isLogin 登录时（true）或充值时（false）
     */
    public void showFXRealNameAuthDialog(boolean isLogin, GameUSDKRealNameDialog.DialogDismissCallback callback) {
        // canSkip defaults to true.
        showFXRealNameAuthDialog(isLogin, true, callback);
    }

    /**
     * @param canSkip 是否允许暂不认证
     */
    public void showFXRealNameAuthDialog(boolean isLogin, boolean canSkip, GameUSDKRealNameDialog.DialogDismissCallback callback) {
        Context context = GameUSDK.getInstance().getContext();
        if (context == null) {
            return;
        }
        // Login and recharge differ only in this message; both use the same dialog.
        String message = isLogin
                ? "根据国家相关规定，游戏用户需要进行实名认证。"
                : "根据国家相关规定，充值前需要完成实名认证。";
        new GameUSDKRealNameDialog(context, message, canSkip, callback).show();
    }

    public void showInRealNameAuthDialog(GameUSDKInRealNameDialog.OnRealNameResultListener listener) {
        Context context = GameUSDK.getInstance().getContext();
        if (context == null) {
            return;
        }
        new GameUSDKInRealNameDialog(context, listener).show();
    }

    public void showAntiAddictionTipsConformDialog(String msg) {
        // Cancelable notice with the default title and no extra line, because desc is empty.
        showAntiAddictionDialog(true, "温馨提示", msg, "", null);
    }

    /**
     * Called on every poll whose answer has xwsm "1", so it can fire again every five minutes
     * while that answer stays the same.
     */
    public interface AntiAddictionRequestCallBack {
        void showRealNameView();
    }
}
