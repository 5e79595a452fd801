/*
 * Shows a notice that cannot be canceled, with its message and button set by setType. The tips
 * type closes on OK. The limited type closes and logs out on OK. The timeout type hides the button
 * and runs a main-thread countdown that closes the dialog and logs out when it ends. showMessage
 * is the one place that applies the type and message to the views; setType, initView and onStart
 * all call it. onStop cancels the pending tick.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

/**
 * description : 防沉迷提示弹窗
 */
public class SQBSAntiAddictionDialog extends BaseDialog {

    /**
     * 仅显示提示
     */
    public static final int TYPE_TIPS = 1;
    /**
     * 受限，点击按钮后登出
     */
    public static final int TYPE_LIMITED = 2;
    /**
     * 30 秒后自动登出
     */
    public static final int TYPE_TIME_OUT = 3;
    public @interface Type {}
    private @Type int type;
    private String message;
    private View rootView;
    private TextView msgView;
    private Button okView;
    private TextView countdownView;

    private static final int DEFAULT_TIMEDOWN = 30;
    private int timedown = DEFAULT_TIMEDOWN;

    private static final int EVENT_TIMEDOWN = 1;
    /**
     * Each EVENT_TIMEDOWN message takes one second off and reposts itself one second later.
     * Starting from 30, the 30th tick (about 30 seconds after showMessage posted the first one)
     * reaches 0, so it dismisses and logs out instead of reposting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_TIMEDOWN) {
                --timedown;
                if (timedown == 0) {
                    dismiss();
                    logout();
                } else {
                    showTimedown();
                    handler.sendEmptyMessageDelayed(EVENT_TIMEDOWN, 1000);
                }
            }
        }
    };

    public SQBSAntiAddictionDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQBSAntiAddictionDialog(Context context, int themeResId) {
        // Delegates to the one-argument constructor, so the style is resolved from
        // SDK_DIALOG_STYLE and themeResId is not applied.
        this(context);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // initView must run first because rootView only exists after it inflates the layout.
        setContentView(rootView);

        // 禁止点击外部的控件
        setCanceledOnTouchOutside(false);
        // 禁止使用返回按键
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showMessage();
    }

    @Override
    protected void onStop() {
        // With the tick removed, the next onStart finds no pending message, so showMessage
        // restarts the countdown from 30 instead of resuming it.
        handler.removeMessages(EVENT_TIMEDOWN);
        super.onStop();
    }

    private void initView() {
        Context context = getContext();
        context = ResourceUtils.createDefaultFontSizeConfigurationContext(context);
        // 获取控件
        rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SDKAppManager.getInstance().getResName("SDK_BS_ANTI_ADDICTION")), null, false);
        msgView = (TextView) findView("text_dialog_msg");
        okView = (Button) findView("btn_ok");
        countdownView = (TextView) findView("text_countdown");

        // 添加监听
        okView.setOnClickListener((View view) -> {
            // Only the two button types act; with TYPE_TIME_OUT the button is hidden, and other
            // values leave the dialog open.
            switch (type) {
                case TYPE_TIPS:
                    // 仅提示
                    dismiss();
                    break;
                case TYPE_LIMITED:
                    // 受限
                    dismiss();
                    logout();
                    break;
                default:
                    break;
            }
        });

        showMessage();

        // 禁止点击外部的控件
        setCanceledOnTouchOutside(false);
        // 禁止使用返回按键
        setCancelable(false);
    }

    private void logout() {
        BaseGameSDKCallback sdkCallback = CallbackManager.getInstance().getCallback(6);
        // Expects the context held by SDKAppManager to be an Activity; otherwise the cast throws
        // ClassCastException.
        Activity activity = (Activity)SDKAppManager.getInstance().getContext();
        new SQGamesSDKImpl().sdkLogout(activity, sdkCallback);
    }

    /**
     * Resolves a resource name against the inflated root, so it works only after initView has set
     * rootView.
     */
    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    /**
     * 设置显示类型
     *
     * @param message
     * @param type
     */
    public void setType(@Type int type, String message) {
        this.type = type;
        this.message = message;

        // Before onCreate the view fields are null, so this call only stores the values, and
        // initView or onStart shows them later.
        showMessage();
    }

    private void showMessage() {
        // countdownView is not null-checked because initView assigns it together with okView.
        if (msgView != null) {
            msgView.setText(message);
        }
        if (okView != null) {
            // 更新按钮
            switch (type) {
                case TYPE_TIPS:
                    okView.setText(ResourceMan.getStringId(getContext(), "sq_h5_sdk_bs_anti_addiction_confirm"));
                    // 显示按钮 同时隐藏倒计时
                    okView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    handler.removeMessages(EVENT_TIMEDOWN);
                    break;
                case TYPE_LIMITED:
                    okView.setText(ResourceMan.getStringId(getContext(), "sq_h5_sdk_change_account"));
                    // 显示按钮 同时隐藏倒计时
                    okView.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.GONE);
                    handler.removeMessages(EVENT_TIMEDOWN);
                    break;
                case TYPE_TIME_OUT:
                    // 开始倒计时
                    if (!handler.hasMessages(EVENT_TIMEDOWN)) {
                        timedown = DEFAULT_TIMEDOWN;
                        showTimedown();
                        // 显示 倒计时 同时隐藏 按钮
                        okView.setVisibility(View.GONE);
                        countdownView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(EVENT_TIMEDOWN, 1000);
                    }
                    break;
                // Unknown types stop any countdown but leave the current visibility as it is.
                default:
                    handler.removeMessages(EVENT_TIMEDOWN);
                    break;
            }
        }
    }

    /**
     * 更新倒计时
     */
    private void showTimedown() {
        int resId = ResourceMan.getStringId(getContext(), "sq_h5_sdk_bs_anti_addiction_timedown");
        // The remaining seconds fill the string's format argument, and the result is parsed as
        // HTML so markup in the resource is rendered.
        countdownView.setText(Html.fromHtml(getString(resId, timedown)));
    }

}
