/*
 * Wraps an ECKChannelController as an IGroup for the chat UI. The id and name are read from the
 * channel info and are null when either the controller or the info is missing. Each changing
 * action first checks a permission derived from getType(), which subclasses supply, then forwards
 * to the chat API's group manager with getGroupId(). A refused action returns silently.
 */
package com.cyvalia.data.model.impl.group;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.cyvalia.utils.GroupHelper;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ECKChannelController> {
    protected ECKChannelController group;

    public BaseGroup(ECKChannelController group) {
        this.group = group;
    }

    @Override
    public ECKChannelController getGroup() {
        return group;
    }

    @Override
    public String getGroupId() {
        return group == null || group.channelInfo == null ? null : group.channelInfo.getChannelId();
    }

    @Override
    public String getName() {
        return group == null || group.channelInfo == null ? null : group.channelInfo.groupName;
    }

    @Override
    public boolean hasMember() {
        // This goes through getMembers, so subclass overrides decide membership; a null list and
        // an empty list both count as having no members.
        List<IFriend> members = getMembers();
        return members != null && !members.isEmpty();
    }

    @Override
    public List<IFriend> getMembers() {
        return GroupHelper.getGroupMembers(group);
    }

    @Override
    public boolean addMemberEnable() {
        return GroupType.GROUP == getType();
    }

    @Override
    public void addMember(String userId) {
        // A single id is wrapped in a one-element list, so the permission check and the API call
        // live only in addMembers.
        if (TextUtils.isEmpty(userId) || !addMemberEnable()) return;
        List<String> users = new ArrayList<>();
        users.add(userId);
        addMembers(users);
    }

    @Override
    public void addMembers(List<String> users) {
        if (users == null || users.isEmpty() || !addMemberEnable()) return;
        ChatApiManager.getInstance().getGroup().addMembers(getGroupId(), users);
    }

    @Override
    public boolean renameEnable() {
        return GroupType.GROUP == getType();
    }

    @Override
    public void renameGroup(String name) {
        if (!renameEnable()) return;
        if (TextUtils.isEmpty(name)) return;
        ChatApiManager.getInstance().getGroup().renameGroup(getGroupId(), name);
    }

    @Override
    public boolean quiteEnable() {
        // Only COUNTRY and ALLIANCE forbid quitting, and any other type, including GROUP, CROSS,
        // GLOBAL and LOCAL, allows it.
        return GroupType.COUNTRY != getType() && GroupType.ALLIANCE != getType();
    }

    @Override
    public void quiteGroup() {
        if (!quiteEnable()) return;
        ChatApiManager.getInstance().getGroup().quitGroup(getGroupId());
    }
}
