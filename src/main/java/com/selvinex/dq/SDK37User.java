/*
 * Adapts the platform's user, payment and ad plugin interfaces onto SDK37Tools, so nearly every
 * override forwards its arguments unchanged to SDK37Tools.getInstance() or to a static SDK37Tools
 * method. The constructor only logs. SDK set-up happens later, when the caller invokes initSDK.
 * isSupportMethod answers from an array built once at construction by merging
 * getDeclaredMethodNames for this class with the pays array. Failures raised inside SDK37Tools are
 * caught only in initSDK and submitExtraData; every other forward lets them reach the caller.
 */
package com.selvinex.dq;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.galrotor.base.fileprovider.FileProvider;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.IPay;
import com.selvinex.sdk.impl.SimpleDefaultUser;
import com.selvinex.sdk.utils.Arrays;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;

public class SDK37User extends SimpleDefaultUser implements IAdVideoListener, IPay {
    /**
     * Merged into supportedMethods below, so isSupportMethod also reports "pay" as supported
     * through this array.
     */
    private final String[] pays = {"pay"};
    /**
     * Field initialisers run in declaration order before the constructor body, so pays is already
     * set here. Declaring this field above pays would pass null into the merge.
     */
    private final String[] supportedMethods = mergeArraysUsingList(getDeclaredMethodNames(
        SDK37User.class), this.pays);

    /**
     * The activity argument is not kept and nothing is initialised here; SDK set-up waits for
     * initSDK.
     */
    public SDK37User(Activity activity) {
        YqLog.d("user plugin create...");
    }

    @Override
    public void initSDK(Activity activity) {
        // An exception from SDK initialisation is printed and dropped, so the caller gets no
        // signal that init failed and later forwards still run.
        try {
            SDK37Tools.getInstance().initSDK(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void openAppStore() {
        SDK37Tools.getInstance().openAppStore();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Checks the array fixed at construction, so the answer for a given name does not change
        // over the object's life.
        return Arrays.contain(this.supportedMethods, methodName);
    }


    @Override
    public int checkSelfPermission(final Context context, final String permission) {
        return SDK37Tools.getInstance().checkSelfPermission(context, permission);
    }

    @Override
    public void startRequestPermission(final Activity activity, final String[] permission, final int requestCode) {
        SDK37Tools.getInstance().startRequestPermission(activity, permission, requestCode);
    }


    /**
     * Resolves the content URI through the library FileProvider directly rather than through
     * SDK37Tools.
     */
    @Override
    public Uri getUriForFile(final Activity activity, final String authority, final File file) {
        return FileProvider.getUriForFile(activity, authority, file);
    }

    @Override
    public void pay(String orderJson) {
        SDK37Tools.getInstance().pay(orderJson);
    }

    @Override
    public void login() {
        SDK37Tools.getInstance().login();
    }

    @Override
    public void loginCustom(String jsonString) {
        SDK37Tools.getInstance().loginCustom(jsonString);
    }

    @Override
    public void switchLogin() {
        SDK37Tools.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        SDK37Tools.getInstance().logout();
    }

    @Override
    public void queryAntiAddiction() {
        SDK37Tools.getInstance().queryAntiAddiction();
    }

    @Override
    public void exit() {
        SDK37Tools.getInstance().exit();
    }

    @Override
    public void exit(Activity activity) {
        SDK37Tools.getInstance().exit(activity);
    }

    @Override
    public void openAgreement() {
        SDK37Tools.getInstance().openAgreement();
    }

    @Override
    public void showBbs() {
        SDK37Tools.getInstance().showBbs();
    }

    @Override
    public void showGift() {
        SDK37Tools.getInstance().showGift();
    }

    @Override
    public void ShowUserCenter() {
        SDK37Tools.getInstance().ShowUserCenter();
    }

    @Override
    public void bindPhone() {
        SDK37Tools.getInstance().bindPhone();
    }

    @Override
    public void bindAccount() {
        SDK37Tools.getInstance().bindAccount();
    }

    @Override
    public void openLink(String url) {
        SDK37Tools.getInstance().openLink(url);
    }

    @Override
    public void share(String jsonString) {
        SDK37Tools.getInstance().share(jsonString);
    }

    @Override
    public void submitExtraData(String extraData) {
        // Catches Throwable rather than Exception, so even Errors thrown while submitting extra
        // data are printed and swallowed.
        try {
            SDK37Tools.getInstance().submitExtraData(extraData);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void openRegister() {
        SDK37Tools.getInstance().openRegister();
    }

    @Override
    public void performFeature(boolean z, String... features) {
        // Only the first feature string is used, parsed as an int key. -1 doubles as "no key", so
        // a null or empty array, a non-numeric first string, or a literal "-1" all skip the call.
        // Example: {"12", "x"} calls SDK37Tools.performFeature(12). The flag z is not read.
        int key = -1;
        if (features != null && features.length >0) {
            try {
                key = Integer.parseInt(features[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (key != -1) {
            SDK37Tools.performFeature(key);
        }
    }

    @Override
    public void screenChanged(int width, int height)  {
        YqLog.i("user----screenChanged");
        SDK37Tools.screenChanged(width, height);
    }

    @Override
    public void validateIntegration() {
        SDK37Tools.getInstance().validateIntegration();
    }

    @Override
    public void showAd() {
        SDK37Tools.getInstance().showAd();
    }

    @Override
    public void showAd(String aString) {
        SDK37Tools.getInstance().showAd(aString);
    }


    @Override
    public void setAdUserId(String uid) {
        SDK37Tools.getInstance().setAdUserId(uid);
    }


    @Override
    public void setDynamicUserId(String aString) {
        SDK37Tools.getInstance().setDynamicUserId(aString);
    }

    @Override
    public boolean isVideoAvailable() {
        SDK37Tools.getInstance().isVideoAvailable();
        return false;
    }

    @Override
    public void initAd() {
        SDK37Tools.getInstance().initAd();
    }

    @Override
    public void initV2Ad(String initAdConfig) {
        SDK37Tools.getInstance().initV2Ad( initAdConfig);
    }

    @Override
    public void loadVideo() {
        SDK37Tools.getInstance().loadVideo();
    }

    @Override
    public void showV2Ad(String adCode) {
        SDK37Tools.getInstance().showV2Ad(adCode);
    }

    @Override
    public String getAdPlatform() {
        return SDK37Tools.getInstance().getAdPlatform();
    }

    @Override
    public void setPersonalizedAd(boolean aBoolean) {
        SDK37Tools.getInstance().setPersonalizedAd(aBoolean);
    }

    @Override
    public boolean getPersonalizedAd() {
        return SDK37Tools.getInstance().getPersonalizedAd();
    }

    @Override
    public void openPersonalizedAdSettingsDialog() {
        SDK37Tools.getInstance().openPersonalizedAdSettingsDialog();
    }


    
    @Override
    public void faq() {
        SDK37Tools.getInstance().faq();
    }

   
    /**
     * This method and the two after it call static SDK37Tools methods rather than going through
     * the singleton instance.
     */
    @Override
    public boolean shouldShowBindAccountEntry() {
        return SDK37Tools.shouldShowBindAccountEntry();
    }
    @Override
    public boolean isFeatureSupported(int code) { return SDK37Tools.isFeatureSupported(code); }

    @Override
    public String getChannelInfo() {
        return SDK37Tools.getChannelInfo();
    }
}
