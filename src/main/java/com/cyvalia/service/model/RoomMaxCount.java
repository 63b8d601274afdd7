/*
 * Pairs an app id with a maximum member count. It is a plain mutable holder with no validation, so
 * a zero or negative count is stored as given.
 */
package com.cyvalia.service.model;

public class RoomMaxCount {

    private String appId;
    private int maxMembersCount;

    /**
     * Leaves appId null and maxMembersCount 0 until the setters are called.
     */
    public RoomMaxCount() {

    }

    public RoomMaxCount(String appId, int count) {
        this.appId = appId;
        this.maxMembersCount = count;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getMaxMembersCount() {
        return maxMembersCount;
    }

    public void setMaxMembersCount(int maxMembersCount) {
        this.maxMembersCount = maxMembersCount;
    }

    @Override
    public String toString() {
        return "RoomMaxCount{" +
                "appId='" + appId + '\'' +
                ", maxMembersCount=" + maxMembersCount +
                '}';
    }
}
