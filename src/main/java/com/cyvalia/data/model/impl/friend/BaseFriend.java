/*
 * Wraps an ECKUserItem as an IFriend for the chat UI, and its static factories choose which
 * subclass does the wrapping. The base answers every status query with false or null and leaves
 * the shield, unshield, accept and refuse actions empty. It builds the display name from the
 * user's info, and subclasses override only the parts that differ.
 */
package com.cyvalia.data.model.impl.friend;

import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.List;

public abstract class BaseFriend implements IFriend<ECKUserItem> {
    protected static final String DEFAULT_NAME = "Empire";
    protected ECKUserItem friend;

    public BaseFriend(ECKUserItem friend) {
        this.friend = friend;
    }

    @Override
    public ECKUserItem getFriend() {
        return friend;
    }

    @Override
    public String getFriendId() {
        return friend.getUserInfo().userId;
    }

    @Override
    public String getName() {
        // With no user or an empty user name this returns DEFAULT_NAME. Otherwise the alliance
        // short name is put in parentheses before the name, so user "Rex" in alliance "ABC" shows
        // as "(ABC)Rex", and plain "Rex" when there is no alliance.
        if (friend == null || TextUtils.isEmpty((friend.getUserInfo().userName))) {
            return DEFAULT_NAME;
        }
        String friendName = friend.getUserInfo().userName;
        if (TextUtils.isEmpty(friend.getUserInfo().allianceShortName)) {
            return friendName;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("(").append(friend.getUserInfo().allianceShortName).append(")").append(friendName);
        return sb.toString();
    }

    @Override
    public boolean isNpc() {
        return false;
    }

    @Override
    public boolean isShield() {
        return false;
    }

    @Override
    public boolean isAccept() {
        return false;
    }

    @Override
    public boolean isSVip() {
        return false;
    }

    @Override
    public String getVip() {
        return null;
    }

    @Override
    public void createGroup(List<String> users) {
        // A null or empty list returns here, so it never reaches the chat API.
        if (users == null || users.isEmpty()) return;
        ChatApiManager.getInstance().getGroup().createGroup(users);
    }

    @Override
    public void unShieldFriend() {

    }

    @Override
    public void shieldFriend() {

    }

    @Override
    public void acceptFriend() {

    }

    @Override
    public void refuseFriend() {

    }

    @Override
    public String toString() {
        return getName();
    }

    public static BaseFriend wrap(ECKUserItem friend) {
        return wrap(friend, false);
    }

    /**
     * When isMember is true this picks MemberFriend, whose name drops the alliance tag; otherwise
     * it picks Friend, which reports isAccept as true.
     */
    public static BaseFriend wrap(ECKUserItem friend, boolean isMember) {
        return isMember ? new MemberFriend(friend) : new Friend(friend);
    }

    public static ShieldFriend wrapShield(ECKUserItem friend) {
        return new ShieldFriend(friend);
    }

    public static BaseFriend wrapNew(ECKUserItem friend) {
        return new NewFriend(friend);
    }
}
