/*
 * Routes every plugin result through one ISDKCallback. onResult logs the type and JSON, picks the
 * callback registered for that type and passes it the same arguments unchanged. Each callback is a
 * single slot, so registering again replaces the previous callback, and null unregisters it.
 */
package com.selvinex.sdk.impl;

import com.selvinex.sdk.base.ISDKCallback;
import com.selvinex.sdk.utils.YqLog;

/**
 * Hands each result of the plugins to the callback registered for its result type: 1/2 init,
 * 4/5 login, 8 logout, 10/11 pay; every other type goes to the default callback.
 */
public class MyResultListener implements ISDKCallback {

    private ISDKCallback initResultCallback;
    private ISDKCallback defaultCallback;
    private ISDKCallback loginCallback;
    private ISDKCallback logoutCallback;
    private ISDKCallback payResultCallback;
    private ISDKCallback switchAccountCallback;
    private ISDKCallback queryProductsCallback;
    private ISDKCallback realNameResultCallback;

    @Override
    public void onResult(int resultType, String json) {
        YqLog.d("MyResultListener", "onResult " + resultType + ": " + json);
        ISDKCallback callback;
        switch (resultType) {
            case 1:
            case 2:
                callback = initResultCallback;
                break;
            case 4:
            case 5:
                callback = loginCallback;
                break;
            case 8:
                callback = logoutCallback;
                break;
            case 10:
            case 11:
                callback = payResultCallback;
                break;
            // Unlisted types, for example 3, 6, 9 or 12, go to the default callback.
            default:
                callback = defaultCallback;
                break;
        }
        // When the chosen slot is empty, the result is logged and dropped. Nothing is queued for a
        // callback registered later, and there is no fallback to the default callback.
        if (callback != null) {
            callback.onResult(resultType, json);
        }
    }

    /**
     * Init results arrive as type 1 or 2. Registering after they were sent does not replay them.
     */
    public void setInitResultCallback(ISDKCallback callback) {
        initResultCallback = callback;
    }

    public void setDefaultCallback(ISDKCallback callback) {
        defaultCallback = callback;
    }

    public void setLoginCallback(ISDKCallback callback) {
        loginCallback = callback;
    }

    public void setLogoutCallback(ISDKCallback callback) {
        logoutCallback = callback;
    }

    public void setPayResultCallback(ISDKCallback callback) {
        payResultCallback = callback;
    }

    /**
     * The SDK37 plugin reports its own account switch as a logout (8); these three are kept for
     * plugins with results of their own.
     */
    public void setSwitchAccountCallback(ISDKCallback callback) {
        switchAccountCallback = callback;
    }

    public void setQueryProductsCallback(ISDKCallback callback) {
        queryProductsCallback = callback;
    }

    public void setRealNameResultCallback(ISDKCallback callback) {
        realNameResultCallback = callback;
    }
}
