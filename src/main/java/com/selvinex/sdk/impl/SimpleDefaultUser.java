/*
 * Stub implementation of IUser whose operations do no real work: most of them only write a debug
 * line through tip to YqLog and return. Methods with a return type give a fixed answer (false, -1,
 * null or an empty string), except isSupportMethod, which answers true. The only field is a static
 * final constant, so calls can come in any order and any number of times with the same effect. Two
 * static helpers sit outside the interface: one lists a class's declared method names and the
 * other concatenates two string arrays.
 */
package com.selvinex.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.selvinex.sdk.base.plugin.IUser;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认以及不需要某些功能实现的类
 */
public class SimpleDefaultUser implements IUser
{
    /**
     * Prefix for the later log messages. Despite its name, it is only passed to tip, which writes
     * to the debug log and shows nothing on screen. Earlier methods spell the same prefix out
     * inline, so changing this constant does not change their text.
     */
    private static final String toastText = "The plug-in is not loaded. not implements ";

    @Override
    public void initSDK(Activity activity)
    {
        // The activity argument is never used, so passing null causes no error.
        tip("The current plugin does not require an initialization method");
    }

    @Override
    public void login()
    {
        tip("The plug-in is not loaded. not implements login");
    }

    @Override
    public void loginCustom(String loginConfig)
    {
        tip("The plug-in is not loaded. not implements loginCustom");
    }

    @Override
    public void switchLogin()
    {
        tip("The plug-in is not loaded. not implements login");
    }

    @Override
    public boolean showAccountCenter()
    {
        tip("The plug-in is not loaded. not implements showAccountCenter");
        // Always false, whatever the state, because nothing is displayed.
        return false;
    }

    @Override
    public void logout()
    {
        tip("The plug-in is not loaded. not implements logout");
    }

    @Override
    public void submitExtraData(String param)
    {
        tip("The plug-in is not loaded. not implements submitExtraData");
    }

    @Override
    public void exit()
    {
        tip("The plug-in is not loaded. not implements exit");
    }

    @Override
    public void exit(Activity activity)
    {
        tip("The plug-in is not loaded. not implements activity exit");
    }

    @Override
    public void realNameRegister()
    {
        tip("The plug-in is not loaded. not implements realNameRegister");
    }

    @Override
    public void queryAntiAddiction()
    {
        tip("The plug-in is not loaded. not implements queryAntiAddiction");
    }

    @Override
    public void queryProducts(int payType, List<String> skuDetailsList, String queryExtraInfo)
    {
        tip("The plug-in is not loaded. not implements queryProducts");
    }

    /**
     * Common sink for every stub message. It only logs at debug level, so changing this one method
     * changes what all the stubs do.
     */
    private void tip(String text)
    {
        YqLog.d(text);
    }

    @Override
    public void postGiftCode(String value)
    {
        tip("The plug-in is not loaded. not implements postGiftCode");
    }

    @Override
    public void ShowUserCenter()
    {
        tip("The plug-in is not loaded. not implements ShowUserCenter");
    }

    @Override
    public void share(String shareInfo)
    {
        tip(toastText + "share");
    }

    @Override
    public void faq()
    {
        tip(toastText + "faq");
    }

    @Override
    public void faq(String param)
    {
        tip(toastText + "faq");
    }

    @Override
    public void showBbs()
    {
        tip(toastText + "showBbs");
    }

    @Override
    public void showGift()
    {
        tip(toastText + "showGift");
    }

    @Override
    public void bindPhone()
    {
        tip(toastText + "bindPhone");
    }

    @Override
    public void bindAccount()
    {
        tip(toastText + "bindAccount");
    }

    @Override
    public void openLink(String link)
    {
        tip(toastText + "openLink");
    }

    @Override
    public void setLanguage(String language)
    {
        tip(toastText + "setLanguage");
    }

    @Override
    public void sqSDKPresentNaverSDKMainView()
    {
        tip(toastText + "sqSDKPresentNaverSDKMainView");
    }

    @Override
    public void openAgreement()
    {
        tip(toastText + "openAgreement");
    }

    @Override
    public void openRegister()
    {
        tip(toastText + "openRegister");
    }

    @Override
    public void performFeature(boolean editText, String... parameters)
    {
        // The vararg array is rendered with Arrays.toString, so the parameters ("a", "b") log as
        // [a, b] and a null array logs as null. The boolean is appended after the label isResult.
        tip(toastText + "performFeature: " + Arrays.toString(parameters) + "  isResult: " + editText);
    }

    @Override
    public void performFeature(String... parameters)
    {
        tip(toastText + "performFeature" + Arrays.toString(parameters));
    }

    @Override
    public int checkSelfPermission(Context context, String permStr)
    {
        tip(toastText + " => checkSelfPermission");
        // -1 equals Android's PackageManager.PERMISSION_DENIED, so a caller comparing the result
        // with PERMISSION_GRANTED (0) treats every permission as not granted.
        return -1;
    }

    @Override
    public void startRequestPermission(Activity activity, String[] perms, int requestCode)
    {
        // No permission request is made, so this code triggers no result callback for requestCode.
        // The log line only records the code and the requested permissions.
        tip(toastText + "performFeature => " + requestCode + " => " + Arrays.toString(perms));
    }

    @Override
    public Uri getUriForFile(Activity activity, String fileProviderName, File file)
    {
        tip(toastText + " => getUriForFile");
        // Returns null instead of a content URI, so callers must check for null before putting the
        // result into an Intent or similar.
        return null;
    }

    @Override
    public void channelInfo()
    {
        tip(toastText + " => channelInfo");
    }

    @Override
    public boolean hashLogin()
    {
        tip(toastText + " => hashLogin");
        return false;
    }

    @Override
    public void setPersonalizedAd(boolean value)
    {
        tip(toastText + " => setPersonalizedAd " + value);
    }

    @Override
    public boolean getPersonalizedAd()
    {
        // Fixed false with no log line. It ignores whatever setPersonalizedAd received, because
        // that setter stores nothing.
        return false;
    }

    @Override
    public void openAppStore()
    {
        tip(toastText + " => openStore ");
    }

    @Override
    public boolean isSupportMethod(String methodName)
    {
        // Returns true for any methodName, null included, without checking it against this class's
        // methods. A caller that then invokes the method reaches only a stub.
        return true;
    }

    @Override
    public void sqSDKGetButtonList()
    {
        tip(toastText + " => sqSDKGetButtonList ");
    }

    @Override
    public boolean isFeatureSupported(int featureType)
    {
        // Every featureType, including 0 and negative values, gets false.
        return false;
    }

    @Override
    public void getFeedbackState()
    {
        tip(toastText + " => getFeedbackState ");
    }

    @Override
    public void doTask(String json)
    {
        tip(toastText + " => doTask " + json);

    }

    @Override
    public void getTaskState(String json)
    {
        tip(toastText + " => getTaskState " + json);

    }

    @Override
    public void screenChanged(int screenWidth, int orientation)
    {
        tip(toastText + " => screenChanged " + screenWidth + " => " + orientation);

    }

    @Override
    public void bindLogin(String json)
    {
        tip(toastText + " => bindLogin " + json);

    }

    @Override
    public void startLoginView()
    {
        tip(toastText + " => startLoginView ");
    }

    @Override
    public void openPersonalizedAdSettingsDialog()
    {
        tip(toastText + " => openPersonalizedAdSettingsDialog");
    }

    public static String[] getDeclaredMethodNames(Class<?> clazz)
    {
        // getDeclaredMethods lists only the methods declared by clazz itself, at any access level,
        // and not inherited ones, in no fixed order. Overloads such as the two exit methods yield
        // the same name twice.
        Method[] methods = clazz.getDeclaredMethods();
        String[] methodNames = new String[methods.length];
        for (int i = 0; i < methods.length; i++)
        {
            methodNames[i] = methods[i].getName();
        }
        return methodNames;
    }

    public static String[] mergeArraysUsingList(String[] array1, String[] array2)
    {
        // Both inputs are logged first. Arrays.toString prints null for a null array, but the list
        // construction that follows then throws NullPointerException.
        YqLog.d(Arrays.toString(array1));
        YqLog.d(Arrays.toString(array2));
        // Copying into an ArrayList is required because Arrays.asList returns a fixed-size list
        // that rejects addAll. The order is array1 then array2, and duplicates are kept: [a, b]
        // merged with [b] gives [a, b, b].
        List<String> mergedList = new ArrayList<>(Arrays.asList(array1));
        mergedList.addAll(Arrays.asList(array2));
        // Passing new String[0] lets toArray allocate a String array of the exact size.
        return mergedList.toArray(new String[0]);
    }

    @Override
    public String getChannelInfo()
    {
        tip(toastText + " => getChannelInfo ");
        // Returns an empty string rather than null.
        return "";
    }

    @Override
    public void showHuaweiAd(String jsonString)
    {
        tip(toastText + " => showHuaweiAd " + jsonString);
    }

    /**
     * 获取是否需要显示绑定登录入口
     */
    @Override
    public boolean shouldShowBindAccountEntry()
    {
        return false;
    }

    @Override
    public void showPayGuid()
    {
        tip(toastText + " => showPayGuid ");
    }

    @Override
    public void achievement(String type)
    {
        tip(toastText + " => achievement " + type);
    }
}
