/*
 * Each change action has a matching ...Enable check, so the UI can ask whether adding, renaming or
 * quitting is allowed before offering it. Members come back as raw IFriend.
 */
package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * One group chat or channel as the UI sees it; T is the engine's channel controller.
 */
public interface IGroup<T> {

    T getGroup();

    String getGroupId();

    String getName();

    GroupType getType();

    boolean hasMember();

    List<IFriend> getMembers();

    boolean addMemberEnable();

    void addMember(String userId);

    void addMembers(List<String> users);

    boolean renameEnable();

    void renameGroup(String name);

    boolean quiteEnable();

    void quiteGroup();
}
