/*
 * Captures the host app's identity once, in the constructor: the app id from the SDK manager's
 * game context, plus the name, package, version name and version code read through DeviceUtils.
 * The values are never refreshed afterwards, so ChatSDKManager must already hold both a context
 * and a game context before an instance is built.
 */
package com.cyvalia.service.model;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.utils.DeviceUtils;

/**
 * App 标识类
 */
public class AppInfo {
    private String appId;
    private String appName;
    private String packageName;
    private String appVersion;
    private String buildVersion;

    /**
     * Version and build fall back to an empty string when the package lookup inside DeviceUtils
     * fails.
     */
    public AppInfo() {
        appId = ChatSDKManager.getInstance().getGameContext().getAppId();
        appName = DeviceUtils.getAppName();
        packageName = DeviceUtils.getAppPackageName();
        appVersion = DeviceUtils.getAppVersion();
        buildVersion = DeviceUtils.getAppBuildVersion();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", buildVersion='" + buildVersion + '\'' +
                '}';
    }
}
