/*
 * Non-cancelable dialog that collects a real name and ID number and moves through three pages held
 * in one ViewFlipper: the form, an exit confirmation and a success page. The last two pages are
 * inflated from ViewStubs on first use. currentIndex records the page shown, and the shared
 * positive and negative buttons branch on it, so each show...Ui method updates currentIndex, the
 * button labels and the flipper together. Valid input goes to the RealNameVerifyStrategy, whose
 * success switches to the success page, and that page closes itself after a five-second countdown
 * run by a main-thread Handler. Quality events are reported on display and on each button action.
 */
package com.lanrato.h5gamessdk.riskcontrol.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.riskcontrol.RealNameVerifyStrategy;
import com.lanrato.h5gamessdk.view.BaseDialog;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQRealNameVerifyDialog extends BaseDialog {

    /**
     * Message code for countdown ticks; handleMessage does not check it, so every message on the
     * handler counts as one tick.
     */
    private static final int EVENT_CLOSE_DIALOG = 1001;

    private final Activity activity;
    private final String content;

    private View rootView;

    private ViewFlipper viewFlipper;
    private TextView positiveBtn;
    private TextView negativeBtn;

    /**
     * Set once the exit-confirm stub is inflated; ViewStub.inflate may be called only once, so
     * later visits to that page just flip to it.
     */
    private boolean isExitConfirmViewStubInflated;

    private ViewStub exitConfirmViewStub;
    private ViewStub verifySuccessViewStub;

    private final RealNameVerifyStrategy strategy;

    /**
     * Positions in viewFlipper of the three pages. The stub positions are read before inflation
     * and stay valid because an inflated stub's view takes the stub's place at the same index.
     */
    private int realNameVerifyIndex;
    private int realNameVerifyExitConfirmIndex;
    private int realNameVerifySuccessIndex;

    /**
     * Page now shown; both button listeners branch on it.
     */
    private int currentIndex;

    private Handler handler;
    /**
     * Seconds left before the success page closes itself; it drops by one on each tick and is
     * never reset.
     */
    private int closeCountdown = 5;

    public SQRealNameVerifyDialog(Activity context, String content, RealNameVerifyStrategy strategy) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.activity = context;
        this.content = content;
        this.strategy = strategy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        // Outside touches and back presses are both disabled, so the dialog closes only through
        // its buttons or the countdown.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_SHOWN);
    }

    private void initView() {
        Context ctx = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(ctx).inflate(getLayoutResId(), null, false);
        // findView resolves each id by resource name, so these names must match the ids in the
        // inflated layout.
        viewFlipper = (ViewFlipper) findView("view_flipper");
        View helpBtn = findView("btn_help");
        TextView contentTx = (TextView) findView("content");
        positiveBtn = (TextView) findView("btn_positive");
        negativeBtn = (TextView) findView("btn_negative");
        SQEditText realNameEdit = (SQEditText) findView("realname_edit");
        SQEditText idCardEdit = (SQEditText) findView("idcard_edit");

        exitConfirmViewStub = (ViewStub) findView("verify_exit_confirm");
        verifySuccessViewStub = (ViewStub) findView("verify_success");

        realNameVerifyIndex = 0;
        realNameVerifyExitConfirmIndex = viewFlipper.indexOfChild(exitConfirmViewStub);
        realNameVerifySuccessIndex = viewFlipper.indexOfChild(verifySuccessViewStub);
        currentIndex = realNameVerifyIndex;

        helpBtn.setOnClickListener(v -> showHelpDialog());
        // An empty content keeps the layout's own text.
        if (!TextUtils.isEmpty(content)) {
            contentTx.setText(content);
        }
        // Positive button: on the form it validates and submits, and on the exit confirmation it
        // returns to the form. On the success page it stops the countdown before dismissing, so no
        // tick runs after dismissal.
        positiveBtn.setOnClickListener(v -> {
            if (currentIndex == realNameVerifyIndex) {
                prepareRealName(realNameEdit, idCardEdit);
                AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_VERIFY_CLICKED);
            } else if (currentIndex == realNameVerifyExitConfirmIndex) {
                showRealNameUi();
                AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_CONTINUE_VERIFY_CLICKED);
            } else if (currentIndex == realNameVerifySuccessIndex) {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                dismiss();
            }
        });

        // Negative button: on the form it moves to the exit confirmation, and pressed again there
        // it dismisses. On the success page it only shows the countdown and does nothing when
        // pressed.
        negativeBtn.setOnClickListener(v -> {
            if (currentIndex == realNameVerifyIndex) {
                showExitConfirmUi();
                AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_VERIFY_LATER_CLICKED);
            } else if (currentIndex == realNameVerifyExitConfirmIndex) {
                dismiss();
                AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_EXIT_VERIFY_CLICKED);
            }
        });
        // Pressing Done on the ID field's keyboard acts like the positive button; for any other
        // action it returns false, which leaves default handling in place.
        idCardEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                positiveBtn.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Reads both fields and submits only when checkParams passes. A failed check has already shown
     * a toast, and the strategy's success callback switches to the success page.
     */
    private void prepareRealName(SQEditText realNameEdit, SQEditText idCardEdit) {
        if (realNameEdit == null || idCardEdit == null) {
            return;
        }
        String realName = realNameEdit.getEditText();
        String idCard = idCardEdit.getEditText();
        if (checkParams(realName, idCard)) {
            strategy.onRequestRealNameAuth(realName, idCard, new RealNameVerifyStrategy.Callback() {

                @Override
                public void onSuccess() {
                    showVerifySuccessUi();
                    AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_SUCCESS);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the name is present and at
     * most 50 characters, then the ID is present and 15 to 18 characters inclusive. For example,
     * an 18-character ID passes, while 14 or 19 characters fail the length check. The characters
     * of the ID are not checked here.
     */
    private boolean checkParams(String realName, String idCard) {
        if (TextUtils.isEmpty(realName)) {
            CommonUtils.showToast(getContext(), "请填写您的姓名。");
            return false;
        }
        if (realName.length() > 50) {
            CommonUtils.showToast(getContext(), "请填写您正确的姓名。");
            return false;
        }
        if (TextUtils.isEmpty(idCard)) {
            CommonUtils.showToast(getContext(), "请填写您的身份证号码。");
            return false;
        }
        if (idCard.length() > 18 || idCard.length() < 15) {
            CommonUtils.showToast(getContext(), "请检查身份证号码长度。");
            return false;
        }
        return true;
    }

    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_risk_control_real_name_verify");
    }

    /**
     * Resolves the id by resource name against rootView's context, so it works only after initView
     * has set rootView.
     */
    private View findView(String resName) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), resName));
    }

    private void showHelpDialog() {
        new SQRiskControlHelpDialog(activity, HelpContentType.RISK_CONTROL_REAL_NAME).show();
        AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_HELP_CLICKED);
    }

    /**
     * Inflates the exit-confirm stub on the first visit and wires that page's own help button;
     * later visits only relabel the buttons and flip.
     */
    private void showExitConfirmUi() {
        currentIndex = realNameVerifyExitConfirmIndex;
        if (!isExitConfirmViewStubInflated) {
            isExitConfirmViewStubInflated = true;
            View verifyExitConfirmView = exitConfirmViewStub.inflate();
            View helpBtn = verifyExitConfirmView.findViewById(ResourceMan.getResourceId(verifyExitConfirmView.getContext(), "btn_help"));
            helpBtn.setOnClickListener(v -> showHelpDialog());
        }
        positiveBtn.setText(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_continue_verify")));
        negativeBtn.setText(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_exit_verify")));
        viewFlipper.setDisplayedChild(realNameVerifyExitConfirmIndex);
    }

    private void showRealNameUi() {
        currentIndex = realNameVerifyIndex;
        positiveBtn.setText(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_auth_now")));
        negativeBtn.setText(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_auth_later")));
        viewFlipper.setDisplayedChild(realNameVerifyIndex);
    }

    /**
     * The success stub's close button delegates to the positive button, so both stop the countdown
     * the same way; the first tick is posted one second after the page appears.
     */
    private void showVerifySuccessUi() {
        currentIndex = realNameVerifySuccessIndex;
        View verifySuccessView = verifySuccessViewStub.inflate();
        View closeBtn = verifySuccessView.findViewById(ResourceMan.getResourceId(verifySuccessView.getContext(), "btn_close"));
        closeBtn.setOnClickListener(v -> positiveBtn.performClick());
        positiveBtn.setText(getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_close_window")));
        negativeBtn.setText(getCloseCountdownText());
        viewFlipper.setDisplayedChild(realNameVerifySuccessIndex);
        // Each tick lowers closeCountdown, shows the new value, and then either dismisses at zero
        // or schedules the next tick. Starting from 5, the text reads 5, then 4, 3, 2, 1 and 0 at
        // one-second steps, and the dialog dismisses about five seconds after success.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                closeCountdown--;
                negativeBtn.setText(getCloseCountdownText());
                if (closeCountdown <= 0) {
                    dismiss();
                } else {
                    handler.sendEmptyMessageDelayed(EVENT_CLOSE_DIALOG, 1000L);
                }
            }
        };
        handler.sendEmptyMessageDelayed(EVENT_CLOSE_DIALOG, 1000L);
    }

    private String getCloseCountdownText() {
        // Fills the countdown format string with closeCountdown as its argument.
        return getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_risk_control_close_countdown_format"), closeCountdown);
    }
}
