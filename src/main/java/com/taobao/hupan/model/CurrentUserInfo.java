/*
 * Holds the signed-in user's id, token, site type and password as plain mutable fields with
 * getters and setters. It does no persistence or validation, so each field keeps whatever a caller
 * last set, or 0 or null if never set.
 */
package com.taobao.hupan.model;

public class CurrentUserInfo {
    private long userId;

    private String token;

    private int siteType;

    private String password;

    public String getPassword() {
        return password;
    }

    public int getSiteType() {
        return siteType;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
