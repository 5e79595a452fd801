/*
 * Read-only holder for the token-verify reply, with getters only and no setters. The status codes
 * are strings, so they must be compared as text, for example "4" rather than 4.
 */
package com.game.usdk.model;

/**
 * 登录 token 校验返回，字符串字段由 JsonStringAdapter 读取
 */
public class GameURespOfVerify {
    private Userinfo userinfo;
    private String app_pst;
    private String pdata;
    /**
     * 实名状态：0 无需处理，1/2 需要实名，3 需要第三方实名，4 未成年不允许登录
     */
    private String xwsm;
    private String xfcn;
    private String swtxt;
    private String swcot;
    private String swal;
    private String myrn;

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public String getApp_pst() {
        return app_pst;
    }

    public String getPdata() {
        return pdata;
    }

    public String getXwsm() {
        return xwsm;
    }

    public String getXfcn() {
        return xfcn;
    }

    public String getSwtxt() {
        return swtxt;
    }

    public String getSwcot() {
        return swcot;
    }

    public String getSwal() {
        return swal;
    }

    public String getMyrn() {
        return myrn;
    }

    /**
     * Nested public-field holder for the user ids and login account returned on verify.
     */
    public static class Userinfo {
        public String uid;
        public String puid;
        public String login_account;
    }
}
