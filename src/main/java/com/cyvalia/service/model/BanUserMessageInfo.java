/*
 * Carries the app id and user id from BaseUserInfo plus a ban duration, which is stored exactly as
 * given with no unit conversion or range check.
 */
package com.cyvalia.service.model;

public class BanUserMessageInfo extends BaseUserInfo {
    private long duration;

    public BanUserMessageInfo(String appId, String userId, long duration) {
        super(appId, userId);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
