/*
 * Connects SQGamesSDK to the Platform base class: init, login, pay, logout, exit, role reporting,
 * feature pages, event reporting and Activity lifecycle calls from the game layer are forwarded to
 * SQGamesSDK, and its SQSDKCallback results become calls on the game's listeners. initPlatform
 * passes the H5 flag, creates and initializes the SDK, and registers the callbacks for account
 * switching, sharing and the bind-account entry. A login reports its result only after the SDK
 * token has gone through loginVerifyToken. Identity checks before payment are handed to
 * RiskControl, with strategies that send their requests through RiskControlManager. The lifecycle
 * and feature methods use the inherited platformContext cast to Activity.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUBindAccountListener;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPayIdentityVerification;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.SQSDKCallback;
import com.lanrato.h5gamessdk.manager.BindAccountManager;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.riskcontrol.FaceRecognitionStrategy;
import com.lanrato.h5gamessdk.riskcontrol.RealNameVerifyStrategy;
import com.lanrato.h5gamessdk.riskcontrol.RiskControl;
import com.lanrato.h5gamessdk.riskcontrol.data.ResponseInfo;
import com.branefen.baselibs.utils.Logger;

import java.util.HashMap;

/**
 * 平台扩展SDK
 */

public class SQPlatformSDK extends Platform {
    public static final String TAG = SQPlatformSDK.class
            .getSimpleName();

    static {
        //log等级设置
        LoggerU.setDebugLevel(4);
        // The static block runs once when the class loads, so both loggers are set up before any
        // instance is made.
        Logger.setDebugLevel(4);
        Logger.setDebug(true);
    }

    public SQPlatformSDK(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        LoggerU.i("[SQPlatformSDK] onCreate");
    }

    @Override
    public void initPlatform(final Context context, final GameUInitListener listener) {
        LoggerU.e("[SQPlatformSDK] init");
        // The H5 flag is passed before onCreate and sqSDKInit, so the SDK already has it while it
        // initializes. The context is cast to Activity, and any other Context type throws
        // ClassCastException.
        SQGamesSDK.getInstance().setFromH5(GameUSDK.getInstance().isFromH5());
        SQGamesSDK.getInstance().onCreate((Activity) context);
        SQGamesSDK.getInstance().sqSDKInit((Activity) context, new SQSDKCallback() {
            @Override
            public void onSuccess(int i, Bundle bundle) {
                // Success calls initSuccess. Failure is reported as initFail with code -1 and the
                // SDK's message, and the SDK's own code is dropped.
                listener.initSuccess();
                Log.i(TAG, "初始化成功");
            }

            @Override
            public void onFailure(int i, String msg) {
                listener.initFail(-1, msg);
                Log.e(TAG, "初始化失败：" + msg);
            }
        });

        //切换账号/注销账号
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(new SQSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                // switchAccountListener comes from the base class. When the SDK goes back to its
                // login view, the game gets a logoutSuccess; if no listener is set, nothing
                // happens.
                if (switchAccountListener != null) {
                    switchAccountListener.logoutSuccess();
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });

        SQGamesSDK.getInstance().setShareCallback(new ShareManager.ShareCallback() {
            @Override
            public void onShare(Context ctx, String data) {
                // Share data coming from the SDK is handed to ShareCore together with the context
                // the SDK supplies.
                ShareCore.instance().shareFromJS(ctx, data);
            }
        });

        BindAccountManager.getInstance().setCallback(show -> {
            // The bind-account listener is read from GameUSDK each time the callback fires, so a
            // listener set after init still gets onShouldShowBindAccountEntry.
            final GameUSDK gameUSDK = GameUSDK.getInstance();
            final GameUBindAccountListener bindAccountListener = gameUSDK.getBindAccountListener();
            if (bindAccountListener != null) {
                bindAccountListener.onShouldShowBindAccountEntry(show);
            }
        });
    }


    @Override
    public void loginPlatform(final Context context, final GameULoginListener listener) {
        SQGamesSDK.getInstance().sqSDKLogin((Activity) context, new SQSDKCallback() {
            @Override
            public void onSuccess(int code, final Bundle bundle) {
                bundle.get("code");
                bundle.get("msg");
                // Only app_pst is taken from the login bundle, and it is used as the platform
                // token. The account and uid are read from the SDK's UserInformation singleton
                // instead.
                String token = bundle.getString("app_pst");
                bundle.get("expire_time");

                String uid = UserInformation.getInstance().getmUser().getUid();
                LoggerU.i("37SDK登录成功,uid:" + uid);

                GameUPlatformUser user = new GameUPlatformUser(context);
                // The platform user id is set to the login account, not the uid; the uid is only
                // logged.
                user.setPuid(UserInformation.getInstance().getmUser().getLogin_account());
                user.setPtoken(token);

                // The token check in the base class decides the final result, and its success or
                // failure is passed to the game's listener unchanged.
                loginVerifyToken(context, user, new GameULoginListener() {
                    @Override
                    public void loginSuccess(GameUser user) {
                        listener.loginSuccess(user);
                    }

                    @Override
                    public void loginFail(int i, String s) {
                        listener.loginFail(i, s);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "登录失败：" + msg);
                // Every SDK login failure is reported with code -1, whatever code the SDK
                // returned.
                listener.loginFail(-1, msg);
            }
        });
    }


    @Override
    public void payPlatform(Context context, GameUOrder order, String moid, String data, final GameUPayListener listener) {
        LoggerU.i("sq data:" + data);
        // An empty or null payData shows a toast, logs an error and returns early. In that case no
        // pay call is made and the listener is not called.
        String payData = data;
        // 支付参数为空时提示并终止支付
        if (TextUtils.isEmpty(payData)) {
            String errorInfo = "支付参数 [payData] 异常";
            CommonUtils.showToast(context, errorInfo);
            LoggerU.e(errorInfo);
            return;
        }
        // The pay result goes to the listener, which may be null. Failures are reported with code
        // -1 and the SDK's message.
        SQGamesSDK.getInstance().sqSDKGamePay((Activity) context, payData, new SQSDKCallback() {
            @Override
            public void onSuccess(int i, Bundle bundle) {
                if (listener != null) {
                    listener.paySuccess();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (listener != null) {
                    listener.payFail(-1, s);
                }
            }
        });
    }

    /**
     * 付款前身份认证
     */
    @Override
    protected void onPayIdentityVerification(final Activity activity, final GameUPayIdentityVerification identityVerification) {
        // Only real-name and face-recognition checks start a flow; any other type does nothing.
        switch (identityVerification.type) {
            // 实名认证
            case REAL_NAME_VERIFICATION:
                RealNameVerifyStrategy realNameVerifyStrategy = new RealNameVerifyStrategy() {
                    @Override
                    public void onRequestRealNameAuth(String name, String idNumber, Callback callback) {
                        // The strategy closes over identityVerification, so the order id it holds
                        // is sent along with the name and ID number that RiskControl passes in.
                        RiskControlManager.requestRealName(activity, name, idNumber, identityVerification.orderId, callback);
                    }
                };
                RiskControl.INSTANCE.realNameVerify(activity, null, realNameVerifyStrategy);
                break;
            case FACE_RECOGNITION:
                // Both face steps are forwarded to RiskControlManager unchanged. RiskControl is
                // started with the game user's name, the ID name and number, the order id and the
                // face tips taken from identityVerification.
                final FaceRecognitionStrategy faceRecognitionStrategy = new FaceRecognitionStrategy() {
                    @Override
                    public void requestFaceInit(Context context, String orderId, String info,
                        ICallback<String> callback) {
                        RiskControlManager.requestFaceInit(context, orderId, info, callback);
                    }

                    @Override
                    public void requestFaceVerify(Context context, String orderId, String info,
                        String certifyId,
                        ICallback<ResponseInfo> callback) {
                        RiskControlManager.requestFaceVerify(context, orderId, info, certifyId, callback);
                    }
                };
                // 认证方式：人脸识别
                RiskControl.INSTANCE.faceRecognition(activity,
                    GameUSDK.getInstance().getGameUser().getUname(),
                    identityVerification.idName,
                    identityVerification.idNumber,
                    identityVerification.orderId,
                    identityVerification.getFaceTips(), faceRecognitionStrategy);
                break;
            default:
                break;
        }

    }

    @Override
    public void logout(final Context context, final GameULogoutListener listener) {
        // The base class logout runs before the SDK logout is requested.
        super.logout(context, listener);
        SQGamesSDK.getInstance().sqSDKLogout((Activity) context, new SQSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                CommonUtils.showToast(context, "登出成功，再次点击登录将弹出登录界面");
                if (listener != null) {
                    // Local logout state is cleared through sdkLogout only when a listener was
                    // given. The toast is shown either way.
                    sdkLogout();
                    listener.logoutSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.logoutFail(code, msg);
                }
            }
        });
    }

    @Override
    public void reportData(GameUGameData data) {
        super.reportData(data);
        // Numbers and extData are turned into text by concatenation, so a null extData is sent as
        // the text null.
        Bundle reportBundle = new Bundle();
        reportBundle.putString("serverId", data.getZoneId());
        reportBundle.putString("serverName", data.getZoneName());
        reportBundle.putString("roleId", data.getRoleId());
        reportBundle.putString("roleName", data.getRoleName());
        reportBundle.putString("roleLevel", data.getRoleLevel() + "");
        reportBundle.putString("balance", data.getBalance() + "");
        reportBundle.putString("vipLevel", data.getVipLevel() + "");
        reportBundle.putString("extData", data.getExtData() + "");

        // Types 1001 to 1004 and 3000 are copied into dataType. Types 1005 to 1007 and any other
        // type only log a warning, but the bundle is still reported, without a dataType.
        switch (data.getDataType()) {
            case 1001:
                reportBundle.putInt("dataType", 1001);
                break;
            case 1002:
                reportBundle.putInt("dataType", 1002);
                break;
            case 1003:
                reportBundle.putInt("dataType", 1003);
                break;
            case 1004:
                reportBundle.putInt("dataType", 1004);
                break;
            case 1005:
                LoggerU.w("data report type [GAMEDATA_TYPE_EXIT] don't support!");
                break;
            case 1006:
                LoggerU.w("data report type [GAMEDATA_TYPE_INGOT_CONSUME] don't support!");
                break;
            case 1007:
                LoggerU.w("data report type [GAMEDATA_TYPE_POWER_CHANGE] don't support!");
                break;
            case 3000:
                reportBundle.putInt("dataType", 3000);
                break;
            default:
                LoggerU.w("data report type [" + data.getDataType() + "] don't support!");
                break;
        }

        // The report uses the inherited platformContext, not a context passed in, so it needs that
        // context to be an Activity.
        SQGamesSDK.getInstance().sqSDKReportRoleInfo((Activity) platformContext, reportBundle);
    }

    @Override
    public void exit(final Context context, final GameUExitListener listener) {
        super.exit(context, listener);

        // The base class exit runs first. Only SDK success reaches the listener; an SDK failure
        // does nothing.
        SQGamesSDK.getInstance().sqSDKExit((Activity) context, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int i, Bundle bundle) {
                listener.exitSuccess();
            }

            @Override
            public void onFailure(int i, String s) {

            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause, resume, destroy, activity results and restart call the base class first and then
        // SQGamesSDK with platformContext.
        SQGamesSDK.getInstance().onPause((Activity) platformContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        SQGamesSDK.getInstance().onResume((Activity) platformContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SQGamesSDK.getInstance().onDestroy((Activity) platformContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SQGamesSDK.getInstance().onActivityResult((Activity) platformContext, requestCode, resultCode, data);
    }

    /*
    动态权限
    */

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        SQGamesSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        SQGamesSDK.getInstance().onNewIntent(newIntent);
    }


    @Override
    public void onStart() {
        // onStart calls SQGamesSDK before super.onStart, and onStop does the same before
        // super.onStop, which is the reverse of the order in the other lifecycle hooks.
        SQGamesSDK.getInstance().onStart((Activity) platformContext);
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        SQGamesSDK.getInstance().onRestart((Activity) platformContext);
    }

    @Override
    public void onStop() {
        SQGamesSDK.getInstance().onStop((Activity) platformContext);
        super.onStop();
    }


    /**
     * Reports a feature as supported if the base class supports it, or if it is one of the codes
     * that performFeature below sends to SQGamesSDK.
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        // 自定义实现是否支持的Feature
        return super.isFeatureSupported(feature)
                || feature == 4
                || feature == 1
                || feature == 3
                || feature == 7
                || feature == 17;
    }

    @Override
    public void performFeature(int feature, final GameUGoPageListener listener) {
        // The base class handler runs first. Only the phone-binding branch reports back to the
        // listener; the other branches just open an SDK page.
        super.performFeature(feature, listener);
        if (feature == 4) {
            SQGamesSDK.getInstance().sqOpenUserCenter((Activity) platformContext, 3);
        } else if (feature == 1) {
            Bundle bundle = new Bundle();
            // The forum URL comes from UrlManager and is opened in the SDK web view with an empty
            // bundle.
            String bbsUrl = UrlManager.getInstance().getFloatViewURL(platformContext, 7);
            UrlManager.getInstance().startWebView(platformContext, bbsUrl, "论坛", bundle);
        } else if (feature == 3) {
            SQGamesSDK.getInstance().sqOpenUserCenter((Activity) platformContext, 1);
        } else if (feature == 17) {
            SQGamesSDK.getInstance().sqOpenCustomerService((Activity) platformContext);
        } else if (feature == 20) {
            BindAccountManager.getInstance().openBindAccount(platformContext);
        } else if (feature == 7) {
            // The phone-binding result is passed on with the SDK's own code, and the listener may
            // be null.
            SQGamesSDK.getInstance().sqBindPhone((Activity) platformContext, new BaseGameSDKCallback() {
                @Override
                public void onSuccess(int code, Bundle bundle) {
                    if (listener != null)
                        listener.performSuccess(code);
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (listener != null)
                        listener.performFail(code, msg);
                }
            });
        }
    }


    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener realNameListener) {
        //没有该逻辑可以置空
    }

    /*
    给cp用的webview,可以打开任意网址
     */
    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        SQGamesSDK.getInstance().sqLoadUrl((Activity) platformContext, url, "网页内容", new Bundle());
    }

    /**
     * 事件统计上报
     *
     * @param parentEventId 父事件 id
     * @param childEventId  子事件 id
     * @param eventName     事件名
     * @param extra         附加参数
     */
    @Override
    public void reportEvent(int parentEventId, int childEventId, String eventName, HashMap<String, String> extra) {
        super.reportEvent(parentEventId, childEventId, eventName, extra);
        // SQGamesSDK gets both event ids and the extra map, but not eventName, which only the base
        // class receives.
        SQGamesSDK.getInstance().reportEvent(parentEventId, childEventId, extra);
    }
}
