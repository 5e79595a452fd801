package com.gism.sdk.callback;

/** Stand-in for UC's attribution SDK Gism (com.gism.sdk): the OAID answer. */
public interface onOaidGetCallback {
    void onOaidGet(String oaid);
}
