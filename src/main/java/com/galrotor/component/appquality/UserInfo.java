/*
 * User identity that AppQuality attaches to every report and crash log; toString lists uid,
 * account and loginType, with null fields shown as "null".
 */
package com.galrotor.component.appquality;

/**
 * 上报用的用户信息
 */
public final class UserInfo {

    public final String uid;
    public final String account;
    public final String loginType;

    public UserInfo(String uid, String account, String loginType) {
        this.uid = uid;
        this.account = account;
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        return "uid=" + uid + ", account=" + account + ", loginType=" + loginType;
    }
}
