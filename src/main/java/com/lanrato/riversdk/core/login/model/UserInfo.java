/*
 * Immutable pair of an account name and its password string, both set once in the constructor and
 * returned as given.
 */
package com.lanrato.riversdk.core.login.model;

/** A saved account and its password. */
public class UserInfo {
    private final String username;
    private final String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
