/*
 * The report-message request body: who reports (from BaseUserInfo), the reported user, the chat
 * and message ids, and the channel type; targetId is written as targetUserId.
 */
package com.cyvalia.service.model;

import com.google.gson.annotations.SerializedName;

public class ReportMessageInfo extends BaseUserInfo {

    @SerializedName("targetUserId")
    private String targetId;
    private String chatId;
    private String messageId;
    private int channelType;

    public ReportMessageInfo(String appId, String userId, String targetId, String chatId, String messageId, int channelType) {
        super(appId, userId);
        this.targetId = targetId;
        this.chatId = chatId;
        this.messageId = messageId;
        this.channelType = channelType;
    }
}
