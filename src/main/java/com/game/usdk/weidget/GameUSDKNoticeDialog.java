/*
 * Shows a server notice in the common dialog with one button that only dismisses it. The message
 * comes from setNoticeMsg.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.view.View;

/**
 * 服务端公告
 */
public class GameUSDKNoticeDialog extends GameUSDKCommonDialog {

    public GameUSDKNoticeDialog(Context context) {
        super(context);
        setButton1("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setNoticeMsg(String msg) {
        setMessage(msg);
    }
}
