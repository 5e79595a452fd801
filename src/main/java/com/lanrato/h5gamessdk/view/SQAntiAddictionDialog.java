/*
 * Shows a non-cancellable anti-addiction notice whose texts, button label and countdown depend on
 * one of four state codes. Views are inflated in onCreate, and setTitle, setContent and setDesc
 * also store their values so that updateState can apply them again. setState picks the texts for a
 * state and, for the force-limit and guest-logout states, starts a countdown. The OK button and
 * the end of the countdown both go through pop, which notifies the dismiss callback, dismisses the
 * dialog and drops the timer. In those two states the user is also logged out through the SDK.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.CountDownTimer;
import com.branefen.baselibs.utils.DateTimeUtil;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQAntiAddictionDialog extends BaseDialog implements View.OnClickListener {

    public static final int CODE_ANTIADDICTION_STATE_TIPS = 201;

    public static final int CODE_ANTIADDICTION_STATE_FORCE_LIMIT = 202;

    public static final int CODE_ANTIADDICTION_STATE_LOGIN_ONCE = 203;

    // 提示实名认证
    public static final int CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT = 204;

    private static final long MILLIS_IN_FUTURE = 10000L;

    private static final long COUNTDOWN_INTERVAL = 1000L;

    private DialogDismissCallback dismissListn;

    private boolean isNeedCountDown = false;

    //是否正在倒计时
    private boolean isCountDowning = false;

    private int mState = CODE_ANTIADDICTION_STATE_TIPS;

    private View rootView;

    private SQToolbar toolbar;

    private TextView contentText;

    private TextView descText;

    private Button okView;

    private TextView countDownTipsView;

    private CountDownTimer mMyCountDownTimer;

    private String mTitle;

    private String mContent;

    /**
     * Starts empty rather than null, so updateState passes an empty description and descText is
     * hidden when none was set.
     */
    private String mDesc = "";

    private final Context context;

    public SQAntiAddictionDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    /**
     * The theme argument is not used; the style always comes from the SDK_DIALOG_STYLE resource
     * name.
     */
    public SQAntiAddictionDialog(Context context, int themeResId) {
        this(context);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setTitle(String title) {
        mTitle = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setContent(String content) {
        // Content is parsed as HTML, and an empty value hides the view instead of leaving blank
        // space.
        mContent = content;
        if (contentText != null) {
            contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentText.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content));
        }
    }

    public void setDesc(String desc) {
        mDesc = desc;
        if (descText != null) {
            mDesc = desc;
            descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            descText.setText(desc);
        }
    }

    public void setOkView(final String tips) {
        if (null != okView) {
            okView.setText(tips);
            okView.setVisibility(View.VISIBLE);
        }
    }

    public void setCountDownTipsView(boolean isNeedCountDown) {
        this.isNeedCountDown = isNeedCountDown;
        if (isNeedCountDown) {
            countDownTipsView.setVisibility(View.VISIBLE);
        } else {
            countDownTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * setCountDownTipsView uses countDownTipsView directly, so this relies on onCreate having
     * inflated the views. Codes other than the four constants leave every view unchanged. The tips
     * state clears the title and content, which also overwrites mTitle and mContent, and the guest
     * state fills in default texts only when the stored ones are empty.
     */
    private void updateState(int state) {
        switch (state) {
            default:
                break;
            case CODE_ANTIADDICTION_STATE_TIPS:
                setTitle("");
                setContent("");
                setDesc(mDesc);
                setOkView("我知道了");
                setCountDownTipsView(false);
                break;
            case CODE_ANTIADDICTION_STATE_FORCE_LIMIT:
                setTitle(mTitle);
                setContent(mContent);
                setDesc(mDesc);
                setOkView("切换账号");
                setCountDownTipsView(true);
                break;
            case CODE_ANTIADDICTION_STATE_LOGIN_ONCE:
                setTitle(mTitle);
                setContent(mContent);
                setDesc(mDesc);
                setOkView("我知道了");
                setCountDownTipsView(false);
                break;
            case CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT:
                setTitle(TextUtils.isEmpty(mTitle) ? "温馨提示" : mTitle);
                setContent(TextUtils.isEmpty(mContent) ? "根据相关政策规定，请您先完成实名认证后才能正常游戏或充值。" : mContent);
                setDesc(mDesc);
                setOkView("切换账号");
                setCountDownTipsView(true);
                break;
        }
    }

    private void initView() {
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(ResourceMan.getLayoutId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_ANTI_ADDICTION")), null, false);

        toolbar = (SQToolbar) findView("toolbar");
        contentText = (TextView) findView("text_addiction_content");
        descText = (TextView) findView("text_addiction_desc");
        okView = (Button) findView("btn_ok");
        countDownTipsView = (TextView) findView("count_down_tips");

        okView.setOnClickListener(this);
        // Repeated in onCreate after setContentView; together they keep the dialog open against
        // back presses and touches outside it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private View findView(String res) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            // Only the force-limit and guest-logout states end the session; the other states just
            // close the dialog.
            if (mState == CODE_ANTIADDICTION_STATE_FORCE_LIMIT || mState == CODE_ANTIADDICTION_STATE_GUEST_TIME_LIMIT_LOGOUT) {
                logout();
            }
            pop();
        }
    }

    private void pop() {
        if (null != dismissListn) {
            dismissListn.onDismiss();
        }
        dismiss();
        // Clearing both the timer and the flag lets a later setState build and start a fresh
        // countdown.
        if (null != mMyCountDownTimer) {
            mMyCountDownTimer.cancel();
            mMyCountDownTimer = null;
            isCountDowning = false;
        }
    }

    /**
     * 直接登出
     */
    private void logout() {
        // Takes callback number 6 from CallbackManager and casts the context held by SDKAppManager
        // to Activity, so that context must be an Activity when logout runs.
        BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
        new SQGamesSDKImpl().sdkLogout(((Activity) SDKAppManager.getInstance().getContext()), callback);
    }

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }


    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Stored even during a countdown, so onClick acts on the latest state while the texts
        // still show the earlier one.
        mState = state;
        if (isCountDowning) {
            return;
        }

        updateState(state);
        // Starts counting only when updateState turned the countdown tips on, which happens for
        // states 202 and 204.
        startCountDownTime();

    }

    /**
     * A single timer is created and reused; the flag check plus synchronized keeps overlapping
     * calls from starting it twice.
     */
    public synchronized void startCountDownTime() {
        if (!isNeedCountDown || isCountDowning) {
            return;
        }
        if (mMyCountDownTimer == null) {
            mMyCountDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNTDOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countDownTipsView != null && isNeedCountDown) {
                        isCountDowning = true;
                        // The tip is a prefix string followed by the formatted remaining seconds,
                        // and the span from start to the end colours only the seconds part.
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(getContext().getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_prefix")));
                        int start = ssb.length();
                        ssb.append(getString(
                                ResourceMan.getStringId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_countdown_format"),
                                DateTimeUtil.getSecond(millisUntilFinished)
                        ));
                        ssb.setSpan(new ForegroundColorSpan(getColor(
                                ResourceMan.getColorId(getContext(), "sq_h5_sdk_anti_addiction_exit_game_tips_countdown_text_color")
                        )), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countDownTipsView.setText(ssb);
                    }
                }

                @Override
                public void onFinish() {
                    // When time runs out, the dialog closes first and then the user is logged out,
                    // whatever the current state is.
                    pop();
                    logout();
                }
            };
        }
        isCountDowning = true;
        mMyCountDownTimer.start();
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

}
