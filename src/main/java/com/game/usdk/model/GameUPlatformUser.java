/*
 * Holds the platform login result: user id, name, token and extra data.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * 平台（H5 SDK）登录得到的用户，用于服务端校验 token
 */
public class GameUPlatformUser {
    private String puid;
    private String puname;
    private String ptoken;
    /**
     * Starts as an empty string, and this class has no setter for it.
     */
    private String pdata = "";

    public GameUPlatformUser(Context context) {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
        // setPuid also sets puname to the same value, so puname stays null until setPuid is called
        // and always mirrors the last puid set.
        this.puname = puid;
    }

    public String getPuname() {
        return puname;
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public String getPdata() {
        return pdata;
    }
}
