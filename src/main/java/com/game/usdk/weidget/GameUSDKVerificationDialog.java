/*
 * Dialog that back and outside touches cannot close, with a 160 dp square image placed in the
 * common content area. The caller sets the title and an image URL, which Glide loads into that
 * image; no button is set here.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branefen.baselibs.utils.ViewUtils;
import com.bumptech.glide.Glide;

/**
 * 游戏包被限制时的提示，带二维码图片，不能关闭
 */
public class GameUSDKVerificationDialog extends GameUSDKCommonDialog {

    private final ImageView qrCodeView;

    public GameUSDKVerificationDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        qrCodeView = new ImageView(context);
        int size = ViewUtils.dp2px(context, 160);
        contentLayout.addView(qrCodeView, new LinearLayout.LayoutParams(size, size));
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setImageUrl(String url) {
        // A null or empty URL leaves the image as it was.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(qrCodeView);
        }
    }
}
