/*
 * Singleton that holds the SDK's display and login mode flags and the list of accounts remembered
 * on the device. The list is stored in SharedPreferences as JSON of the form
 * {"accounts":[{"name","pwd"}]}, with each pwd converted through ZipString. It is loaded eagerly
 * by initAccount or lazily by getAccountsList. addAccount moves a login to the front, matching by
 * name, and rewrites the whole list to preferences through accountList2Json; removeAccount changes
 * only the in-memory list. Both mutations are queued on a single-thread executor, so they apply in
 * call order, while the CopyOnWriteArrayList lets other threads read the list meanwhile.
 * initAccount also deletes a legacy account file from external storage when write permission is
 * granted.
 */
package com.lanrato.h5gamessdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.AccountCancelActivity;
import com.lanrato.h5gamessdk.model.Account;
import com.branefen.baselibs.images.FileUtils;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ZipString;
import com.galrotor.base.permissions.PermissionsManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Name of the legacy account file that clearAccountsInfoFromSDCard deletes from external
     * storage.
     */
    private static final String NAME_ACCOUNT_FILE = "37sdk.info";
    /**
     * Preferences key under which accountList2Json writes, and getAccountsInfoJsonFromSP reads,
     * the account JSON.
     */
    private static final String NAME_ACCOUNT_SP_KEY = "sq_sp_accounts";

    /**
     * Defaults to true until setGuestModel is called.
     */
    private boolean isGuestSDK = true;
    private boolean isShowLogo = false;
    // bs版本
    private boolean isBSModel = false;
    private boolean isNoLogoAndFloatStyle = false;
    private boolean isOnlyPhoneLogin = false;
    private boolean isNoFastReg = false;

    /**
     * Kept in memory only and exchanged with other classes through the getter and setter below.
     */
    private String wechatAccountCancelCheckData;

    private int loginModel = 0;

    /**
     * Replaced as a whole by initAccount and getAccountsList; as a CopyOnWriteArrayList, each
     * iterator reads a snapshot, so removing inside addAccount's loop does not throw
     * ConcurrentModificationException.
     */
    private List<Account> accountsList;

    private ThreadPoolExecutor executor = null;

    /**
     * The list starts empty until initAccount or getAccountsList loads it. Adds and removes run in
     * order on a single background thread, off the caller's thread.
     */
    private AccountManager() {
        accountsList = new CopyOnWriteArrayList<>();
        ThreadPoolExecutor initialExecutor = null;
        if (initialExecutor == null) {
            // With one core and one max thread and an unbounded queue, submitted tasks never run
            // in parallel and execute in submission order.
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static AccountManager getInstance() {
        // The holder class is initialized on the first getInstance call, and class initialization
        // makes the one-time construction thread-safe without locking.
        return InstanceHolder.instance;
    }

    /**
     * @return the isGuest
     */
    public boolean isGuestModel() {
        Logger.i("SDK is Guest model: " + isGuestSDK);
        return isGuestSDK;
    }

    /**
     * @param isGuest the isGuest to set
     */
    public void setGuestModel(boolean isGuest) {
        Logger.d("set SDK model,has guest: " + isGuest);
        this.isGuestSDK = isGuest;
    }

    public void setLogoModel(boolean hasLogo) {
        Logger.d("set SDK model,has logo: " + hasLogo);
        this.isShowLogo = hasLogo;
        // Passes the same flag to ThirdLoginManager so both managers agree on showing the logo.
        ThirdLoginManager.getInstance().setIsShowLogo(hasLogo);
    }

    public boolean isShowLogo() {
        Logger.i("SDK isShowLogo: " + isShowLogo);
        return isShowLogo;
    }

    public void setBSModel(boolean isBSModel) {
        Logger.d("set isBSModel: " + isBSModel);
        this.isBSModel = isBSModel;
    }

    public boolean isBSModel() {
        return isBSModel;
    }

    public boolean isNoLogoAndFloatStyle() {
        return isNoLogoAndFloatStyle;
    }

    public void setNoLogoAndFloatStyle(boolean noLogoAndFloatStyle) {
        isNoLogoAndFloatStyle = noLogoAndFloatStyle;
    }

    public void setOnlyPhoneLogin(boolean onlyPhoneLogin) {
        isOnlyPhoneLogin = onlyPhoneLogin;
    }

    public boolean isOnlyPhoneLogin() {
        return isOnlyPhoneLogin;
    }

    public void setNoFastReg(boolean noFastReg) {
        isNoFastReg = noFastReg;
    }

    public boolean isNoFastReg() {
        return isNoFastReg;
    }

    public int getLoginModel() {
        return loginModel;
    }

    public void setLoginModel(int loginModel) {
        this.loginModel = loginModel;
    }

    /**
     * 从SP加载账号列表并清理SD卡上的旧账号文件
     */
    public void initAccount() {
        try {
            Logger.i("[AccountManager] 检测账号是否需要合并");
            long sTime = System.currentTimeMillis();
            //sp中本身账号列表
            accountsList = getAccountsListFormSP();
            // Returns false, with nothing deleted, when write permission is missing or deletion
            // throws.
            if (clearAccountsInfoFromSDCard()){
                Logger.i("历史账号文件删除成功！");
            }
            Logger.i("账号处理完毕，耗时："+(System.currentTimeMillis() - sTime)+"ms");
        } catch (Exception e) {
            Logger.e("[AccountManager] 检测到异账号，合并异常！！！ 请注意检查log");
            e.printStackTrace();
        }
    }

    public void addAccount(final Context finalContext, final Account loginUserInfo) {
        if (loginUserInfo == null) {
            return;
        }
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            // Finds the first entry with the same name and removes it, then the new account goes
            // to index 0. For example, [a, b, c] plus a new b gives [b, a, c]. Because of the
            // break, only the first match is removed.
            for (Account info : accountsList) {
                if (info.getName().equals(loginUserInfo.getName())) {

                    if (accountsList.remove(info)) {
                        Logger.d("addAccount(), " + info.getName() + " 命中，被删除");
                    } else {
                        Logger.w("addAccount(), " + info.getName() + " 未命中，list不变");
                    }

                    break;
                }
            }

            accountsList.add(0, loginUserInfo);

            // accountList2Json also writes the JSON to preferences, so this call is what persists
            // the updated list.
            String accountInfo = accountList2Json(finalContext, accountsList);

            Logger.i("accountList2Json，accountInfo length: " + accountInfo.length());
        });
    }

    public void removeAccount(final Account loginUserInfo) {
        if (loginUserInfo == null) {
            return;
        }
        if (executor == null) {
            return;
        }
        executor.execute(() -> {
            if (accountsList != null) {
                // Uses the list's equals-based remove rather than addAccount's name match; the
                // stored JSON changes only at the next addAccount.
                if (accountsList.remove(loginUserInfo)) {
                    Logger.i("removeAccount(), " + loginUserInfo.getName() + " 命中，被删除");
                }
            }
        });
    }

    /**
     * 获取登录的历史列表
     */
    public List<Account> getAccountsList() {
        // Reloads from preferences whenever the list is empty, so an empty stored list is re-read
        // on every call.
        if (accountsList == null || accountsList.isEmpty()) {
            accountsList = getAccountsListFormSP();
        }
        return accountsList;
    }

    /**
     * sp 中获取的列表
     */
    private List<Account> getAccountsListFormSP() {
        String json = getAccountsInfoJsonFromSP();
        List<Account> accounts = parseAccountJson2List(json);
        return accounts;
    }

    /**
     * 清空SD卡旧账号文件
     */
    private boolean clearAccountsInfoFromSDCard() {
        try {
            boolean hasPermission = PermissionsManager.getInstance().hasPermission(SDKAppManager.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission) {
                return FileUtils.deleteUserAccountFile(NAME_ACCOUNT_FILE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private String getAccountsInfoJsonFromSP() {
        // An empty string is the default when nothing is stored, and parseAccountJson2List turns
        // it into an empty list.
        return getAccountPreferences(SDKAppManager.getInstance().getContext()).getString(NAME_ACCOUNT_SP_KEY, "");
    }


    private List<Account> parseAccountJson2List(String accountsInfoJson) {
        long st = System.currentTimeMillis();
        List<Account> accounts = new CopyOnWriteArrayList<>();
        // A null or empty string gives an empty, still mutable list.
        if (TextUtils.isEmpty(accountsInfoJson)) {
            return accounts;
        }

        try {
            JSONObject json = new JSONObject(accountsInfoJson);
            JSONArray accountArray = json.optJSONArray("accounts");
            // JSON without an "accounts" array also yields an empty list.
            if (accountArray == null) {
                return new CopyOnWriteArrayList<>();
            }
            if (accountArray.length() > 0) {
                for (int i = 0; i < accountArray.length(); i++) {
                    // A non-object element throws ClassCastException, which the catch below
                    // absorbs, so only the accounts parsed before it are returned.
                    JSONObject accountJson = (JSONObject) accountArray.get(i);
                    String userName = accountJson.optString("name", "");
                    String pwd = accountJson.optString("pwd", "");
                    // A missing name or pwd field becomes "", and pwd is converted from its
                    // ZipString form.
                    accounts.add(new Account(userName, ZipString.zipString2Json(pwd)));
                }
            }
            Logger.i("parseAccountJson2List 长度：" + accountArray.length() + "耗时：" + (System.currentTimeMillis() - st)
                    + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Besides returning the JSON, this stores it under NAME_ACCOUNT_SP_KEY with apply(), which
     * updates memory at once and writes to disk in the background. If building the JSON throws, ""
     * is stored, and that later loads as an empty list.
     */
    public String accountList2Json(Context context, List<Account> loginUserInfoList) {
        String accountsJsonStr = "";
        try {
            JSONObject accountsJson = new JSONObject();
            JSONArray accountsArr = new JSONArray();
            JSONObject accountJson;
            for (int i = 0; i < loginUserInfoList.size(); i++) {
                accountJson = new JSONObject();
                String useName = loginUserInfoList.get(i).getName();
                // Each password is stored in ZipString form; parseAccountJson2List reverses this
                // with zipString2Json.
                String pwd = ZipString.json2ZipString(loginUserInfoList.get(i).getPwd());
                accountJson.put("name", useName);
                accountJson.put("pwd", pwd);
                accountsArr.put(accountJson);
            }
            accountsJson.put("accounts", accountsArr);
            accountsJsonStr = accountsJson.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = getAccountPreferences(context).edit();
        editor.putString(NAME_ACCOUNT_SP_KEY, accountsJsonStr);
        editor.apply();
        return accountsJsonStr;
    }

    private static SharedPreferences getAccountPreferences(Context context) {
        return ApplicationPrefUtils.getAccountPreferences(context);
    }

    public void cancelAccount(Context context) {
        Intent intent = new Intent(context, AccountCancelActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public String getWechatAccountCancelCheckData() {
        return wechatAccountCancelCheckData;
    }

    public void setWechatAccountCancelCheckData(String wechatAccountCancelCheckData) {
        this.wechatAccountCancelCheckData = wechatAccountCancelCheckData;
    }

    private static final class InstanceHolder {
        static final AccountManager instance = new AccountManager();
    }
}
