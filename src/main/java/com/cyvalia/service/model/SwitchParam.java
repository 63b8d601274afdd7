/*
 * Bundles app, device and user snapshots with the fixed version string "1". All three parts are
 * built in the constructor, so the SDK manager state read by AppInfo and DeviceInfo must be ready
 * first, and eckUserInfo must be non-null because UserInfo copies its fields directly.
 */
package com.cyvalia.service.model;

import com.lanvetor.user.ECKUserInfo;

public class SwitchParam {
    private static final String VERSION = "1";

    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private UserInfo userInfo;
    private String version;

    public SwitchParam(ECKUserInfo eckUserInfo) {
        this.appInfo = new AppInfo();
        this.deviceInfo = new DeviceInfo();
        this.userInfo = new UserInfo(eckUserInfo);
        this.version = VERSION;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "SwitchParam{" +
                "appInfo=" + appInfo +
                ", deviceInfo=" + deviceInfo +
                ", userInfo=" + userInfo +
                ", version='" + version + '\'' +
                '}';
    }
}
