/*
 * Update prompt whose message and download URL are set by the caller. The first button opens the
 * URL in a viewing activity and leaves the dialog open. The second button only dismisses it.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.game.usdk.xutils.tools.utils.ToastUtil;

/**
 * 版本更新提示：立即更新用浏览器打开下载地址
 */
public class GameUSDKUpdateDialog extends GameUSDKCommonDialog {

    private String updateUrl;

    public GameUSDKUpdateDialog(final Context context) {
        super(context);
        setTitle("版本更新");
        setButton1("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL set the button does nothing, so setUpdateUrl must be called before
                // the user taps it.
                if (TextUtils.isEmpty(updateUrl)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    // NEW_TASK lets the start work from a non-activity Context. If no activity can
                    // handle the URL the exception becomes a toast.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.toast(context, "请安装浏览器后重试。");
                }
            }
        });
        setButton2("稍后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUpdateMsg(String updateMsg) {
        setMessage(updateMsg);
    }
}
