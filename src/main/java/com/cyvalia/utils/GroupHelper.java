/*
 * Turns ECK user items into UI friend entries for the member lists of country, alliance and group
 * chats, wrapping each user with BaseFriend.wrap(user, true). The country and group lists drop
 * users that fail CheckHelper.checkUser, while the alliance list wraps its users without that
 * check.
 */
package com.cyvalia.utils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.user.ECKUserItem;
import com.cyvalia.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.data.model.IFriend;

import java.util.ArrayList;
import java.util.List;

public class GroupHelper {

    public static List<IFriend> getCountryMembers(ECKChannelController group) {
        List<IFriend> list = new ArrayList<>();
        List<ECKUserItem> users = UserHelper.getCurrentCountryLoadUser();
        if (users == null || users.isEmpty()) {
            return list;
        }
        for (ECKUserItem user : users) {
            if (CheckHelper.checkUser(user)) {
                list.add(BaseFriend.wrap(user, true));
            }
        }
        return list;
    }

    public static List<IFriend> getAllianceMembers(ECKChannelController group) {
        List<IFriend> list = new ArrayList<>();
        List<ECKUserItem> users = UserHelper.getAllianceAtMemberList();
        if (users != null) {
            for (ECKUserItem user : users) {
                list.add(BaseFriend.wrap(user, true));
            }
        }
        return list;
    }

    public static List<IFriend> getGroupMembers(ECKChannelController group) {
        List<IFriend> list = new ArrayList<>();
        // A group with no member ids yields an empty list. Each id is resolved through the user
        // cache, and an id with no cached user fails checkUser and is left out, so the result can
        // be shorter than memberUids.
        if (group == null || group.channelInfo == null || group.channelInfo.memberUids == null || group.channelInfo.memberUids.isEmpty()) {
            return list;
        }
        ECKChannelInfo info = group.channelInfo;
        ECKUserItem user;
        for (String userId : info.memberUids) {
            user = UserHelper.getUser(userId);
            if (CheckHelper.checkUser(user)) {
                list.add(BaseFriend.wrap(user, true));
            }
        }
        return list;
    }
}
