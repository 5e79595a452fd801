/*
 * Singleton that opens the user agreement and privacy pages in a web view and tracks whether the
 * agreement box is checked. Both show methods build a URL with getUserAgreementUrl, differing only
 * in the from_sdk flag, and pass a bundle with show_nav set to "1" to UrlManager.startWebView.
 * setAgreementChecked keeps the state in memory and also writes it through DBUtil under
 * SP_FILE_AGREEMENT, while isAgreementChecked returns only the in-memory field. isFirst reads a
 * separate first-time flag from the same store.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.utils.DBUtil;

/**
 * 用户协议管理
 */
public class AgreementManager {
    public static final String TAG = "AgreementManager";

    public static final String SP_FILE_AGREEMENT = "SP_FILE_AGREEMENT";
    public static final String KEY_AGREEMENT_FIRST_FLAG = "KEY_AGREEMENT_FIRST_FLAG";  // 首次勾选协议标记，值为1表示已不是首次
    /**
     * Key that setAgreementChecked writes the checked state under.
     */
    public static final String KEY_AGREEMENT_CHECKED = "KEY_AGREEMENT_CHECKED";

    /**
     * With this flag getUserAgreementUrl adds no from_sdk parameter.
     */
    public static final int AGREEMENT_URL_FLAG_DEFAULT = 0;
    public static final int AGREEMENT_URL_FLAG_YSZC = 1;  // 隐私政策
    public static final int AGREEMENT_URL_FLAG_ZCXY = 2;  // 注册协议

    private static AgreementManager instance;
    private boolean isAgreementChecked = false;

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (AgreementManager.class) {
                if (instance == null) {
                    instance = new AgreementManager();
                }
            }
        }

        return instance;
    }

    public void showUserAgreementView(Context context) {
        showUserAgreementView(context, "");
    }

    public void showUserAgreementView(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("show_nav", "1");
//当前协议是用户注册协议所以用FLAG_ZCXY=2
        UrlManager.getInstance()
                .startWebView(context, getUserAgreementUrl(AGREEMENT_URL_FLAG_ZCXY), title, bundle);
    }

    public void showPrivateAgreementView(Context context) {
        showPrivateAgreementView(context, "");
    }

    public void showPrivateAgreementView(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("show_nav", "1");
//当前协议是隐私政策协议所以用FLAG_YSZC=1
        UrlManager.getInstance()
                .startWebView(context, getUserAgreementUrl(AGREEMENT_URL_FLAG_YSZC), title, bundle);
    }

    /**
     * 获取用户服务协议界面地址
     */
    public String getUserAgreementUrl(int flag) {
        // Parameters are appended with "&", so the platform URL is expected to already contain a
        // query string. For example, with the logo shown and flag 2 the URL ends in
        // "&tpltype=1&game_id=<appid>&c_game_id=<id>&from_sdk=2"; without the logo, tpltype is 3.
        String url = UrlManager.getPlatformUrl().userAgreementUrl() + "&tpltype="
                + (AccountManager.getInstance().isShowLogo() ? 1 : 3) + "&game_id="
                + UserInformation.getInstance().getAppid() + "&c_game_id="
                + UserInformation.getInstance().getData_c_game_id();
        String fromSdk = "";
        if (flag != AGREEMENT_URL_FLAG_DEFAULT) {
            fromSdk = "&from_sdk=" + flag;
        }
        url += fromSdk;
        return url;
    }

    /**
     * 设置是否选中用户协议
     */
    public void setAgreementChecked(boolean isChecked) {
        this.isAgreementChecked = isChecked;
        DBUtil.setBoolean(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_CHECKED, isChecked);
    }

    /**
     * 是否选中用户协议
     */
    public boolean isAgreementChecked() {
        return isAgreementChecked;
    }

    // 首次标记不为1时视为首次
    public boolean isFirst() {
        // Any stored value other than 1, including whatever DBUtil returns for an unset key,
        // counts as the first time.
        return DBUtil.getInteger(SDKAppManager.getInstance().getContext(), SP_FILE_AGREEMENT, KEY_AGREEMENT_FIRST_FLAG) != 1;
    }

}
