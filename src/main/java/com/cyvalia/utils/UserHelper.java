/*
 * Reads the current user and other users from the ECK user manager's cache for the chat helpers.
 * Identity checks compare userId strings. Those checks return false or null when the current user
 * or its user info is missing.
 */
package com.cyvalia.utils;

import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;

import java.util.ArrayList;
import java.util.List;

public class UserHelper {

    /**
     * True only when the given user has user info with a non-empty id, the current user exists
     * with user info, and the two ids are equal.
     */
    public static boolean isCurrentUser(ECKUserItem user) {
        if (user == null || user.getUserInfo() == null) {
            return false;
        }
        if (TextUtils.isEmpty(user.getUserInfo().userId)) {
            return false;
        }
        ECKUserItem currentUser = getCurrentUser();
        if (currentUser == null || currentUser.getUserInfo() == null) {
            return false;
        }
        return user.getUserInfo().userId.equals(currentUser.getUserInfo().userId);
    }

    public static ECKUserItem getCurrentUser() {
        return ECKUserManager.getInstance().getCurrentUserItem();
    }

    /**
     * Returns null when there is no current user or it has no user info, so callers must handle
     * null.
     */
    public static String getCurrentUserId() {
        ECKUserItem item = getCurrentUser();
        if (item == null || item.getUserInfo() == null) {
            return null;
        }
        return item.getUserInfo().userId;
    }

    public static List<ECKUserItem> getCurrentCountryLoadUser() {
        return new ArrayList<>();
    }

    public static List<ECKUserItem> getAllianceAtMemberList() {
        return new ArrayList<>();
    }

    /**
     * 从ECK user缓存中获取用户信息
     *
     * @param userId 要查询的用户Id
     */
    public static ECKUserItem getUser(String userId) {
        return ECKUserManager.getInstance().getUserItem(userId);
    }


    /**
     * 获取ECK user缓存中的用户列表
     */
    public static List<ECKUserItem> getFriendMember() {
        return ECKUserManager.getInstance().getUserItemList();
    }

    /**
     * 仅单聊会话返回用户信息,其他会话类型返回null
     */
    public static ECKUserItem getConversationUser(String userId, int conversationType) {
        // The int code is converted with ConversationType.fromInt before the SINGLE check.
        ConversationType type = ConversationType.fromInt(conversationType);
        if (ConversationType.SINGLE != type) {
            return null;
        }
        return ECKUserManager.getInstance().getUserItem(userId);
    }


    public static List<ECKUserItem> getNewFriendList() {
        return new ArrayList<>();
    }

    public static List<String> getBlockList(){
        return new ArrayList<>();
    }
}
