/*
 * A plain holder for two device identifiers. Its getters and setters only store and return the
 * fields, with no checks, so either field is null until it is set.
 */
package com.miraro.chatbot.model;

/**
 * The device's SDK id (ElvaData.getSysUUID) and its advertising id.
 */
public class DeviceInfo {
    private String deviceId;
    private String advertiseId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }

    public void setAdvertiseId(String advertiseId) {
        this.advertiseId = advertiseId;
    }
}
