/*
 * Keeps a non-cancelable dialog open while a real-name check is pending and polls the server at
 * the end of each 60-second countdown. onStart starts a main-looper Handler that ticks once a
 * second; each tick decrements and redraws the count, and at zero calls requestRealNameState. The
 * response either restarts the countdown (pending or unknown status, a code other than 1000, or an
 * error) or dismisses and notifies every listener (success, failure or not authenticated). The
 * switch-account button dismisses the dialog and notifies listeners too. onStop clears pending
 * ticks.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SQInRealNameDialog extends BaseDialog {

    /**
     * The constructor's context is kept for toasts and the status request, separate from
     * getContext().
     */
    private final Context context;
    private final List<OnRealNameResultListener> onRealNameResultListeners = new ArrayList<>();
    private TextView messageView;
    private TextView progressView;
    private View rootView;
    private static final int EVENT_TIMER = 1001;
    private int countDownTime;
    /**
     * Counts pending responses; because MAX_REFRESH_COUNT is 1, the waiting message is set only on
     * the first one and later pending responses leave the text alone.
     */
    private int refreshCount;

    private static final int MAX_REFRESH_COUNT = 1;
    /**
     * These values are matched against the idcard_status field of the response data.
     */
    private static final int STATUS_AUTHENTICATING_1 = 0;//认证中
    private static final int STATUS_AUTHENTICATING_2 = -1;//认证中
    private static final int STATUS_AUTHENTICATION_OK = 1;//认证成功
    private static final int STATUS_AUTHENTICATION_FAILED = -2;//认证失败
    private static final int STATUS_UNAUTHORIZED = -9;//未实名认证

    public SQInRealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQInRealNameDialog(Context context, int themeResId) {
        this(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    private void initView() {
        Context configurationContext = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(configurationContext).inflate(getLayoutResId(), null, false);
        messageView = rootView.findViewById(ResourceMan.getResourceId(configurationContext, "message"));

        progressView = rootView.findViewById(ResourceMan.getResourceId(configurationContext, "progress"));
        View switchAccountButton = rootView.findViewById(ResourceMan.getResourceId(configurationContext, "switch_account"));
        View contactCustomerServiceButton = rootView.findViewById(ResourceMan.getResourceId(configurationContext, "contact_customer_service"));
        progressView.setOnClickListener(v -> requestRealNameState());
        switchAccountButton.setOnClickListener(v -> {
            // The dialog is dismissed before listeners run, so a listener may show another dialog.
            dismiss();
            for (OnRealNameResultListener onRealNameResultListener : getOnRealNameResultListeners()) {
                onRealNameResultListener.onSwitchAccount();
            }
        });

        // In the mode reported by isBSModel the customer-service button is hidden and gets no
        // click handler.
        if (AccountManager.getInstance().isBSModel()) {
            contactCustomerServiceButton.setVisibility(View.GONE);
        } else {
            contactCustomerServiceButton.setVisibility(View.VISIBLE);
            contactCustomerServiceButton.setOnClickListener(view -> CustomerServiceManager.gotoCustomerService(getContext()));
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    /**
     * Subclasses may return another layout, which must still contain the message, progress,
     * switch_account and contact_customer_service ids, or initView throws a NullPointerException.
     */
    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_dialog_in_realname");
    }

    @Override
    protected void onStart() {
        super.onStart();
        //读秒
        startCountDownTime();
    }

    public void addOnRealNameResultListener(OnRealNameResultListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (listener == null || onRealNameResultListeners.contains(listener)) {
            return;
        }
        onRealNameResultListeners.add(listener);
    }

    public void removeOnRealNameResultListener(OnRealNameResultListener listener) {
        onRealNameResultListeners.remove(listener);
    }

    private List<OnRealNameResultListener> getOnRealNameResultListeners() {
        // Listeners are iterated over a copy, so one may add or remove listeners during a callback
        // without a ConcurrentModificationException.
        return new ArrayList<>(onRealNameResultListeners);
    }

    /**
     * The Handler runs on the main looper, so the tick can touch views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_TIMER) {
                countDownTime -= 1;
                showCountDownTime();
                // At zero no further tick is queued; the countdown resumes only when the response
                // handler calls startCountDownTime.
                if (countDownTime == 0) {
                    requestRealNameState();
                } else {
                    handler.sendEmptyMessageDelayed(EVENT_TIMER, 1000);
                }
            }
        }
    };


    private void startCountDownTime() {
        // Clearing pending messages first means a restart never leaves two timers decrementing the
        // same counter.
        handler.removeCallbacksAndMessages(null);
        resetProgressView();
        showCountDownTime();
        handler.sendEmptyMessageDelayed(EVENT_TIMER, 1000);
    }

    private void resetProgressView() {
        // Example: the count starts at 60 and shows "60秒", and after 60 one-second ticks it shows
        // "0秒" and requests the status.
        countDownTime = 60;//1min
        progressView.setEnabled(false);
        // The int overload with all zeros removes any compound drawables from the progress view.
        progressView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showCountDownTime() {
        progressView.setText(String.format(Locale.getDefault(), "%d秒", countDownTime));
    }

    /**
     * 请求实名状态
     */
    private void requestRealNameState() {

        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result == null) {
                    // A null result returns without restarting the countdown, so polling stops and
                    // the dialog stays open.
                    return;
                }
                String res = result.toString();
                Logger.i("realNameState success:" + res);
                // optInt returns 0 when "code" is missing, which falls into the non-1000 retry
                // branch.
                int code = result.optInt("code");
                String msg = result.optString("msg", "");
                if (code == 1000) {
                    Logger.e(result.toString());
                    JSONObject jsonObject = result.optJSONObject("data");
                    // A missing idcard_status reads as 0, which is treated as still
                    // authenticating.
                    int status = jsonObject.optInt("idcard_status");
                    if (status == STATUS_AUTHENTICATING_1 || status == STATUS_AUTHENTICATING_2) {
                        //认证中
                        refreshCount += 1;
                        //提示一次即可
                        if (refreshCount == MAX_REFRESH_COUNT) {
                            messageView.setText("亲爱的玩家，我们在努力认证中，请休息一会查看结果。");
                        }
                        startCountDownTime();

                    } else if (status == STATUS_AUTHENTICATION_OK) {
                        //认证成功
                        dismiss();
                        for (OnRealNameResultListener onRealNameResultListener : getOnRealNameResultListeners()) {
                            onRealNameResultListener.onRealNameSuccess();
                        }
                    } else if (status == STATUS_AUTHENTICATION_FAILED) {
                        // 认证失败
                        CommonUtils.showToast(context, msg);
                        dismiss();
                        for (OnRealNameResultListener onRealNameResultListener : getOnRealNameResultListeners()) {
                            onRealNameResultListener.onRealNameFailed();
                        }
                    } else if (status == STATUS_UNAUTHORIZED) {
                        //未实名认证
                        CommonUtils.showToast(context, msg);
                        dismiss();
                        for (OnRealNameResultListener onRealNameResultListener : getOnRealNameResultListeners()) {
                            onRealNameResultListener.onUnRealName();
                        }
                    } else {
                        // An unrecognised status shows the server message and keeps polling.
                        CommonUtils.showToast(context, msg);
                        startCountDownTime();
                    }
                } else {
                    CommonUtils.showToast(context, msg);
                    startCountDownTime();
                }
            }

            @Override
            public void callbackError(String error, Throwable e) {
                Logger.e("获取实名状态失败：" + error);
                CommonUtils.showToast(context, "获取实名状态失败。");
                // Network or parse errors also restart the countdown, so polling continues after
                // failures.
                startCountDownTime();
            }
        };
        AntiAddictionManager.getInstance().requestRealNameState(context, callback);
    }

    @Override
    protected void onStop() {
        // Stopping the handler here keeps ticks from firing while the dialog is not started;
        // onStart begins a fresh countdown.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }


    /**
     * Each terminal outcome calls exactly one of these after dismiss(); onSwitchAccount comes from
     * the button, not from the server.
     */
    public interface OnRealNameResultListener {

        void onRealNameSuccess();

        void onRealNameFailed();

        void onUnRealName();

        void onSwitchAccount();
    }
}
