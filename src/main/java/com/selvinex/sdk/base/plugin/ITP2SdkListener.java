/*
 * Contract for starting the module, reporting a login and following app pause and resume.
 */
package com.selvinex.sdk.base.plugin;

/**
 * 腾讯反外挂模块
 */
public interface ITP2SdkListener {

    void initTP2Sdk();

    void onUserLogin(int accountType, int worldId, String openId, String roleId);

    void onAppPause();

    void onAppResume();
}
