/*
 * Mutable holder for the current user's uid, name, token and platform uid. The setters store
 * values without checks, so each field is null until set.
 */
package com.game.usdk.model;

/**
 * 当前登录用户
 */
public class GameUser {
    private String uid;
    private String uname;
    private String token;
    private String puid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
