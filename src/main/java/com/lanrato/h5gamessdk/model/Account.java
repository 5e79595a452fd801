/*
 * Immutable name and password pair, readable through the public fields or the two getters. Neither
 * value is checked, so either may be null.
 */
package com.lanrato.h5gamessdk.model;

/**
 * A saved login account: name and password.
 */
public class Account {
    public final String name;
    public final String pwd;

    public Account(String name, String pwd) {
        this.name = name;
        this.pwd = pwd;
    }

    public String getName() {
        return name;
    }

    public String getPwd() {
        return pwd;
    }
}
