package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk), a sign-in service that is
 * not rebuilt. It answers as the service would: init succeeds for an app id (1022); the pre-login
 * reads the device's own number from TelephonyManager (1022, or 1023 without a readable number);
 * openLoginAuth shows its auth page (view.ShanYanOneKeyActivity, 1000 once shown), and the page's
 * login button answers 1000 with {"token": ...}. The token is the URL-safe Base64 of the JSON
 * {"appId", "mobile", "nonce"}: the back-end stand-in reads the number from it, where the real
 * service would ask the carrier.
 */
public class OneKeyLoginManager {
    private static final String TAG = "ShanYanStandIn";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private String phone;
    private ActionListener actionListener;
    private ShanYanUIConfig portraitConfig;
    private LoginActivityStatusListener activityStatusListener;
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private Activity authActivity;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        main.post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.getInitStatus(1021, "appId is empty");
            } else {
                listener.getInitStatus(1022, "init success");
            }
        });
    }

    /** Pre-login: the number of this device's SIM. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        main.post(() -> {
            String number = null;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                number = tm.getLine1Number();
            } catch (Exception e) {
                Log.w(TAG, "getPhoneInfo: " + e);
            }
            if (number != null) {
                number = number.replaceAll("[^0-9]", "");
                if (number.length() > 11) {
                    number = number.substring(number.length() - 11);
                }
            }
            if (number == null || number.length() != 11) {
                phone = null;
                listener.getPhoneInfoStatus(1023, "no phone number on this device");
            } else {
                phone = number;
                listener.getPhoneInfoStatus(1022, "prelogin success");
            }
        });
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only the portrait config is kept here and handed to the auth page through getUiConfig; the
     * real SDK applies the landscape config in landscape orientation.
     */
    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        this.portraitConfig = portrait;
    }

    public void setLoginActivityStatusListener(LoginActivityStatusListener listener) {
        this.activityStatusListener = listener;
    }

    /**
     * finishOnLogin is ignored here, whereas the real SDK closes the auth page by itself after a
     * login when it is true.
     */
    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openListener = openListener;
        this.loginListener = loginListener;
        if (phone == null || portraitConfig == null) {
            main.post(() -> openListener.getOpenLoginAuthStatus(1023, "prelogin has not succeeded"));
            return;
        }
        Intent intent = new Intent(context, ShanYanOneKeyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void finishAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
        }
    }

    // ---- used by the stand-in's auth page ----

    public ShanYanUIConfig getUiConfig() {
        return portraitConfig;
    }

    public String getMaskedPhone() {
        return phone == null ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public void onAuthPageCreated(Activity activity) {
        authActivity = activity;
        if (activityStatusListener != null) {
            activityStatusListener.onActivityCreated(activity);
        }
        if (openListener != null) {
            openListener.getOpenLoginAuthStatus(1000, "open auth page success");
        }
    }

    public void onAuthPageDestroyed(Activity activity) {
        if (authActivity == activity) {
            authActivity = null;
        }
        if (activityStatusListener != null) {
            activityStatusListener.onActivityDestroyed(activity);
        }
    }

    public void onPrivacyChecked(boolean checked) {
        if (actionListener != null) {
            actionListener.ActionListner(2, checked ? 1 : 0, checked ? "checked" : "unchecked");
        }
    }

    /** The auth page's login button, once the privacy box is ticked: hands out a token for the number. */
    public void onLoginClicked() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("appId", appId);
            payload.put("mobile", phone);
            payload.put("nonce", UUID.randomUUID().toString());
            String token = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP);
            JSONObject result = new JSONObject();
            result.put("token", token);
            Log.i(TAG, "one-key login for " + getMaskedPhone());
            if (loginListener != null) {
                loginListener.getOneKeyLoginStatus(1000, result.toString());
            }
        } catch (Exception e) {
            if (loginListener != null) {
                loginListener.getOneKeyLoginStatus(1014, String.valueOf(e));
            }
        }
    }

    /** Back on the page when the config lets it cancel. */
    public void onCancel() {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(1011, "user cancel");
        }
    }
}
