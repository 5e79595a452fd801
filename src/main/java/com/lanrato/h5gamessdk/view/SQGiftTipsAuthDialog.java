/*
 * Shows a non-cancelable prompt, anchored to the bottom of the screen, that asks the user to
 * authorize claiming either a gift code or a coupon. onCreate builds the view through initView,
 * and both the close and confirm views route clicks to onClick. onClick calls pop or conform, and
 * each notifies the optional DialogCallback before dismissing. setGiftAuthModel only changes the
 * background after onCreate has run, because bgView is null until then.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * 授权提示Dialog
 */

public class SQGiftTipsAuthDialog extends Dialog implements View.OnClickListener {
    private View rootView;

    private ImageView bgView;//背景UI
    private View closeBtn;//关闭按钮
    private View okView;//确定
    private DialogCallback dismissListn;


    public SQGiftTipsAuthDialog(Context context) {
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE_NOBG")));
    }

    /**
     * Builds the same no-background style as the one-argument constructor, so the themeResId
     * argument does not change the look.
     */
    public SQGiftTipsAuthDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE_NOBG")));
    }


    public View getRootView() {
        return rootView;
    }

    public void setDismissListn(DialogCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // initView must run first because it creates rootView; setContentView(null) would show
        // nothing.
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    private void initView() {
        Context configurationContext = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(configurationContext).inflate(
                ResourceMan.getLayoutId(configurationContext,
                        SDKAppManager.getInstance().getResName("SDK_DIALOG_GIFT_TIPS_AUTH")), null, false);
        // Views are found by resource name at runtime, so the layout must contain img_dialog_ok
        // and img_dialog_close, or the setOnClickListener calls below throw a
        // NullPointerException.
        bgView = (ImageView) findView("img_dialog_bg");
        closeBtn = findView("img_dialog_close");
        okView = findView("img_dialog_ok");
        okView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);


        setCanceledOnTouchOutside(false);
        // The window is pinned to the bottom center, which sets where the dialog appears on
        // screen.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    }

    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    /**
     * @param isGiftAuth true;礼包码授权领取 false:优惠券授权领取
     */
    public void setGiftAuthModel(boolean isGiftAuth) {
        if (bgView != null) {
            String bgName = isGiftAuth ? "sq_h5_sdk_gift_tips_auth_bg" : "sq_h5_sdk_coupon_tips_auth_bg";
            bgView.setImageResource(ResourceMan.getDrawableId(getContext(), bgName));
        }
    }

    @Override
    public void onClick(View v) {


        // Views are compared by identity, so clicks from any other view are ignored.
        if (v == closeBtn) {
            pop();
        } else if (v == okView) {
            conform();
        }
    }

    private void conform() {
        // A callback is optional; without one, closing or confirming only dismisses the dialog.
        if (dismissListn != null) {
            dismissListn.onConform();
        }

        dismiss();
    }


    private void pop() {
        if (dismissListn != null) {
            dismissListn.onCancel();
        }
        dismiss();
    }

    /**
     * Exactly one of these is called per close: onConform for the OK view and onCancel for the
     * close view, always before dismiss().
     */
    public interface DialogCallback {
        void onConform();

        void onCancel();
    }
}
