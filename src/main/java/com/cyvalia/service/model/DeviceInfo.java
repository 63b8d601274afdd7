/*
 * Captures the running device once, in the constructor: the device id comes from the SDK manager's
 * game context, and the model, locale region, locale language and OS release come from
 * DeviceUtils. Nothing is re-read later, so a locale change after construction is not reflected in
 * an existing instance.
 */
package com.cyvalia.service.model;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.service.utils.DeviceUtils;

/**
 * 设备信息类
 */
public class DeviceInfo {
    /**
     * Every instance reports this fixed type; deviceType is never read from the platform at
     * runtime.
     */
    private static final String DEVICE_TYPE = "android";

    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String systemArea;
    private String systemLang;
    private String systemVersion;

    public DeviceInfo() {
        deviceId = ChatSDKManager.getInstance().getGameContext().getDeviceId();
        deviceName = DeviceUtils.getDeviceName();
        deviceType = DEVICE_TYPE;
        // Area and language are display names in the default locale, not codes: a US English
        // locale gives "United States" and "English" rather than "US" and "en".
        systemArea = DeviceUtils.getDeviceSystemArea();
        systemLang = DeviceUtils.getDeviceSystemLanguage();
        systemVersion = DeviceUtils.getDeviceSystemVersion();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSystemArea() {
        return systemArea;
    }

    public String getSystemLang() {
        return systemLang;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", systemArea='" + systemArea + '\'' +
                ", systemLang='" + systemLang + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                '}';
    }
}
