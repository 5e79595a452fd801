package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): see OneKeyLoginManager. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
