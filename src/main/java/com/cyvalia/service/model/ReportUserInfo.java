/*
 * Request body for a report: the reporter's app and user ids from BaseUserInfo plus the id of the
 * user being reported.
 */
package com.cyvalia.service.model;

import com.google.gson.annotations.SerializedName;

public class ReportUserInfo extends BaseUserInfo {

    /**
     * Gson writes and reads this field under the key targetUserId, the same key ShieldInfo uses
     * for its other user.
     */
    @SerializedName("targetUserId")
    private String reportUserId;

    public ReportUserInfo(String appId, String userId, String reportUserId) {
        super(appId, userId);
        this.reportUserId = reportUserId;
    }

    public String getReportUserId() {
        return reportUserId;
    }

    public void setReportUserId(String reportUserId) {
        this.reportUserId = reportUserId;
    }
}
