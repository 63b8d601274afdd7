/*
 * Keeps the chat's user state in memory: the current user, a cache of users keyed by id that falls
 * back to the User table, and the current user's shield list. Server data comes in through
 * updateUserInfo and setShieldUserIds. setCurrentUserInfo must run first, because switching to
 * another user clears the cache, the shield list and the channels.
 */
package com.lanvetor.user;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current user, the cache of users met in chat (backed by the User table) and the shield
 * list of the current user.
 */
public class ECKUserManager {

    private static final ECKUserManager instance = new ECKUserManager();

    private volatile ECKUserItem currentUser;
    private final Map<String, ECKUserItem> users = new ConcurrentHashMap<>();
    /**
     * Typed as Object for getShieldUserList; shieldUserItem adds ECKUserItem entries and
     * findShield casts each entry back to ECKUserItem.
     */
    private final List<Object> shieldUsers = new CopyOnWriteArrayList<>();

    public static ECKUserManager getInstance() {
        return instance;
    }

    public void setCurrentUserInfo(ECKUserInfo userInfo) {
        // A first user or a different user id wipes every per-user cache, while logging in again
        // as the same user keeps them.
        if (currentUser == null || !TextUtils.equals(currentUser.getUserInfo().userId, userInfo.userId)) {
            users.clear();
            shieldUsers.clear();
            ECKChannelManager.getInstance().clear();
        }
        currentUser = new ECKUserItem(userInfo);
        // The current user's item is also cached, so getUserItem finds it by id.
        users.put(userInfo.userId, currentUser);
    }

    public ECKUserItem getCurrentUserItem() {
        return currentUser;
    }

    public String getCurrentUserId() {
        ECKUserItem item = currentUser;
        return item == null ? null : item.getUserInfo().userId;
    }

    public int getCurrentUserServerId() {
        ECKUserItem item = currentUser;
        return item == null ? -1 : item.getUserInfo().serverId;
    }

    /**
     * From the cache, else from the database; null for a user never seen.
     */
    public ECKUserItem getUserItem(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        ECKUserItem item = users.get(userId);
        // A database hit is cached, so later lookups skip the query; a miss is not cached and is
        // queried again next time.
        if (item == null && DBManager.getInstance().isDBAvailable()) {
            ECKUserInfo info = ECKDBManager.getInstance().getUserDB().queryUser(userId);
            if (info != null) {
                item = new ECKUserItem(info);
                users.put(userId, item);
            }
        }
        return item;
    }

    public List<ECKUserItem> getUserItemList() {
        return new ArrayList<>(users.values());
    }

    /**
     * Caches a user the server told about and stores it in the User table.
     */
    public void updateUserInfo(ECKUserInfo info) {
        if (info == null || TextUtils.isEmpty(info.userId)) {
            return;
        }
        ECKUserItem item = users.get(info.userId);
        if (item == null) {
            users.put(info.userId, new ECKUserItem(info));
        } else if (item != currentUser) {
            item.setUserInfo(info);
        }
        if (DBManager.getInstance().isDBAvailable()) {
            ECKDBManager.getInstance().getUserDB().updateUser(info);
        }
    }

    /** The shielded users, as ECKUserItem. */
    public List<Object> getShieldUserList() {
        // Returns the live list, not a copy, so changes made by callers change the shield list
        // itself.
        return shieldUsers;
    }

    public boolean isShieldUser(String userId) {
        return findShield(userId) != null;
    }

    public void shieldUserItem(ECKUserItem item, String userId) {
        // An id that is already shielded is skipped, so the list holds each id at most once.
        if (item != null && !TextUtils.isEmpty(userId) && findShield(userId) == null) {
            shieldUsers.add(item);
        }
    }

    public void unshieldUserItem(String userId) {
        ECKUserItem item = findShield(userId);
        if (item != null) {
            shieldUsers.remove(item);
        }
    }

    /**
     * Replaces the shield list with the server's (users not cached get an item with the id only).
     */
    public void setShieldUserIds(List<String> userIds) {
        // The list is cleared first, so users missing from the server's list are no longer
        // shielded. For ids ["a", "b"] with only "a" known, "b" gets a new item that carries just
        // its id.
        shieldUsers.clear();
        for (String userId : userIds) {
            ECKUserItem item = getUserItem(userId);
            if (item == null) {
                ECKUserInfo info = new ECKUserInfo();
                info.userId = userId;
                item = new ECKUserItem(info);
            }
            shieldUserItem(item, userId);
        }
    }

    private ECKUserItem findShield(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (Object shielded : shieldUsers) {
            ECKUserItem item = (ECKUserItem) shielded;
            if (item.getUserInfo() != null && userId.equals(item.getUserInfo().userId)) {
                return item;
            }
        }
        return null;
    }
}
