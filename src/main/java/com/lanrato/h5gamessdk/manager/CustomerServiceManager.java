/*
 * Opens the customer-service page in a web view, taking its address from UrlManager's float-view
 * URL and doing nothing when the context is null or the address is empty.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.branefen.baselibs.utils.StringVerifyUtil;

/**
 客服管理器
 */

public class CustomerServiceManager {
    public static void gotoCustomerService(final Context context) {
        if (context == null) {
            return;
        }
        // Bundle.EMPTY means no extra data goes to the web view.
        gotoCustomerService(context, Bundle.EMPTY);
    }

    public static void gotoCustomerService(final Context context, final Bundle data) {
        if (context == null) {
            return;
        }

        String url = UrlManager.getInstance().getFloatViewURL(context, 3);
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        UrlManager.getInstance().startWebView(context, url, "客服", data);
    }
}
