/*
 * Builds chat room and channel identifier strings from an ECKChannelType. getRoomId joins the
 * type's string form with an id from the caller, while getChannelId derives its id from the
 * current user's server and alliance through the ECKUserManager singleton; a null or unlisted type
 * gives an empty string.
 */
package com.cyvalia.utils;

import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserManager;

public class Utils {

	/**
	 * 获取对应频道ID,该方法用于获取聊天房间ID
	 * @param id 聊天房间的唯一标识,如国家ID,部落Id等
	 */
	public static String getRoomId( int channelType, String id ) {
		return getRoomId( ECKChannelType.fromInt( channelType ), id );
	}
	
	public static String getRoomId( ECKChannelType channelType, String id ) {
		StringBuffer roomId = new StringBuffer();
		if (channelType != null) {
			// Country and alliance types put an underscore between type and id, so a type printing
			// as COUNTRY with id "12" gives "COUNTRY_12"; group and single types join the two
			// directly.
			switch (channelType) {
			case COUNTRY:
			case ALLIANCE:
			case DRAGON_MATE_COUNTRY:
			case DRAGON_MATE_ALLIANCE:
				roomId.append(channelType);
				roomId.append("_");
				roomId.append(id);
				break;
			case GROUP:
			case SINGLE:
				roomId.append(channelType);
				roomId.append(id);
				break;
			default:
				break;
			}

		}
		return roomId.toString();
	}

	/**
	 * 获取对应频道ID,该方法用于获取聊天室找到顶房间使用的id型
	 */
	public static String getChannelId(ECKChannelType channelType) {
		StringBuffer channelID = new StringBuffer();
		if (channelType != null) {

			switch (channelType) {
			case COUNTRY:
			case DRAGON_MATE_COUNTRY:
				channelID.append(ECKUserManager.getInstance().getCurrentUserServerId());
				break;
			case ALLIANCE:
			case DRAGON_MATE_ALLIANCE:
				channelID.append(ECKUserManager.getInstance().getCurrentUserServerId());
				channelID.append("_");
				channelID.append(ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().allianceId);
				break;
			default:
				break;

			}
		}
		return channelID.toString();
	}
}
