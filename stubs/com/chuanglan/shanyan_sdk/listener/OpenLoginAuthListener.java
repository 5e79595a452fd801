package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): see OneKeyLoginManager. */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
