/*
 * A plain bean of three strings with getters and setters and no checks; every field stays null
 * until it is set.
 */
package com.dalrolio.ecg.chatui.skin;

/**
 * Version, address and md5 of the skin package that the skin service names.
 */
@Deprecated
public class SkinInfo {
    private String uiVersion;
    private String url;
    private String md5;

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
