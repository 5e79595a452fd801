/*
 * Starts two risk-control flows from one enum singleton. realNameVerify shows a real-name dialog,
 * replacing one still on screen, and that dialog calls the given strategy to submit the entered
 * data. faceRecognition marks the face flow as busy on the shared FaceRecognitionManager and
 * installs a callback that adapts the manager's requests to a FaceRecognitionStrategy. The same
 * callback handles the help, agreement, service and back actions, and the method then shows the
 * manager's risk-control dialog. While the busy flag is set, further faceRecognition calls return
 * at once.
 */
package com.lanrato.h5gamessdk.riskcontrol;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.riskcontrol.data.ResponseInfo;
import com.lanrato.h5gamessdk.riskcontrol.view.SQRealNameVerifyDialog;
import com.lanrato.h5gamessdk.riskcontrol.view.SQRiskControlHelpDialog;
import com.branefen.baselibs.utils.Logger;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import java.util.HashMap;
import java.util.Map;

public enum RiskControl {
    INSTANCE;

    /**
     * Holds the last dialog shown by realNameVerify; the dismiss listener set on it resets this
     * field to null.
     */
    private SQRealNameVerifyDialog realNameVerifyDialog;

    public void realNameVerify(Activity context, String content, RealNameVerifyStrategy strategy) {
        // A null activity or strategy silently shows nothing.
        if (context == null || strategy == null) {
            return;
        }
        // A visible previous dialog is dismissed before the new one is created; a failure to
        // dismiss is only printed, so the new dialog still opens.
        if (realNameVerifyDialog != null && realNameVerifyDialog.isShowing()) {
            try {
                realNameVerifyDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        realNameVerifyDialog = new SQRealNameVerifyDialog(context, content, strategy);
        realNameVerifyDialog.setOnDismissListener(dialog -> realNameVerifyDialog = null);
        realNameVerifyDialog.show();
    }

    public void faceRecognition(Context context, final String account, final String name, final String idCard, final String orderId, final String faceTips,
                                final FaceRecognitionStrategy strategy) {
        // Keeps a second face flow from stacking on the first: the flag stays set until
        // backGameClick clears it, which is the only place in this class that resets it.
        if (FaceRecognitionManager.getInstance().isRiskFaceVerifyProcessing()) {
            Logger.w("处理充值风控人脸识别流程中, 不再重复处理");
            return;
        }
        FaceRecognitionManager.getInstance().setRiskFaceVerifyProcessing(true);
        // The tip text is stored on the manager before showRiskControlDialog runs at the end of
        // this method.
        FaceRecognitionManager.getInstance().setFacePayTipsContent(faceTips);
        // The callback captures strategy and this call's arguments, and it is installed before the
        // dialog is shown.
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(new FaceRecognitionManager.IFaceRecognitionCallback() {
            @Override
            public void requestCertifyId(Context ctx, String idCard, String name, String orderId, String metaInfo, ICallback<String> callback) {
                // Forwards ctx, orderId and metaInfo to the strategy's init request and relays its
                // String result or error unchanged to the manager's callback; with a null
                // strategy, nothing is called back.
                if (strategy != null) {
                    strategy.requestFaceInit(ctx, orderId, metaInfo, new FaceRecognitionStrategy.ICallback<String>() {

                        @Override
                        public void onFail(String error) {
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void requestRecognitionResult(Context ctx, String id, String name, String orderId, String type, String metaInfo, String certifyId, String identifyStatus, final ICallback<RecognitionResult> callback) {
                if (strategy != null) {
                    // Adapts the strategy's ResponseInfo into the manager's RecognitionResult by
                    // copying only its code and message. Errors pass through as plain strings, and
                    // both outcomes are logged.
                    strategy.requestFaceVerify(ctx, orderId, metaInfo, certifyId, new FaceRecognitionStrategy.ICallback<ResponseInfo>() {

                        @Override
                        public void onFail(String error) {
                            Logger.i("RiskControl ==> requestRecognitionResult(), onFail(), message: " + error);
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo result) {
                            Logger.i("RiskControl ==> requestRecognitionResult(), onSuccess(), info: " + result);
                            if (callback == null) {
                                return;
                            }
                            RecognitionResult recognitionResult = new RecognitionResult();
                            recognitionResult.setCode(result.getCode());
                            recognitionResult.setMessage(result.getMessage());
                            callback.onSuccess(recognitionResult);
                        }
                    });
                }
            }

            @Override
            public void dataReport(int step, String code) {

            }

            @Override
            public void requestHelp(Context ctx, ICallback<String> callback) {
                // Shows the face-recognition help page and reports the click with recognition_type
                // set to the string "2".
                new SQRiskControlHelpDialog(ctx, HelpContentType.RISK_CONTROL_FACE_RECOGNITION).show();
                Map<String, String> data = new HashMap<>();
                data.put("recognition_type", String.valueOf(2));
                AppQualityManager.report(AppQualityEvent.RISK_CONTROL_REAL_NAME_HELP_CLICKED, data);
            }

            @Override
            public void agreementClick(int position) {
                // Agreement pages open on the SDK's stored context rather than the dialog's.
                // Position 1 opens the privacy agreement, 2 opens the user agreement, and any
                // other value does nothing.
                Context context =  SDKAppManager.getInstance().getContext();
                if(position == 1){
                    AgreementManager.getInstance().showPrivateAgreementView(context);
                }
                else if(position == 2){
                    AgreementManager.getInstance().showUserAgreementView(context);
                }
            }

            @Override
            public void recognitionBack() {
                // Re-shows the risk-control dialog with the account, name, ID card and order
                // captured from the original faceRecognition call.
                FaceRecognitionManager.getInstance().showRiskControlDialog(context, account, name, idCard, orderId);
            }

            @Override
            public void logoutClick() {

            }

            @Override
            public void backGameClick() {
                // Leaving for the game ends the flow, so the next faceRecognition call is accepted
                // again.
                FaceRecognitionManager.getInstance().setRiskFaceVerifyProcessing(false);
            }

            @Override
            public void serviceClick(Context context) {
                Bundle bundle = new Bundle();
                // Opens the customer-service page in a web view titled 客服. Its URL is the
                // float-view URL with from_kf=1 appended, and the extras set name_web_dialog to
                // false.
                bundle.putBoolean("name_web_dialog", false);
                UrlManager.getInstance().startWebView(context, UrlManager.getInstance().getFloatViewURL(context, 3) + "&from_kf=1", "客服", bundle);
            }

        });
        // The shown event is reported for every call that passes the busy check, just before the
        // dialog is opened.
        AppQualityManager.report(AppQualityEvent.RISK_CONTROL_FACE_RECOGNITION_SHOWN);
        FaceRecognitionManager.getInstance().showRiskControlDialog(context, account, name, idCard, orderId);
    }
}
