package com.mcto.sspsdk;

import android.content.Context;

/**
 * Stand-in for iQIYI's SSP ad SDK entry point: a plain ad service. Init succeeds with an app id;
 * the client's loaders build their ads from the request's code id.
 */
public final class QySdk {

    private static QySdkConfig config;
    private static QyClient client;

    private QySdk() {
    }

    public interface InitCallBack {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, QySdkConfig sdkConfig, InitCallBack callBack) {
        QyStandIn.MAIN.post(() -> {
            if (sdkConfig == null || sdkConfig.getAppId() == null || sdkConfig.getAppId().isEmpty()) {
                callBack.fail(1001, "app id is empty");
                return;
            }
            config = sdkConfig;
            client = new QyClient();
            callBack.success();
        });
    }

    static boolean isInitialised() {
        return config != null;
    }

    public static QyClient getAdClient() {
        return client;
    }
}
