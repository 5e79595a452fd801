/*
 * In GameUSDKInRealNameDialog only onSuccess closes the form; the other two paths only show a
 * toast.
 */
package com.game.usdk.xutils.http.net;

/**
 * 业务回调：code 为 1 时 onSuccess，其余 onError，网络失败 onNetError
 */
public interface SDKNetworkCallback {
    void onSuccess(int code, String msg, String data);

    void onError(int code, String msg, String data);

    void onNetError(String errorMsg);
}
