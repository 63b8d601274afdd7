/*
 * Holds one user's settings as plain accessors, with logic in two places. setUserId substitutes
 * the controller's device id for an empty id, and getIsAnotherWelcomeText probes the customData
 * JSON for a flag key.
 */
package com.miraro.chatbot.model;

import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private String userId;
	private String userName;
	private String language;
	private String deviceToken;
	private String userPic;
	private String serverId;
	private String parseId;
	private String showConversationFlag;
	private String customData;
	private String notifmsg;
	/**
	 * Parses customData on every call and returns true only if the top-level object has an
	 * hs-custom-metadata object containing the key anotherWelcomeText, whatever its value; for
	 * example, {"hs-custom-metadata":{"anotherWelcomeText":false}} gives true. Malformed JSON or a
	 * missing hs-custom-metadata key makes the org.json parser throw JSONException, which is
	 * printed and yields false.
	 */
	public boolean getIsAnotherWelcomeText() {
		if (customData == null || customData.isEmpty()) {
			return false;
		}
		try {
			JSONObject jo = new JSONObject(customData);
			if(jo.getJSONObject("hs-custom-metadata").has("anotherWelcomeText")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

    public void setUserId(String newUserId) {
    	// Falls back to the device id when no user id is given
    	if ( !CommonUtils.isEmpty(newUserId)  ) {
			userId = newUserId;
		}else {
			// The device id is read once here, so a later change to it does not update userId.
			DeviceInfo info = ElvaServiceController.getInstance().getDeviceInfo();
			userId = info.getDeviceId();
		}
    }
	
	public String getUserId() {
		return userId;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	
	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getParseId() {
		return parseId;
	}

	public void setParseId(String parseId) {
		this.parseId = parseId;
	}
	
	public String getShowConversationFlag() {
		return showConversationFlag;
	}

	public void setShowConversationFlag(String showConversationFlag) {
		this.showConversationFlag = showConversationFlag;
	}
	
	/**
	 * The setter and getter differ in capitalisation and the field is named notifmsg, so search
	 * for all three names when renaming.
	 */
	public void setNotificationMessage(String message){
		this.notifmsg = message;
	}

	public String getnotificationMessage() {
		return notifmsg;
	}
	
}
