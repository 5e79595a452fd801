/*
 * Drives the entry screen of a face-verification flow. It reads the user's name, ID number,
 * account, order and recognition type from the launching Intent and shows them. Once the agreement
 * box is checked and camera permission is granted, it asks the FaceRecognitionManager callback for
 * a certify ID and runs ZIMFacade.verify with it. It then asks the callback for the final result
 * and opens RecognitionResultActivity. That callback is the shared link to the host: it performs
 * the requests and receives back, logout, back-to-game and dataReport notices, while each stage
 * also sends an appQualityReport tagged with recognitionType.
 */
package com.cynono.face.recognition.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.face.api.ZIMFacade;
import com.alipay.face.api.ZIMFacadeBuilder;
import com.alipay.face.api.ZIMResponse;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionResult;
import com.galrotor.component.sqpermissions.SQPermissions;

import java.util.HashMap;

public class RecognitionMainActivity extends FragmentActivity {
    /**
     * Prefix for the Logger message in initData; the later callbacks log under a literal class
     * name instead.
     */
    private final String TAG = RecognitionMainActivity.class.getSimpleName();
    //标题行
    private ImageView ivBack;
    private TextView tvHelp;
    //提示
    private TextView tvHint;
    //名字
    private TextView tvName;
    //证件号
    private TextView tvIdCard;
    //请阅读并同意
    private CheckBox cbAgree;
    //开始认证
    private Button btnStart;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 用户身份证号
     */
    private String userIdCard;
    /**
     * 用户账号名
     */
    private String userAccount;
    /**
     * 订单ID
     */
    private String orderId;

    /**
     * Cached help text. It stays empty until the first requestHelp reply, and it also holds the
     * failure message if that request fails, so a failed request is not retried.
     */
    private String helpContent;
    /**
     * Created on the first help display and reused afterwards.
     */
    private CommonDialog helpDialog;

    /**
     * Tags every quality report and dataReport. It keeps this default only when getIntent()
     * returns null; otherwise it takes the Intent extra, which is null when that extra is absent.
     */
    private String recognitionType = "0";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced before super attaches it, so this activity resolves its
        // resources through the context returned by ResourceUtils.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout and views are looked up by name through ResourceMan, so renaming one of these
        // resources breaks the lookup at run time, not at compile time.
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_recognition_main"));
        // initData must run before initView, because the hint text and its span use userAccount,
        // which initData turns from null into an empty string.
        initData();
        initView();
    }

    private void initData(){
        if (null != getIntent()){
            userName = getIntent().getStringExtra("USER_NAME_KEY");
            userIdCard = getIntent().getStringExtra("USER_ID_CARD_KEY");
            userAccount = getIntent().getStringExtra("USER_ACCOUNT_KEY");
            orderId = getIntent().getStringExtra("ORDER_ID_KEY");
            recognitionType = getIntent().getStringExtra("RECOGNITION_TYPE_KEY");
        }else {
            // Without an Intent there is no user data; the host is sent dataReport(0, ...) and the
            // screen still opens.
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,recognitionType);
            }
        }
        //账号为空默认为空字符串
        if (userAccount == null){
            userAccount = "";
        }
        Logger.i(TAG +" ==> initData(), recognitionType="+recognitionType+", userAccount="+userAccount+", orderId="+orderId);

        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_ENTERED,recognitionType,null);
        // install runs on every entry. A failure is only reported, with its message under "msg",
        // plus dataReport(0, ...), and the screen still shows.
        try {
            //SDK安装
            ZIMFacade.install(this);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String,String> map=new HashMap<>();
            map.put("msg",e.getMessage());
            FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_ALI_INSTALL_ERROR,recognitionType,map);
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,recognitionType);
            }
        }
    }

    private void initView(){
        ivBack = (ImageView) findViewById(ResourceMan.getResourceId(this, "iv_recognition_title_back"));
        // Finishes first, then reports. Unlike onBackPressed, the quality event here is sent only
        // when a callback is registered.
        ivBack.setOnClickListener((v) -> {
            finish();
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_BACK_CLICKED,recognitionType,null);
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
            }
        });

        tvHint = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_hint"));
        String text = getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_start_hint"), userAccount);
        SpannableStringBuilder style=new SpannableStringBuilder(text);
        // The account is coloured by finding it in the formatted string. With an empty account,
        // indexOf returns 0 and the span has zero length, so nothing is coloured.
        int colorStart = text.indexOf(userAccount);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceMan.getColorId(this,"sq_h5_sdk_face_recognition_color_cyan"))),colorStart,colorStart+userAccount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvHint.setText(style);

        tvName = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_name"));
        tvName.setText(userName);
        tvIdCard = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_recognition_main_id"));
        tvIdCard.setText(userIdCard);
        tvHelp = (TextView) findViewById(ResourceMan.getResourceId(this, "tv_recognition_title_help"));
        tvHelp.setOnClickListener((v) -> handleHelpDialog());
        cbAgree = (CheckBox) findViewById(ResourceMan.getResourceId(this, "cb_recognition_main_agree"));
        btnStart = (Button) findViewById(ResourceMan.getResourceId(this, "btn_recognition_main_start"));
        btnStart.setOnClickListener((v) -> startRecognition());
    }

    private void startRecognition(){
        HashMap<String,String> map=new HashMap<>();
        String text;
        // The agreement state is reported before it is acted on, so the click is recorded whether
        // or not the flow goes on.
        if (cbAgree.isChecked()){
            text = getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_event_agreement_agree"));
        }else {
            text =  getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_event_agreement_disagree"));
        }
        map.put("msg",text);
        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_START_VERIFY_CLICKED,recognitionType,map);

        if (cbAgree.isChecked()) {
            // Camera permission is requested with request code 1. A result of 0 continues to
            // initRecognition; any other result shows a toast pointing to the phone settings.
            SQPermissions.requestCameraPermission(this, 1, new OnPermissionRequestListener() {
                @Override
                public void onPermissionRequestResult(PermissionResult permissionResult) {
                    if (permissionResult.result == 0) {
                        initRecognition();
                    } else {
                        CommonUtils.showToast(RecognitionMainActivity.this, "请前往手机-设置中开启相机权限。");
                    }
                }
            });
        }else {
            CommonUtils.showToast(this,getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_agreement_agree")));
        }
    }

    private void initRecognition(){
        // Without a registered callback no certify ID can be fetched, so the click does nothing
        // further.
        if (null == FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
            return;
        }
        //获取MetaInfo
        String metaInfo = ZIMFacade.getMetaInfos(getApplication());
        // The metaInfo read here is captured by the nested callbacks and passed again to
        // handleRecognitionResult, so the result query carries the same value as the certify
        // request.
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestCertifyId(this, userIdCard, userName, orderId, metaInfo, new ICallback<String>() {
            @Override
            public void onSuccess(String certifyId) {
                Logger.i("RecognitionMainActivity", "initRecognition(),开始人脸识别，certifyId=" + certifyId);
                HashMap<String,String> map=new HashMap<>();
                map.put("certifyId",certifyId);
                FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_GET_CERTIFY_ID_SUCCESS,recognitionType,map);

                // A new facade is built for each verification attempt.
                ZIMFacade zimFacade = ZIMFacadeBuilder.create(RecognitionMainActivity.this);
                //发起认证，并设置监听
                zimFacade.verify(certifyId, false, new com.alipay.face.api.ZIMCallback() {
                    @Override
                    public boolean response(ZIMResponse response) {
                        /**
                         * 人脸识别各种情况回调处理，包括成功、失败、超时、用户中途退出等情况下。
                         */
                        Logger.i("RecognitionMainActivity", "initRecognition(),识别结果:code=" + response.code + ",msg=" + response.msg + ",reason=" + response.reason + ",deviceToken=" + response.deviceToken);
                        HashMap<String,String> zmap=new HashMap<>();
                        zmap.put("code",response.code+"");
                        zmap.put("msg",response.reason);
                        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_GET_ALI_RESPONSE,recognitionType,zmap);
                        // Every response is reported, but code 1003 stops here without a result
                        // query. The listener returns true for all codes.
                        if (response.code != 1003){
                            handleRecognitionResult(metaInfo, certifyId, response.code);
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onFail(String message) {
                Logger.i("RecognitionMainActivity", "initRecognition(), 接口访问异常，message=" + message);
                CommonUtils.showToast(RecognitionMainActivity.this, message);
                HashMap<String,String> map=new HashMap<>();
                map.put("msg",message);
                FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_GET_CERTIFY_ID_FAILED,recognitionType,map);

                // The callback is used here without a null check; it was non-null when
                // initRecognition began.
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,recognitionType);
            }
        });
    }

    /**
     * Maps the SDK code to aliResult, "1" only for 1000 and "0" otherwise, so code 1001 gives "0".
     * It then asks the host to confirm the result, calling getFaceRecognitionCallback() without a
     * null check and relying on the check in initRecognition.
     */
    private void handleRecognitionResult(String metaInfo, String certifyId, int code){
        String aliResult = "0";
        if (code == 1000){
            aliResult = "1";
        }
        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestRecognitionResult(this,
                userIdCard, userName, orderId, recognitionType, metaInfo, certifyId, aliResult, new ICallback<RecognitionResult>() {
                    @Override
                    public void onSuccess(RecognitionResult recognitionResult) {
                        Logger.i("RecognitionMainActivity", "handleRecognitionResult(),人脸识别结果查询成功，certifyId=" + certifyId);
                        HashMap<String,String> zmap=new HashMap<>();
                        zmap.put("code",recognitionResult.getCode()+"");
                        zmap.put("msg",recognitionResult.getMessage());
                        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_VERIFY_ALI_RESPONSE_SUCCESS,recognitionType,zmap);
                        // Codes other than 1 and 101 also trigger dataReport(0, ...), and the
                        // result screen opens for every code.
                        if (recognitionResult.getCode()!= 1 && recognitionResult.getCode()!=101){
                            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,recognitionType);
                        }
                        RecognitionResultActivity.launchResult(RecognitionMainActivity.this,recognitionType,
                                recognitionResult.getCode(),recognitionResult.getMessage());
                    }

                    @Override
                    public void onFail(String message) {
                        Logger.i("RecognitionMainActivity", "handleRecognitionResult(),人脸识别结果查询失败，message=" + message);
                        HashMap<String,String> zmap=new HashMap<>();
                        zmap.put("msg",message);
                        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_VERIFY_ALI_RESPONSE_FAILED,recognitionType,zmap);

                        // A failed query is shown on the result screen as code -1 with the failure
                        // message.
                        RecognitionResultActivity.launchResult(RecognitionMainActivity.this,recognitionType,
                                -1,message);
                        FaceRecognitionManager.getInstance().getFaceRecognitionCallback().dataReport(0,recognitionType);
                    }
                });

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The back event is reported even with no callback
        // registered, while recognitionBack needs one.
        super.onBackPressed();
        FaceRecognitionManager.getInstance().appQualityReport(AppQualityEvent.RECOGNITION_MAIN_UI_BACK_CLICKED,recognitionType,null);
        if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
            FaceRecognitionManager.getInstance().getFaceRecognitionCallback().recognitionBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("RecognitionMainActivity", "onActivityResult()：resultCode="+resultCode);
        // requestCode is not checked. Result code 1001 is handed to the superclass and leaves this
        // screen open, 1003 calls logoutClick and 1002 calls backGameClick; those two and any
        // other code finish this screen.
        if (1001 == resultCode){
            super.onActivityResult(requestCode, resultCode, data);
        }else if (1003 == resultCode){
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().logoutClick();
            }
            finish();
        }else if (1002 == resultCode){
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().backGameClick();
            }
            finish();
        }else {
            finish();
        }
    }

    private void handleHelpDialog() {
        // Help is fetched only while helpContent is empty, and after any reply, success or
        // failure, later taps show the cached text. With no callback and no content, the tap does
        // nothing.
        if (TextUtils.isEmpty(helpContent)){
            if (null != FaceRecognitionManager.getInstance().getFaceRecognitionCallback()){
                FaceRecognitionManager.getInstance().getFaceRecognitionCallback().requestHelp(this, new ICallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        helpContent = content;
                        showHelpDialog();
                    }

                    @Override
                    public void onFail(String message) {
                        helpContent = message;
                        showHelpDialog();
                    }
                });
            }
        }else {
            showHelpDialog();
        }
    }

    private void showHelpDialog() {
        if (null == helpDialog){
            helpDialog = new CommonDialog(this);
        }
        // Title, message and button are set again on each show, so the reused dialog always
        // reflects the current helpContent. Its single confirm button dismisses it.
        helpDialog.setTitle(getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_dialog_common_question_title")))
                .setMessage(helpContent)
                .setCancelType(false)
                .setConfirmContent(getString(ResourceMan.getStringId(this,"sq_h5_sdk_face_recognition_dialog_know")))
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setConfirmClickListener((dialog) -> {
                    helpDialog.dismiss();
                }).show();
    }
}
