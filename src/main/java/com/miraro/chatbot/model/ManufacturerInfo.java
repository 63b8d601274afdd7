/*
 * A mutable set of the settings a game supplies at start-up. Other code fills it through the
 * setters and reads it back. For example, ABDownloadUtil puts the download folder in front of
 * every saved file path. No setter checks or converts its value, so a field stays null until it is
 * set.
 */
package com.miraro.chatbot.model;

/**
 * What the game hands to init: its app id, key and domain, the host app's name, version and
 * package, the game name, and the folder the SDK downloads its files into.
 */
public class ManufacturerInfo {
    private String appId;
    private String appKey;
    private String domain;
    /**
     * ABDownloadUtil appends relative paths such as json/faq/ straight onto this string, so its
     * paths come out right only when the value ends with a separator.
     */
    private String downloadFilePath;
    private String gameName;
    private String hostAppName;
    private String hostAppVersion;
    private String hostPackageName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getHostAppName() {
        return hostAppName;
    }

    public void setHostAppName(String hostAppName) {
        this.hostAppName = hostAppName;
    }

    public String getHostAppVersion() {
        return hostAppVersion;
    }

    public void setHostAppVersion(String hostAppVersion) {
        this.hostAppVersion = hostAppVersion;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public void setHostPackageName(String hostPackageName) {
        this.hostPackageName = hostPackageName;
    }
}
