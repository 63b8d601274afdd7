/*
 * Holds the app id and user id that every moderation request carries; post builds its SignInfo
 * from the app id.
 */
package com.cyvalia.service.model;

/**
 * Who asks: the app and the user, the common part of the moderation requests.
 */
public class BaseUserInfo {

    private String appId;
    private String userId;

    public BaseUserInfo(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }
}
