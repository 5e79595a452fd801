/*
 * Shows the outcome of a face recognition attempt and hands the user's choice back to the activity
 * that started it. A caller uses launchResult to pass the recognition type, result code and
 * message as intent extras. onCreate reads them in initData, looks up views by resource name in
 * initView, and refreshResult then picks one of five layouts from the type and code. Every exit
 * goes through closeCurrentPage, which reports a quality event, sets the retry, back-to-game or
 * exit-account result code and finishes. Only the risk-control success layout starts a per-second
 * countdown on a main-thread Handler that closes the page by itself, and onDestroy cancels it.
 */
package com.cynono.face.recognition.activity;

import static com.cynono.face.recognition.data.IConstants.RECOGNITION_REQUEST_CODE;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_BACK_GAME;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_EXIT_ACCOUNT;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_FAIL;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_RETRY;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_RESULT_CODE_SUCCESS;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_TYPE_KEY;
import static com.cynono.face.recognition.data.IConstants.RECOGNITION_TYPE_RISK_CONTROL;
import static com.cynono.face.recognition.data.IConstants.RESULT_KEY_CODE;
import static com.cynono.face.recognition.data.IConstants.RESULT_KEY_MESSAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.galrotor.base.common.util.ResourceUtils;

public class RecognitionResultActivity extends FragmentActivity {

    private final String TAG = RecognitionResultActivity.class.getSimpleName();
    // 人脸识别类型
    private String recognitionType;
    // 人脸识别结果码
    private int recognitionResultCode;
    // 人脸识别结果描述
    private String recognitionResultMessage;
    
    /**
     * View references are filled in initView by looking up resource names through ResourceMan, so
     * they stay null until that step runs; every layout method called from refreshResult assumes
     * they are set.
     */
    private ImageView ivIcon;
    private TextView tvMessage;
    private LinearLayout llFailed;
    private TextView tvFailedDetail;
    private Button btnRetry;
    private Button btnBackGame;
    private Button btnExitAccount;
    private TextView tvAutoClose;

    /**
     * On success this view is made INVISIBLE rather than GONE, so it still holds its space in the
     * layout.
     */
    private TextView tvContactService;

    /**
     * Created lazily on the main looper by autoCloseAfterFiveSeconds and cleared in onDestroy.
     */
    private Handler closeHandler;
    /**
     * Seconds left before the risk-success page closes itself; initView shows 5 in the label and
     * the runnable counts it down, and nothing resets it, so a second countdown would resume from
     * the current value.
     */
    private int closeCountDown = 5;
    /**
     * Built once and reposted every second; it reads and writes closeCountDown instead of keeping
     * its own count.
     */
    private Runnable closeRunnable;

    /**
     * Starts the page with startActivityForResult under RECOGNITION_REQUEST_CODE, so the caller
     * receives RETRY, BACK_GAME or EXIT_ACCOUNT in onActivityResult; setResult sends no data
     * intent, so the result code alone carries the choice.
     */
    public static void launchResult(Activity activity, String recognitionType, int recognitionResultCode, String recognitionResultMessage) {
        Intent intent = new Intent(activity, RecognitionResultActivity.class);
        intent.putExtra(RECOGNITION_TYPE_KEY, recognitionType);
        intent.putExtra(RESULT_KEY_CODE, recognitionResultCode);
        intent.putExtra(RESULT_KEY_MESSAGE, recognitionResultMessage);
        activity.startActivityForResult(intent, RECOGNITION_REQUEST_CODE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context with the one ResourceUtils builds from it before any resources
        // are loaded, so all later lookups resolve through that configuration.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout is found by name at runtime and must be set before initView, or its
        // findViewById calls return null.
        this.setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_result"));
        // Order matters: initData fills type, code and message, initView binds the views, and only
        // then can refreshResult use both.
        initData();
        initView();
        refreshResult();
    }

    /**
     * 初始化
     */
    private void initData() {
        if (this.getIntent() != null) {
            recognitionType = this.getIntent().getStringExtra(RECOGNITION_TYPE_KEY);
            // A missing code defaults to -1, which equals RECOGNITION_RESULT_CODE_NETWORK_ERROR; a
            // non-risk type then falls through to recognitionOther, and the risk type shows
            // recognitionFailRisk.
            recognitionResultCode = this.getIntent().getIntExtra(RESULT_KEY_CODE, -1);
            recognitionResultMessage = this.getIntent().getStringExtra(RESULT_KEY_MESSAGE);
        } else {
            // With no intent the fields stay null and 0, so refreshResult falls through to
            // recognitionOther.
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0, "0");
        }

        // Reported whether or not extras were present, so recognitionType may be null here.
        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_RESULT_UI_ENTERED, recognitionType, null);
        Logger.i(TAG + " ==> initData(), 人脸识别结果初始化, recognitionType=" + recognitionType + ", recognitionResultCode=" + recognitionResultCode + ", recognitionResultMessage=" + recognitionResultMessage);
    }

    /**
     * 初始化View
     */
    private void initView() {
        ivIcon = findViewById(ResourceMan.getResourceId(this, "iv_recognition_result_icon"));
        tvMessage = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_message"));
        llFailed = findViewById(ResourceMan.getResourceId(this, "ll_recognition_result_failed"));
        tvFailedDetail = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_failed_detail"));

        btnRetry = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_retry"));
        // All three buttons end through closeCurrentPage with their own event and result code;
        // refreshResult later decides which of them are visible.
        btnRetry.setOnClickListener(v -> closeCurrentPage(AppQualityEvent.RECOGNITION_RESULT_UI_RETRY_CLICKED, RECOGNITION_RESULT_CODE_RETRY));
        btnBackGame = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_back_game"));
        btnBackGame.setOnClickListener(v -> closeCurrentPage(AppQualityEvent.RECOGNITION_RESULT_UI_BACK_CLICKED, RECOGNITION_RESULT_CODE_BACK_GAME));
        btnExitAccount = findViewById(ResourceMan.getResourceId(this, "btn_recognition_result_exit_account"));
        btnExitAccount.setOnClickListener(v -> closeCurrentPage(AppQualityEvent.RECOGNITION_RESULT_UI_EXIT_ACCOUNT_CLICKED, RECOGNITION_RESULT_CODE_EXIT_ACCOUNT));

        tvAutoClose = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_auto_close"));
        // The label is formatted with the starting value 5 even though only the risk-success
        // layout shows it.
        tvAutoClose.setText(getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_auto_close"), closeCountDown));

        tvContactService = findViewById(ResourceMan.getResourceId(this, "tv_recognition_result_contact_service"));
        tvContactService.setOnClickListener(v -> {
            FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_RESULT_UI_SERVICE_CLICKED, recognitionType, null);
            // Hands this activity to the callback and leaves the page open; no result is set on
            // this path.
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(this);
        });
    }

    /**
     * 带上结果，关闭恢复界面
     * @param appQualityEvent
     * @param returnResultCode
     */
    private void closeCurrentPage(AppQualityEvent appQualityEvent, int returnResultCode) {
        // The countdown also ends here, reporting the back-clicked event as if the user had
        // pressed the button.
        FaceRecognitionManager.getInstance().appQualityReport(appQualityEvent, recognitionType, null);
        setResult(returnResultCode);
        
        // Skips a second finish when, for example, a button press and the countdown's last tick
        // both arrive.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 刷新结果页面
     */
    private void refreshResult() {
        // Examples: type "2" with code 1 goes to recognitionSuccessRisk and with any other code to
        // recognitionFailRisk; any other type, null included, maps 1 to common success, 101 to
        // common failure, and anything else, such as 102 or -1, to recognitionOther.
        if (RECOGNITION_TYPE_RISK_CONTROL.equals(recognitionType)) {
            // 风控的特殊处理
            if (RECOGNITION_RESULT_CODE_SUCCESS == recognitionResultCode) {
                recognitionSuccessRisk();
            } else {
                recognitionFailRisk();
            }
        } else {
            // 接入和防沉迷的特殊处理
            if (RECOGNITION_RESULT_CODE_SUCCESS == recognitionResultCode) {
                recognitionSuccessCommon();
            } else if (RECOGNITION_RESULT_CODE_FAIL == recognitionResultCode) {
                recognitionFailCommon();
            } else {
                // 沒拿到结果，需要重试
                recognitionOther();
            }
        }
    }

    /**
     * 人脸识别成功的情况
     */
    private void recognitionSuccessCommon() {
        // A message sent by the caller is shown as is; only a null or empty one is replaced with
        // the default success text.
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_success"));
        }
        tvMessage.setText(recognitionResultMessage);
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_success")));
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        // 占位
        tvContactService.setVisibility(View.INVISIBLE);
        btnBackGame.setText(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_back_game"));
        tvAutoClose.setVisibility(View.GONE);
    }

    /**
     * 风控成功的特殊制定处理
     */
    private void recognitionSuccessRisk() {
        // Unlike the common path, the caller's message is always overwritten with the risk-control
        // text.
        recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_success_risk"));
        tvMessage.setText(recognitionResultMessage);
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_success")));
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        // 占位
        tvContactService.setVisibility(View.INVISIBLE);
        // The button gets a continue-to-pay label but still returns
        // RECOGNITION_RESULT_CODE_BACK_GAME.
        btnBackGame.setText(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_go_on_pay"));
        tvAutoClose.setVisibility(View.VISIBLE);
        // 自动回调风控的事件
        autoCloseAfterFiveSeconds();
    }

    private void autoCloseAfterFiveSeconds() {
        // Binding to the main looper lets the runnable touch views; on a repeat call, pending
        // posts are cleared so that only one countdown chain runs.
        if (closeHandler == null) {
            closeHandler = new Handler(Looper.getMainLooper());
        } else {
            closeHandler.removeCallbacksAndMessages(null);
        }
        if (closeRunnable == null) {
            closeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Trace from 5: the ticks at 1 s to 4 s lower the count to 4, 3, 2 and 1 and
                    // repost; at 5 s the count is 1, so the page closes with BACK_GAME about five
                    // seconds after the first post.
                    if (closeCountDown > 1) {
                        closeCountDown--;
                        // The runnable reposts itself to keep the chain going; only
                        // removeCallbacksAndMessages(null) stops it before it closes the page.
                        closeHandler.postDelayed(this, 1000);
                        tvAutoClose.setText(getString(ResourceMan.getStringId(RecognitionResultActivity.this, "sq_h5_sdk_face_recognition_result_auto_close"), closeCountDown));
                    } else {
                        closeCurrentPage(AppQualityEvent.RECOGNITION_RESULT_UI_BACK_CLICKED, RECOGNITION_RESULT_CODE_BACK_GAME);
                    }
                }
            };
        }

        // The first tick waits one second, so the initial 5 stays on screen for a full second.
        closeHandler.postDelayed(closeRunnable, 1000);
    }

    /**
     * 人脸识别失败的情况
     */
    private void recognitionFailCommon() {
        // As in the success case, only a null or empty message falls back to the default failure
        // text.
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_failed")));
        tvMessage.setText(recognitionResultMessage);
        llFailed.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        tvContactService.setVisibility(View.VISIBLE);
        tvAutoClose.setVisibility(View.GONE);

        // Common failure offers retry or exit account but not back to game; risk failure offers
        // the reverse.
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.VISIBLE);
        tvFailedDetail.setText(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_failed_detail"));
    }

    /**
     * 风控失败的特殊制定处理
     */
    private void recognitionFailRisk() {
        // Here too the caller's message is always replaced.
        recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_fail_risk"));
        tvMessage.setText(recognitionResultMessage);
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_failed")));
        // Recognition Fail
        llFailed.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        tvContactService.setVisibility(View.VISIBLE);
        tvAutoClose.setVisibility(View.GONE);
        // 唤起支付
        btnBackGame.setVisibility(View.VISIBLE);
        btnExitAccount.setVisibility(View.GONE);
        // Uses the pay variant of the detail text, unlike the common failure.
        tvFailedDetail.setText(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_result_failed_detail_pay"));

    }

    /**
     * 人脸识别其他问题的情况
     */
    private void recognitionOther() {
        // Covers every code other than 1 and 101 outside risk control, such as -1 or 102 to 105;
        // an empty message becomes the network-failure text.
        if (TextUtils.isEmpty(recognitionResultMessage)) {
            // Recognition Other Fail
            recognitionResultMessage = getString(ResourceMan.getStringId(this, "sq_h5_sdk_face_recognition_network_certify_result_fail"));
        }
        ivIcon.setImageDrawable(getResources().getDrawable(ResourceMan.getDrawableId(this, "sq_h5_sdk_icon_recognition_time_out")));
        tvMessage.setText(recognitionResultMessage);
        // Only retry and contact service are offered, and the failure detail block stays hidden.
        llFailed.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        btnBackGame.setVisibility(View.GONE);
        btnExitAccount.setVisibility(View.GONE);
        tvContactService.setVisibility(View.VISIBLE);
        tvAutoClose.setVisibility(View.GONE);
    }

    /**
     * 重写返回事件，不关闭页面
     */
    @Override
    public void onBackPressed() {
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so the countdown cannot call setText or finish on a destroyed
        // activity.
        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
            // Nulling the handler and runnable lets a later countdown rebuild them, while
            // closeCountDown keeps its current value.
            closeHandler = null;
        }
        if (closeRunnable != null) {
            closeRunnable = null;
        }
    }
}
