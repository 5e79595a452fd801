package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): see OneKeyLoginManager. */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
