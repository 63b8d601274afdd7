/*
 * Keeps group chats in step with the server: the server's group description is written onto the
 * matching GROUP channel controller, saved to the database and announced to channel-list
 * listeners.
 */
package com.lanvetor.group;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.DBManager;
import com.lanvetor.util.ECKSafe;

import java.util.List;
import java.util.Map;

/**
 * Private group chats.
 */
public class ECKGroupManager {

    private static final ECKGroupManager instance = new ECKGroupManager();

    public static ECKGroupManager getInstance() {
        return instance;
    }

    /**
     * Takes the server's group info {groupId, name, owner, members} into the group's channel and
     * the Channel table.
     */
    public ECKChannelController updateLocalChannelInfoByServerData(Map<String, Object> groupInfo) {
        ECKChannelController controller = ECKChannelManager.getInstance()
                .getChannelController(ECKSafe.stringForMapKey(groupInfo, "groupId"), ECKChannelType.GROUP);
        // When there is no controller for that id, nothing is written or announced and the caller
        // gets null.
        if (controller == null) {
            return null;
        }
        controller.channelInfo.groupName = ECKSafe.stringForMapKey(groupInfo, "name");
        controller.channelInfo.chatRoomOwner = ECKSafe.stringForMapKey(groupInfo, "owner");
        Object members = groupInfo.get("members");
        // Members are replaced as a whole only when the map holds a list; a missing or non-list
        // value leaves the old member ids in place. Each entry becomes a string through
        // String.valueOf.
        if (members instanceof List) {
            controller.channelInfo.memberUids.clear();
            for (Object member : (List) members) {
                controller.channelInfo.memberUids.add(String.valueOf(member));
            }
        }
        DBManager.getInstance().updateChannel(controller.channelInfo);
        ECKChannelManager.getInstance().notifyChannelListDidUpdate();
        return controller;
    }
}
