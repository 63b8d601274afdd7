/*
 * Static helpers that read device and host-app details. Locale and build values come from
 * java.util.Locale and android.os.Build. Package details go through the PackageManager of the
 * context held by ChatSDKManager, using the name from getAppPackageName, so the app helpers need
 * that context to be set.
 */
package com.cyvalia.service.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvalia.manager.ChatSDKManager;

import java.util.Locale;

public class DeviceUtils {

    /**
     * 获取操作系统地域
     */
    public static String getDeviceSystemArea() {
        return Locale.getDefault().getDisplayCountry();
    }

    /**
     * 获取系统版本
     */
    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备语言
     */
    public static String getDeviceSystemLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * 获取设备名称
     *
     * @return 设备名称
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Returns the manifest version name, or an empty string if the lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = ChatSDKManager.getInstance().getContext().getPackageManager().getPackageInfo(getAppPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns the integer versionCode as a decimal string, so 42 becomes "42". Any Exception or
     * NoSuchMethodError during the lookup leaves the empty-string default.
     */
    public static String getAppBuildVersion() {
        String buildVersion = "";
        try {
            PackageInfo packageInfo = ChatSDKManager.getInstance().getContext().getPackageManager().getPackageInfo(getAppPackageName(), PackageManager.GET_ACTIVITIES);
            buildVersion = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        return buildVersion;
    }

    public static String getAppPackageName() {
        return ChatSDKManager.getInstance().getContext().getPackageName();
    }

    /**
     * Resolves the app's user-visible label from its ApplicationInfo through the PackageManager.
     */
    public static String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ChatSDKManager.getInstance().getContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }
}
