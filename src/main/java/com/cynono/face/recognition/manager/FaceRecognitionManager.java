/*
 * Singleton entry point that shows the face-verification prompt dialogs, reports their events, and
 * starts RecognitionMainActivity with the user's account, name, ID card, optional order ID and a
 * recognition type code. Each prompt flow first checks the device ABIs and shows an
 * unsupported-CPU dialog on x86. Otherwise it builds or reuses a cached CommonDialog, wires its
 * buttons to the next dialog, the host callback or the launch, and reports the shown event. The
 * host injects an IFaceRecognitionCallback via setFaceRecognitionCallback, which receives data
 * reports, help requests, service and logout clicks. Type "0" marks the normal prompt, "1" the
 * account-error prompt and "2" the risk-control prompt, and the same code goes to the data report,
 * the quality report and the launched activity.
 */
package com.cynono.face.recognition.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.component.deviceinfo.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

//作为人脸识别外部接口对象
public class FaceRecognitionManager {
    /**
     * Login-flow flag; this class only stores and returns it, and callers set it.
     */
    private boolean isFaceVerifyProcessing = false;
    /**
     * Risk-control flow flag; the risk exit and risk unsupported-CPU buttons here reset it to
     * false, and other changes come from callers.
     */
    private boolean isRiskFaceVerifyProcessing = false;
    /**
     * Each dialog field is created with the Context of its first show call and reused afterwards,
     * with texts and listeners set again on every show.
     */
    private CommonDialog recognitionDialog;//开启认证弹窗
    private CommonDialog recognitionDelayDialog;//开启认证被打断弹窗
    private CommonDialog accountErrorDialog;//账号异常弹窗
    private CommonDialog exitDialog;//认证中退出弹窗
    private CommonDialog serviceCloseDialog;//未开启认证时，打开服务页但关闭服务弹窗
    private CommonDialog helpDialog;//帮助弹窗
    private CommonDialog riskControlDialog;//开启风控弹窗
    private CommonDialog riskControlCloseDialog;//开启风控误触关闭弹窗
    /**
     * Unsupported-CPU message for the login flow; when null or empty, the dialog loads a resource
     * string and keeps it here.
     */
    private String faceLoginTipsContent;
    private String facePayTipsContent;
    /**
     * Help text cached after the first requestHelp reply, success or failure; while it is
     * non-empty no further request is made.
     */
    private String helpContent;
    /**
     * volatile so a thread passing the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile FaceRecognitionManager instance;

    /**
     * 单例模式
     */
    public static FaceRecognitionManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check inside the lock
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FaceRecognitionManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionManager();
                }
            }
        }
        return instance;
    }

    private FaceRecognitionManager() {

    }

    /**
     * 设置FaceSign是否正在处理
     */
    public void setFaceVerifyProcessing(boolean faceVerifyProcessing) {
        isFaceVerifyProcessing = faceVerifyProcessing;
    }

    /**
     * 返回FaceSign是否正在处理
     */
    public boolean isFaceVerifyProcessing() {
        return isFaceVerifyProcessing;
    }

    public void setRiskFaceVerifyProcessing(boolean faceVerifyProcessing) {
        isRiskFaceVerifyProcessing = faceVerifyProcessing;
    }

    public boolean isRiskFaceVerifyProcessing() {
        return isRiskFaceVerifyProcessing;
    }

    /**
     * 显示开启认证被用户打断弹窗
     */
    public void showRecognitionDelayDialog(Context activity) {
        // Dismissing the start dialog first keeps the two prompts from stacking;
        // showRecognitionDialog does the reverse with the delay dialog.
        if (recognitionDialog != null) {
            recognitionDialog.dismiss();
        }
        if (recognitionDelayDialog == null) {
            recognitionDelayDialog = new CommonDialog(activity);
        }
        // Single-button notice with a help button in the title; its only button just closes it.
        recognitionDelayDialog.setTitle(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_help")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_interrupt_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            // Help text is loaded once through the host or taken from the cache by
            // handleHelpDialog.
            handleHelpDialog(activity);
        })
            .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_know")))
                .setCancelClickListener(v -> {
            recognitionDelayDialog.dismiss();
        })
                .show();
    }

    /**
     * 显示开启认证弹窗
     */
    public void showRecognitionDialog(final Context activity, final String account, final String name, final String idCard) {
        // The x86 check runs first, so on such devices no start dialog is built and the
        // unsupported-CPU dialog is shown with isLogin true, making its button log out.
        boolean isX86 = isX86CPU();
        if (isX86) {
            showUnSupportCPUTipsDialog(activity, true);
            return;
        }
        if (recognitionDelayDialog != null) {
            recognitionDelayDialog.dismiss();
        }
        if (recognitionDialog == null) {
            recognitionDialog = new CommonDialog(activity);
        }
        recognitionDialog.setTitle(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_help")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_recognition_remind")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            handleHelpDialog(activity);
        })
            .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_start")))
                .setConfirmClickListener(v -> {
            // Confirm path: data report at position 1 with type "0", the quality confirm event,
            // then the activity launch with an empty order ID.
            recognitionDialog.dismiss();
            // dataReport is skipped when no callback is set, but the quality report and launch
            // still happen.
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, "0");
            }
            appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_CONFIRM_TO_VERIFY, "0", null);
            launchRecognition(activity, account, name, idCard, "0");
        })
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_suspend")))
                .setCancelClickListener(v -> {
            // Cancel opens the exit-confirmation dialog, whose "think again" button reshows this
            // same recognitionDialog.
            recognitionDialog.dismiss();
            showExitDialog(activity);
        }).show();
        // The shown event is reported right after show(), not from a dialog callback.
        appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_SHOWN, "0", null);
    }

    /**
     * 显示账号异常弹窗
     */
    public void showAccountErrorDialog(final Context activity, final String account, final String name, final String idCard) {
        // Same x86 gate as the start dialog, also with isLogin true.
        boolean isX86 = isX86CPU();
        if (isX86) {
            showUnSupportCPUTipsDialog(activity, true);
            return;
        }
        // A cached dialog is dismissed before being reconfigured; on the first call the field is
        // null and the next check builds it.
        if (accountErrorDialog != null) {
            accountErrorDialog.dismiss();
        }
        if (accountErrorDialog == null) {
            accountErrorDialog = new CommonDialog(activity);
        }
        accountErrorDialog.setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_service")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_error_remind")))
                .setTitleButtonColor(activity.getResources().getColor(ResourceMan.getColorId(activity, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(activity.getResources().getDimension(ResourceMan.getDimenId(activity, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            // The title button here opens the host's service page instead of help, so this path
            // needs the callback to be set.
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(activity);
        })
            .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_confirm")))
                .setConfirmClickListener(v -> {
            // Confirm launches with type "1"; the cancel button logs out directly instead of
            // opening an exit prompt.
            accountErrorDialog.dismiss();
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, "1");
            }
            appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_CONFIRM_TO_VERIFY, "1", null);
            launchRecognition(activity, account, name, idCard, "1");
        })
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(v -> {
            accountErrorDialog.dismiss();
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
        }).show();
        appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_SHOWN, "1", null);
    }

    /**
     * 显示认证时退出弹窗
     */
    public void showExitDialog(Context activity) {
        // Showing the exit dialog reports nothing; only its confirm button reports EXITED with
        // type "0".
        if (exitDialog == null) {
            exitDialog = new CommonDialog(activity);
        }
        exitDialog.setTitle(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_exit_enquire")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_exit_message")))
                .setCancelType(false)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_think_again")))
                .setCancelClickListener(v -> {
            // Reshows the start dialog only if it was created, returning the user to the prompt
            // they cancelled.
            exitDialog.dismiss();
            if (recognitionDialog != null) {
                recognitionDialog.show();
            }
        })
                .setConfirmContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_confirm")))
                .setConfirmClickListener(v -> {
            exitDialog.dismiss();
            appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_EXITED, "0", null);
            // Confirm logs out through the host callback if one is set.
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
            }
        })
                .show();
    }

    /**
     * 未开启认证时，关闭服务页弹窗
     */
    public void showServiceCloseDialog(final Context activity) {
        // Offers only the exit-game button, plus the service button in the title.
        if (serviceCloseDialog != null) {
            serviceCloseDialog.dismiss();
        }
        if (serviceCloseDialog == null) {
            serviceCloseDialog = new CommonDialog(activity);
        }
        serviceCloseDialog.setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_service")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_service_close_remind")))
                .setTitleButtonColor(activity.getResources().getColor(ResourceMan.getColorId(activity, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(activity.getResources().getDimension(ResourceMan.getDimenId(activity, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(activity);
        })
            .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(v -> {
            // Exiting here logs out through the callback without a null check.
            serviceCloseDialog.dismiss();
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
        }).show();
        // Reported with type "0", the same as the normal start prompt.
        appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_SHOWN, "0", null);
    }

    /**
     * 显示风控开启认证弹窗
     */
    public void showRiskControlDialog(final Context activity, final String account, final String name, final String idCard, final String orderId) {
        // x86 devices get the risk variant of the unsupported-CPU dialog, whose button clears the
        // risk flag rather than logging out.
        boolean isX86 = isX86CPU();
        if (isX86) {
            showRiskUnSupportCPUTipsDialog(activity);
            return;
        }
        // Only a visible dialog is dismissed; any exception from dismiss is printed and the flow
        // goes on to rebuild and show it.
        if (riskControlDialog != null && riskControlDialog.isShowing()) {
            try {
                riskControlDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (riskControlDialog == null) {
            riskControlDialog = new CommonDialog(activity);
        }
        riskControlDialog.setTitle(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_title")))
                .setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_help")))
                .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_risk_control")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            handleHelpDialog(activity);
        })
            .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_start")))
                .setConfirmClickListener(v -> {
            // Confirm path with type "2" for the data report, the quality report and the launch.
            riskControlDialog.dismiss();
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(1, "2");
            }
            appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_CONFIRM_TO_VERIFY, "2", null);
            // Uses the six-argument launch so the order ID reaches the activity together with type
            // "2".
            launchRecognition(activity, account, name, idCard, orderId, "2");
        })
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_suspend")))
                .setCancelClickListener(v -> {
            riskControlDialog.dismiss();
            // Cancel asks for confirmation; "think again" there calls showRiskControlDialog again,
            // so the user can move between the two dialogs until they start or confirm the exit.
            showCloseRiskControlDialog(activity, account, name, idCard, orderId);
        }).show();
        appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_SHOWN, "2", null);
    }

    /**
     * 风控开启认证时取消弹窗
     */
    private void showCloseRiskControlDialog(Context activity, final String account, final String name, final String idCard, final String orderId) {
        // Same guarded dismissal as the risk dialog: only when showing, with exceptions printed.
        if (riskControlCloseDialog != null && riskControlCloseDialog.isShowing()) {
            try {
                riskControlCloseDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (riskControlCloseDialog == null) {
            riskControlCloseDialog = new CommonDialog(activity);
        }
        riskControlCloseDialog.setTitle(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_exit_identify_enquire")))
                .setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_help")))
                .setTitleButtonClickListener(v -> handleHelpDialog(activity))
            .setMessage(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_exit_identify_message")))
                .setCancelType(false)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_think_again")))
                .setCancelClickListener(v -> {
            riskControlCloseDialog.dismiss();
            //继续认证
            showRiskControlDialog(activity, account, name, idCard, orderId);
        })
                .setConfirmContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_confirm")))
                .setConfirmClickListener(v -> {
            // Confirming exit ends the risk flow by clearing the risk flag; unlike the login exit
            // dialog, no logout happens.
            riskControlCloseDialog.dismiss();
            appQualityReport(AppQualityEvent.RECOGNITION_DIALOG_EXITED, "2", null);
            FaceRecognitionManager.getInstance().setRiskFaceVerifyProcessing(false);
        })
                .show();
    }


    /**
     * Returns true at the first supported ABI starting with "x86". For example {"x86_64",
     * "arm64-v8a"} gives true, {"arm64-v8a", "armeabi-v7a"} gives false, and an empty array gives
     * false.
     */
    private boolean isX86CPU() {
        String[] abis = DeviceInfo.getCPUSupportedABIs();
        for (final String abi : abis) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * notice：设置登录时cpu不支持提示文案
     */
    public void setFaceLoginTipsContent(String faceLoginTipsContent) {
        // Text set here replaces the resource fallback; null or empty makes the next login
        // unsupported-CPU dialog load and keep the resource text.
        this.faceLoginTipsContent = faceLoginTipsContent;
    }

    /**
     * notice：设置风控开启认证时cpu不支持提示文案
     */
    public void setFacePayTipsContent(String facePayTipsContent) {
        // Same rule as the login text, for the risk unsupported-CPU dialog.
        this.facePayTipsContent = facePayTipsContent;
    }

    /**
     * 显示不支持cpu弹窗
     *
     * @param isLogin  true: 人脸登录cpu不支持弹窗
     */
    public void showUnSupportCPUTipsDialog(Context activity, final boolean isLogin) {
        // Built fresh on each call rather than cached, so repeated calls create separate dialogs.
        CommonDialog unSupportCpuDialog = new CommonDialog(activity);
        // The fallback is written into the field, so after the first empty case the resource text
        // stays until setFaceLoginTipsContent replaces it.
        if (TextUtils.isEmpty(faceLoginTipsContent)) {
            faceLoginTipsContent = activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_dialog_unsupported_cpu"));
        }
        unSupportCpuDialog.setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_service")))
                .setMessage(faceLoginTipsContent)
                .setTitleButtonColor(activity.getResources().getColor(ResourceMan.getColorId(activity, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(activity.getResources().getDimension(ResourceMan.getDimenId(activity, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(activity);
        })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_exit_game")))
                .setCancelClickListener(v -> {
            v.dismiss();
            // Logs out only for the login flow; with isLogin false the button just closes the
            // dialog.
            if (isLogin) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
            }
        }).show();
    }

    /**
     * 风控流程 显示不支持cpu弹窗
     */
    public void showRiskUnSupportCPUTipsDialog(Context activity) {
        // Risk variant with its own message field and a back-to-game button instead of exit-game.
        CommonDialog unSupportCpuDialog = new CommonDialog(activity);
        if (TextUtils.isEmpty(facePayTipsContent)) {
            facePayTipsContent = activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_pay_risk_dialog_unsupported_cpu"));
        }
        unSupportCpuDialog.setTitleButtonContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_service")))
                .setMessage(facePayTipsContent)
                .setTitleButtonColor(activity.getResources().getColor(ResourceMan.getColorId(activity, "sq_h5_sdk_face_recognition_color_gray_deep")))
                .setTitleButtonSize(activity.getResources().getDimension(ResourceMan.getDimenId(activity, "sq_h5_sdk_face_recognition_text_size")))
                .setCancelType(false)
                .setTitleButtonClickListener(v -> {
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().serviceClick(activity);
        })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(activity.getResources().getString(ResourceMan.getStringId(activity, "sq_h5_sdk_face_recognition_back_game")))
                .setCancelClickListener(v -> {
            v.dismiss();
            // Clears the risk flag so the risk flow counts as ended without a verification.
            FaceRecognitionManager.getInstance().setRiskFaceVerifyProcessing(false);
        }).show();
    }

    /**
     * 处理常见问题弹窗
     */
    private void handleHelpDialog(Context context) {
        // With an empty cache the host is asked for help text and the dialog is shown from its
        // reply; with no callback set nothing is shown.
        if (TextUtils.isEmpty(helpContent)) {
            if (FaceRecognitionManager.getInstance().getFaceRecognitionCallback() != null) {
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(context, new ICallback < String > () {
                    @Override
                    public void onSuccess(String result) {
                        // The reply is cached before showing, so later help clicks skip the
                        // request.
                        helpContent = result;
                        showHelpDialog(context);
                    }

                    @Override
                    public void onFail(String error) {
                        // Error text is cached like a success, so later help clicks show it
                        // without asking again.
                        helpContent = error;
                        showHelpDialog(context);
                    }
                });
            }
        } else {
            showHelpDialog(context);
        }
    }

    /**
     * 渲染常见问题弹窗
     */
    private void showHelpDialog(Context context) {
        // helpDialog is reused; its message is set from helpContent on every show.
        if (helpDialog == null) {
            helpDialog = new CommonDialog(context);
        }
        helpDialog.setTitle(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_common_question_title")))
                .setMessage(helpContent)
                .setCancelType(false)
                .setConfirmContent(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_know")))
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setConfirmClickListener(v -> {
            v.dismiss();
        }).show();
    }

    public void appQualityReport(AppQualityEvent appQualityEvent, String recognitionType, Map < String, String > params) {
        // Null params get a fresh map; a caller's map is changed in place, and any existing
        // "recognition_type" entry is overwritten. Example: type "2" with null params reports
        // {"recognition_type": "2"}.
        if (params == null)
            params = new HashMap <> ();
        params.put("recognition_type", recognitionType);
        AppQualityManager.report(appQualityEvent, params);
    }

    private void launchRecognition(Context context, String account, String name, String idCard, String orderId, String recognitionType) {
        // Passes the user data, order ID and type code under these fixed extra keys.
        Intent intent = new Intent(context, RecognitionMainActivity.class);
        intent.putExtra("USER_ACCOUNT_KEY", account);
        intent.putExtra("USER_NAME_KEY", name);
        intent.putExtra("USER_ID_CARD_KEY", idCard);
        intent.putExtra("ORDER_ID_KEY", orderId);
        intent.putExtra("RECOGNITION_TYPE_KEY", recognitionType);
        context.startActivity(intent);
    }

    private void launchRecognition(Context context, String account, String name, String idCard, String recognitionType) {
        // The non-risk flows have no order, so an empty order ID is sent.
        launchRecognition(context, account, name, idCard, "", recognitionType);
    }

    /**
     * 将外部回调对象注入到FaceRecognitionManager
     *
     * @param faceRecognitionCallback 外部回调对象
     */
    public void setFaceRecognitionCallback(IFaceRecognitionCallback faceRecognitionCallback) {
        // Replaces any previous callback; with null, the null-checked reports are skipped.
        this.faceRecognitionCallback = faceRecognitionCallback;
    }
    /**
     * Host callback shared by all dialogs; several button handlers call it without a null check,
     * so it must be set before those buttons are used.
     */
    private IFaceRecognitionCallback faceRecognitionCallback;

    /**
     * Button handlers fetch it through getInstance() at click time, so a callback set after a
     * dialog was shown is still used.
     */
    public IFaceRecognitionCallback getFaceRecognitionCallback() {
        return faceRecognitionCallback;
    }

    //接入方与 SDK 页面进行交互的接口
    public interface IFaceRecognitionCallback {
        /**
         *  认证结束返回游戏
         */
        void recognitionBack();

        /**
         * 请求对应服务器 CertifyId
         */
        void requestCertifyId(Context context, String name, String userAccount, String userId, String extra, ICallback<String> callback);

        /**
         * 请求对应服务器 认证状态
         */
        void requestRecognitionResult(Context context, String name, String userAccount, String userId, String extra, String certifyId, String token, String sdk_version, ICallback<RecognitionResult> callback);

        /**
         * 请求高频帮助信息
         */
        void requestHelp(Context context, ICallback<String> callback);

        /**
         * 服务与反馈按钮点击后的外部处理
         */
        void serviceClick(Context context);

        /**
         * 退出登录按钮点击后的外部处理
         */
        void logoutClick();

        /**
         * 返回游戏按钮点击后的外部处理
         */
        void backGameClick();

        /**
         * SDK 协议点击后的外部处理
         */
        void agreementClick(int agreementType);

        /**
         * 数据上报
         */
        void dataReport(int position, String type);
    }
}
