/*
 * Obtains an identifier by asking an MSA-based provider first and falling back to
 * ManagerOaidProvider when that yields an empty value. getOaid wraps the caller's callback so the
 * MSA answer goes through onMsaOaid, which either passes a non-empty value on or starts the
 * default lookup. Both lookups are moved to a new thread when called from the main thread; the
 * thread the final callback runs on depends on the providers.
 */
package com.galrotor.component.deviceinfo.callback;

import android.text.TextUtils;
import android.util.Log;

import com.galrotor.base.common.util.ThreadUtils;
import com.galrotor.component.deviceinfo.oaid.MsaSdkSelector;
import com.galrotor.component.deviceinfo.provider.ManagerOaidProvider;

/**
 * OAID 管理类
 */
public class OaidManager2 {

    private static final String TAG = "DeviceInfo";

    public final OaidProvider msaProvider;
    public final OaidProvider defaultProvider = new ManagerOaidProvider();

    public OaidManager2() {
        // When selectProvider reports false, msaProvider stays null and every request falls
        // straight through to the default provider.
        if (MsaSdkSelector.selectProvider()) {
            msaProvider = new MsaSdkSelector();
        } else {
            msaProvider = null;
        }
    }

    public void getOaid(final int type, final OaidCallback callback) {
        OaidCallback msaCallback = oaid -> onMsaOaid(type, callback, oaid);
        if (ThreadUtils.isMainThread()) {
            new Thread(() -> fetchMsaOaid(type, msaCallback)).start();
        } else {
            fetchMsaOaid(type, msaCallback);
        }
    }

    private void onMsaOaid(int type, OaidCallback callback, String oaid) {
        Log.i(TAG, "msaOaid " + OaidCache.getTypeName(type) + ": " + oaid);
        // Any non-empty MSA value wins; an empty one, including the "" sent when msaProvider is
        // null, triggers the fallback.
        if (!TextUtils.isEmpty(oaid)) {
            callback.onResult(oaid);
            return;
        }
        if (ThreadUtils.isMainThread()) {
            new Thread(() -> fetchDefaultOaid(type, callback)).start();
        } else {
            fetchDefaultOaid(type, callback);
        }
    }

    public static void onDefaultOaid(int type, OaidCallback callback, String oaid) {
        Log.i(TAG, "defaultOaid " + OaidCache.getTypeName(type) + ": " + oaid);
        // The default provider's answer is passed on unchanged, empty or not; there is no further
        // fallback.
        callback.onResult(oaid);
    }


    public final void fetchMsaOaid(int type, OaidCallback callback) {
        if (msaProvider != null) {
            switch (type) {
                case OaidSources.OAID:
                    msaProvider.getOaid(callback);
                    break;
                case OaidSources.VAID:
                    msaProvider.getVaid(callback);
                    break;
                case OaidSources.AAID:
                    msaProvider.getAaid(callback);
                    break;
                // Types other than the three constants reach no provider and no callback, here or
                // in fetchDefaultOaid.
                default:
                    break;
            }
        } else {
            Log.i(TAG, "msaOaid is null");
            callback.onResult("");
        }
    }

    public final void fetchDefaultOaid(int type, OaidCallback callback) {
        OaidCallback defaultCallback = oaid -> onDefaultOaid(type, callback, oaid);
        switch (type) {
            case OaidSources.OAID:
                defaultProvider.getOaid(defaultCallback);
                break;
            case OaidSources.VAID:
                defaultProvider.getVaid(defaultCallback);
                break;
            case OaidSources.AAID:
                defaultProvider.getAaid(defaultCallback);
                break;
            default:
                break;
        }
    }
}
