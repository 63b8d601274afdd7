/*
 * Gathers facts about the host app, the device and the signed-in user into plain maps keyed by
 * field name. The app context and game context come from ChatSDKManager, and the user comes from
 * ECKUserManager. getAppInfo, getDeviceInfo and getUserInfo each build a new HashMap on every call
 * from the single-value getters. These methods assume ChatSDKManager already holds a context, and
 * getUserInfo also assumes a current user item exists.
 */
package com.lanvetor.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanvetor.user.ECKUserInfo;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.manager.ChatSDKManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ECKClientInfo {


    /**
     * 获得当前应用版本
     */
    public static String getAppVersion() {
        // Stays an empty string if the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = ChatSDKManager.getInstance().getContext().getPackageManager();
            // getAppPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getAppPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获得当前应用构建版本
     */
    public static String getAppBuildVersion() {
        // The integer versionCode is turned into text. Any Exception or a NoSuchMethodError leaves
        // it as an empty string.
        String versionCode = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = ChatSDKManager.getInstance().getContext().getPackageManager();
            // getAppPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getAppPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = String.valueOf(packInfo.versionCode);
        }catch (Exception e) {
            e.printStackTrace();
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获得当前应用包名
     */
    public static String getAppPackageName() {
        // The host app's own package name is used as the key for every package manager lookup in
        // this class.
        return ChatSDKManager.getInstance().getContext().getPackageName();
    }

    /**
     * 获得当前应用名称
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
        // Returns the display label the package manager reports for the host application, cast to
        // String.
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * 获得设备当前语言下的所在区域
     */
    public static String getDeviceSystemArea() {
        // Gives the country name in the default locale's language, for example "United States" for
        // en_US, not a country code.
        Locale locale = Locale.getDefault();
        return locale.getDisplayCountry();
    }

    /**
     * 获得设备系统版本
     */
    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得设备系统当前语言
     */
    public static String getDeviceSystemLanguage() {
        Locale locale = Locale.getDefault();
        // Also a display name, for example "English", not a language code such as "en".
        return locale.getDisplayLanguage();
    }

    /**
     * 获取设备名称
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * buildVersion holds the integer versionCode as text, while appVersion holds the versionName
     * string.
     */
    public static Map<String, Object> getAppInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("appId", ChatSDKManager.getInstance().getGameContext().getAppId());
        data.put("appName", getAppName());
        data.put("appPackageName", getAppPackageName());
        data.put("appVersion", getAppVersion());
        data.put("buildVersion", getAppBuildVersion());
        return data;
    }

    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> data = new HashMap<>();
        String deviceId = ChatSDKManager.getInstance().getGameContext().getDeviceId();
        // A null deviceId is replaced with an empty string, so the key always maps to a string.
        data.put("deviceId", deviceId == null ? "" : deviceId);
        data.put("deviceName", getDeviceName());
        data.put("deviceType", "android");
        data.put("systemArea", getDeviceSystemArea());
        data.put("systemLang", getDeviceSystemLanguage());
        data.put("systemVersion", getDeviceSystemVersion());
        return data;
    }

    public static Map<String, Object> getUserInfo() {
        Map<String, Object> data = new HashMap<>();
        // Does no null checks, so a current user item with user info must already exist. The
        // fields are put into the map as they are, nulls included.
        ECKUserInfo userInfo = ECKUserManager.getInstance().getCurrentUserItem().getUserInfo();
        data.put("userId", userInfo.userId);
        data.put("userName", userInfo.userName);
        data.put("headPicUrl", userInfo.headPicUrl);
        data.put("lastUpdateTime", userInfo.lastUpdateTime);
        data.put("serverId", userInfo.serverId);
        data.put("allianceId", userInfo.allianceId);
        data.put("allianceShortName", userInfo.allianceShortName);
        data.put("allianceRank", userInfo.allianceRank);
        data.put("cityLevel", userInfo.cityLevel);//主城等级
        data.put("userLanguage", userInfo.userLanguage);
        data.put("lordLevel", userInfo.lordLevel);
        data.put("extra", userInfo.extra);
        return data;
    }
}
