/*
 * Mutable holder for the logged-in user's uid, login and display account names and adult flag. All
 * start unset, and nothing is validated here.
 */
package com.lanrato.h5gamessdk.model;

/**
 * The logged-in user.
 */
public class SQUserInfo {
    private String uid;
    private String login_account;
    private String show_account;
    /**
     * Defaults to false, so a user counts as not adult until setAdult(true) is called.
     */
    private boolean adult;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogin_account() {
        return login_account;
    }

    public void setLogin_account(String login_account) {
        this.login_account = login_account;
    }

    public String getShow_account() {
        return show_account;
    }

    public void setShow_account(String show_account) {
        this.show_account = show_account;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }
}
