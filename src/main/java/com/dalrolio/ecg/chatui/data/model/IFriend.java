/*
 * Callers such as IFriendList and IMessage use IFriend as a raw type, so getFriend() gives them an
 * Object. The actions declared here act on the user itself.
 */
package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * One user as the UI sees it; T is the engine's user item.
 */
public interface IFriend<T> {

    T getFriend();

    String getFriendId();

    String getName();

    boolean isNpc();

    boolean isShield();

    boolean isAccept();

    boolean isSVip();

    String getVip();

    void createGroup(List<String> users);

    void unShieldFriend();

    void shieldFriend();

    void acceptFriend();

    void refuseFriend();
}
