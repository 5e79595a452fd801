/*
 * Prompt asking the user to verify their identity that back and outside touches cannot close. Each
 * button dismisses the dialog first, then reports its choice: CODE_VERIFY for the first button and
 * CODE_SKIP for the second.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.view.View;

/**
 * 实名认证提示：去认证（code 2）或暂不认证（code 1，仅允许跳过时显示）
 */
public class GameUSDKRealNameDialog extends GameUSDKCommonDialog {

    public static final int CODE_SKIP = 1;
    public static final int CODE_VERIFY = 2;

    public GameUSDKRealNameDialog(Context context, String message, boolean canSkip, final DialogDismissCallback callback) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setTitle("实名认证");
        setMessage(message);
        setButton1("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onDismiss(CODE_VERIFY);
            }
        });
        // When canSkip is false no second button is set, so CODE_SKIP can never reach the
        // callback.
        if (canSkip) {
            setButton2("暂不认证", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onDismiss(CODE_SKIP);
                }
            });
        }
    }

    public interface DialogDismissCallback {
        void onDismiss(int code);
    }
}
