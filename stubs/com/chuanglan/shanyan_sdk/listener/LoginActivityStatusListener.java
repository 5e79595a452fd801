package com.chuanglan.shanyan_sdk.listener;

import android.app.Activity;

/** Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): see OneKeyLoginManager. */
public interface LoginActivityStatusListener {
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);
}
