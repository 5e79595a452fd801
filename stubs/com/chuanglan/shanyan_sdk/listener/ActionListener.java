package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the one-key phone login SDK (com.chuanglan.shanyan_sdk): see OneKeyLoginManager. */
public interface ActionListener {
    /** action 2: the privacy box of the auth page changed; result 1 ticked, 0 not. */
    void ActionListner(int action, int result, String msg);
}
