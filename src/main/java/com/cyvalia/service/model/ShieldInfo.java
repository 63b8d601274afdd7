/*
 * Request body for shielding a user: the acting user's app and user ids plus the id of the user
 * being shielded.
 */
package com.cyvalia.service.model;

import com.google.gson.annotations.SerializedName;

public class ShieldInfo extends BaseUserInfo {

    /**
     * Serialized by Gson as targetUserId, matching the key ReportUserInfo uses.
     */
    @SerializedName("targetUserId")
    private String shieldUserId;

    public ShieldInfo(String appId, String userId, String shieldUserId) {
        super(appId, userId);
        this.shieldUserId = shieldUserId;
    }

    public String getShieldUserId() {
        return shieldUserId;
    }

    public void setShieldUserId(String shieldUserId) {
        this.shieldUserId = shieldUserId;
    }
}
