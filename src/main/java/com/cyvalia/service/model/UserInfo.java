/*
 * Mirrors ECKUserInfo field for field. The constructor copies an ECKUserInfo in, the setters allow
 * edits, and wrap copies the current values back out into a new ECKUserInfo. Two fields have Java
 * names that differ from the ECKUserInfo fields they mirror, but Gson annotations keep the
 * ECKUserInfo names as their JSON keys, so the serialized form uses the same keys as the source
 * object.
 */
package com.cyvalia.service.model;

import com.lanvetor.user.ECKUserInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 用户信息类
 */
public class UserInfo {
    private String userId;
    private String userName;

    /**
     * Gson maps this field to the JSON key headPicUrl, the name of the ECKUserInfo field it is
     * copied from and written back to.
     */
    @SerializedName("headPicUrl")
    private String photoUrl;
    private long lastUpdateTime;
    private int serverId;
    private String allianceId;

    /**
     * Gson reads and writes this field as allianceShortName, and both the constructor and wrap map
     * it to and from ECKUserInfo.allianceShortName.
     */
    @SerializedName("allianceShortName")
    private String allianceName;
    private int allianceRank;
    private int cityLevel;
    private String userLanguage;
    private int lordLevel;
    private String extra;

    /**
     * info must be non-null, or the first field read throws NullPointerException. Fields are
     * copied by assignment, so later reassignments of info's fields do not affect this object.
     */
    public UserInfo(ECKUserInfo info) {
        this.userId = info.userId;
        userName = info.userName;
        photoUrl = info.headPicUrl;
        lastUpdateTime = info.lastUpdateTime;
        serverId = info.serverId;
        allianceId = info.allianceId;
        allianceName = info.allianceShortName;
        allianceRank = info.allianceRank;
        cityLevel = info.cityLevel;
        userLanguage = info.userLanguage;
        lordLevel = info.lordLevel;
        extra = info.extra;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getAllianceRank() {
        return allianceRank;
    }

    public void setAllianceRank(int allianceRank) {
        this.allianceRank = allianceRank;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    public void setLordLevel(int lordLevel) {
        this.lordLevel = lordLevel;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Each call builds a new ECKUserInfo instead of updating the one passed to the constructor. A
     * round trip therefore yields a separate object with the same values, plus any edits made
     * through the setters.
     */
    public ECKUserInfo wrap() {
        ECKUserInfo info = new ECKUserInfo();
        info.userId = userId;
        info.userName = userName;
        info.headPicUrl = photoUrl;
        info.lastUpdateTime = lastUpdateTime;
        info.serverId = serverId;
        info.allianceId = allianceId;
        info.allianceShortName = allianceName;
        info.allianceRank = allianceRank;
        info.cityLevel = cityLevel;
        info.userLanguage = userLanguage;
        info.lordLevel = lordLevel;
        info.extra = extra;
        return info;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", serverId=" + serverId +
                ", allianceId='" + allianceId + '\'' +
                ", allianceName='" + allianceName + '\'' +
                ", allianceRank=" + allianceRank +
                ", cityLevel=" + cityLevel +
                ", userLanguage='" + userLanguage + '\'' +
                ", lordLevel=" + lordLevel +
                ", extra='" + extra + '\'' +
                '}';
    }
}
