package com.lanrato.h5gamessdk.manager;

/**
 * SDK 特殊功能的回调
 */
public interface SDKFunctionCallback extends SDKCallback {


    /**
     * SDK回调接口
     * @param functionCode 功能码
     * @param retMsg 回调信息
     */
    void onFunction(int functionCode, String retMsg);
}
