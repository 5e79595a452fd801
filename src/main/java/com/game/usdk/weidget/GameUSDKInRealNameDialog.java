/*
 * Collects a real name and ID number in two fields added to the inherited content layout, then
 * posts them to the real-name endpoint on submit. submit checks the input locally and builds a
 * signed parameter map from the current GameUSDK user and app id. Only a success callback from
 * SDKNetworkApi dismisses the dialog and notifies the listener. Errors only show a toast and leave
 * the form open for another try. Back and outside touches cannot cancel it, so the listener is the
 * only way forward.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.EncUtil;
import com.game.usdk.xutils.tools.utils.ToastUtil;

import java.util.HashMap;

/**
 * 实名认证表单：姓名和身份证号提交到服务端，认证成功后回调
 */
public class GameUSDKInRealNameDialog extends GameUSDKCommonDialog {

    private final EditText nameEdit;
    private final EditText idNumberEdit;

    public GameUSDKInRealNameDialog(final Context context, final OnRealNameResultListener listener) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTitle("实名认证");
        setMessage("根据国家相关规定，请填写真实身份信息。");
        nameEdit = new EditText(context);
        nameEdit.setHint("真实姓名");
        contentLayout.addView(nameEdit);
        idNumberEdit = new EditText(context);
        idNumberEdit.setHint("身份证号码");
        contentLayout.addView(idNumberEdit);
        setButton1("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(context, listener);
            }
        });
    }

    /**
     * Both fields are trimmed before the empty check, so input of only spaces gets a toast and no
     * request is sent.
     */
    private void submit(final Context context, final OnRealNameResultListener listener) {
        String name = nameEdit.getText().toString().trim();
        String idNumber = idNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            ToastUtil.toast(context, "请填写姓名和身份证号码。");
            return;
        }
        GameUSDK sdk = GameUSDK.getInstance();
        GameUser user = sdk.getGameUser();
        // Time is in whole seconds, e.g. 1234567 ms becomes "1234". The same string goes into both
        // the time field and the sign.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("login_account", user.getUname());
        params.put("gid", sdk.getAppId());
        params.put("pdata", AntiAddictionManager.getInstance().getPushPdata());
        // Name and ID number pass through EncUtil.enc, while uid and account are sent as read from
        // the user.
        params.put("true_name", EncUtil.enc(name));
        params.put("id_card", EncUtil.enc(idNumber));
        params.put("time", time);
        // The sign is the MD5 of uid, app id and time joined in that order, followed by a fixed
        // suffix. The time part must stay identical to the time field sent above.
        params.put("sign", CommonUtils.getMd5EncryptionStr(user.getUid() + sdk.getAppId() + time + "YOUR_SIGN_KEY"));
        new SDKNetworkApi(context, true).postRequest(UrlConfig.URL_AUTH_REALNAME, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // The dialog is dismissed before the listener runs, so anything the listener opens
                // appears after this form is gone.
                dismiss();
                listener.onRealNameSuccess();
            }

            @Override
            public void onError(int code, String msg, String data) {
                ToastUtil.toast(context, msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                ToastUtil.toast(context, errorMsg);
            }
        });
    }

    public interface OnRealNameResultListener {
        void onRealNameSuccess();
    }
}
