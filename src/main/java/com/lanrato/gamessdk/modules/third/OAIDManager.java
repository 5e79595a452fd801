/*
 * Obtains the device OAID from a provider chosen by Build.MANUFACTURER and keeps the last good
 * value in the private preferences file SP_PHONE_DEVICE_INFO under KEY_DEVICE_OAID. A caller gets
 * the single instance through getInstance and then calls getDeviceIds with an AppIdsUpdater. On
 * Android 10 and later, any cached value is handed back at once, and then a new thread asks the
 * provider for a fresh value. That thread writes the value and calls onReturnOAID again only when
 * it differs from the cached one, and it reports a failed fetch through onError. init does
 * nothing, so getDeviceIds is the only call that starts work.
 */
package com.lanrato.gamessdk.modules.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.gamessdk.modules.SDKLogger;
import com.lanrato.gamessdk.modules.device.oaid.AsusOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.DefaultOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.HuaweiOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.LenovoOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.MeizuOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.NubiaOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.OAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.OppoOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.SamsungOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.VivoOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.XiaomiOAIDProvider;
import com.lanrato.gamessdk.modules.device.oaid.ZteOAIDProvider;

/**
 * SDK 外部接口 (内部已切换到子线程中执行)
 */
public class OAIDManager {

    private static final String TAG = "OAIDManager2";

    private static final String NAME_SP_OAID = "SP_PHONE_DEVICE_INFO";
    private static final String NAME_FILE_OAID = "FILE_PHONE_DEVICE_INFO";

    private static final String KEY_SP_OAID = "KEY_DEVICE_OAID";

    private static OAIDManager instance;

    private Context mContext;
    /**
     * Replaced on each getDeviceIds call, and a worker thread reads it only when it finishes; if
     * getDeviceIds is called again meanwhile, the newer callback receives the older thread's
     * result.
     */
    private OAIDManager.AppIdsUpdater _listener;
    private String mCachedOAID = "";

    private OAIDProvider mOAIDImpl = null;

    private OAIDManager(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked locking builds the instance once; the context from that first call is kept
     * and the contexts of later calls are ignored.
     */
    public static OAIDManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OAIDManager.class) {
                if (instance == null) {
                    instance = new OAIDManager(context);
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Log.i(TAG, "init() do nothing!");
    }

    /**
     * 获取本地缓存的的OAID方法
     *
     * @return
     */
    private String getCachedOAID() {
        // A missing key yields the default "", and a stored value such as "NULL" also comes back
        // as "", because the check lower-cases it first.
        String oaid = getString(mContext, KEY_SP_OAID, "");

        //缓存值为字符串"null"时视为空
        if (!oaid.toLowerCase().equals("null")){
            return oaid;
        }

        return "";
    }

    /**
     * 获取 oaid
     */
    private String getOAIDByPhoneBrand(Context context) {

        String manufacturers = Build.MANUFACTURER.toUpperCase();
        SDKLogger.info("current phone manufacturer：" + manufacturers);

        long sTime = System.currentTimeMillis();

        // Several labels share one provider class, and any manufacturer not listed falls to
        // DefaultOAIDProvider, so mOAIDImpl is never null after the switch.
        switch (manufacturers) {
            case "SAMSUNG":
                mOAIDImpl = new SamsungOAIDProvider();
                break;
            case "XIAOMI":
            case "BLACKSHARK":
                mOAIDImpl = new XiaomiOAIDProvider();
                break;
            case "VIVO":
                mOAIDImpl = new VivoOAIDProvider();
                break;
            case "OPPO":
            case "ONEPLUS":
                mOAIDImpl = new OppoOAIDProvider();
                break;
            case "HUAWEI":
                mOAIDImpl = new HuaweiOAIDProvider();
                break;
            case "MEIZU":
                mOAIDImpl = new MeizuOAIDProvider();
                break;
            case "LENOVO":
            case "MOTOLORA":
                mOAIDImpl = new LenovoOAIDProvider();
                break;
            case "NUBIA":
                mOAIDImpl = new NubiaOAIDProvider();
                break;
            case "ZTE":
            case "SSUI":
            case "FREEMEOS":
                mOAIDImpl = new ZteOAIDProvider();
                break;
            case "ASUS":
                mOAIDImpl = new AsusOAIDProvider();
                break;
            default:
                SDKLogger.warn("phone " + manufacturers + " not support get OAID! use default!");
                mOAIDImpl = new DefaultOAIDProvider();
                break;
        }

        mOAIDImpl.init(context);

        String oaid = "";

        // An exception from the provider is printed and swallowed, which leaves oaid as "". The
        // worker thread treats that as a failed fetch.
        try {
            oaid = mOAIDImpl.getOAID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SDKLogger.info("[OAID-libs]: get oaid:" + oaid + ",cost: " + (System.currentTimeMillis() - sTime) + " ms");

        return oaid;
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(NAME_SP_OAID, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    private static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getCachedOAID call right after sees the new value.
        editor.apply();
    }

    /**
     * 开始获取操作
     */
    public void getDeviceIds(final OAIDManager.AppIdsUpdater callback) {
        this._listener = callback;

        Log.i(TAG, "开始获取OAID");

        // Below Android 10 the method returns without calling either callback, so the listener
        // hears nothing.
        if (!isAndroidVersionSupport()) {
            return;
        }

        //先尝试获取本地缓存
        mCachedOAID = getCachedOAID();
        // A non-empty cached value is delivered synchronously on the caller's thread before any
        // fetch, so onReturnOAID can fire twice for one call.
        if (!TextUtils.isEmpty(mCachedOAID)) {
            if (_listener != null) {
                this._listener.onReturnOAID(mCachedOAID);
            }
        }

        if (mContext == null) {
            if (_listener != null) {
                this._listener.onError("context is NULL!");
            }
            return;
        }


        // Each call starts its own thread; two quick calls run two fetches that both write
        // mCachedOAID and the preference.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCachedOAID = getOAIDByPhoneBrand(mContext);
                SDKLogger.debug("getOAIDByPhoneBrand() oaid：" + mCachedOAID);

                // A missing result or the text "null" falls back to the cached value and is
                // reported through onError.
                if (TextUtils.isEmpty(mCachedOAID) || "null".equals(mCachedOAID.toLowerCase())){
                    mCachedOAID = getCachedOAID();

                    if (_listener != null) {
                        _listener.onError(" 获取oaid失败！机型："+Build.MANUFACTURER.toUpperCase());
                    }
                }

                // Stores and notifies only when the fresh value differs from the stored one. After
                // a failed fetch mCachedOAID holds the cached value, so nothing is stored or
                // delivered.
                if (_listener != null && !getCachedOAID().equals(mCachedOAID)) {
                    Log.w(TAG, "发现OAID有更新，缓存的OAID：" + getCachedOAID() + ",新的OAID：" + mCachedOAID);
                    setString(mContext, KEY_SP_OAID, mCachedOAID);
                    // This second delivery runs on the worker thread, not the main thread.
                    // Example: cached "a" and fresh "b" give onReturnOAID("a") at once, then
                    // onReturnOAID("b") later from the worker.
                    _listener.onReturnOAID(mCachedOAID);
                }

                Log.i(TAG, "[OAID-libs] get oaid ：" + mCachedOAID);
            }
        }).start();


    }

    /**
     * SDK 外部接口
     * 校验当前Android SDK版本信息
     */
    public boolean isAndroidVersionSupport() {

        // Q is API level 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.w(TAG, "当前Android版本 < 10 ，暂不获取OAID");
            return false;
        }

        return true;
    }

    /**
     * SDK 外部接口 的回调类
     */
    public interface AppIdsUpdater {

        /**
         * 返回 oaid
         *
         * @param oaid 返回值
         */
        void onReturnOAID(String oaid);

        /**
         * 出错的提示语
         *
         * @param msg 提示语
         */
        void onError(String msg);


    }
}
