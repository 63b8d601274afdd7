/*
 * Mutable holder for a user's info, so a cached item can receive newer info while existing
 * references to the item still point at it.
 */
package com.lanvetor.user;

/**
 * A cached chat user.
 */
public class ECKUserItem {

    private ECKUserInfo userInfo;

    public ECKUserItem(ECKUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public ECKUserInfo getUserInfo() {
        return userInfo;
    }

    void setUserInfo(ECKUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
