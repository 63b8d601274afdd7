/*
 * Holds the users that FriendApi's list queries return, with a hasNewFriend flag beside them.
 */
package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

public interface IFriendList {

    boolean hasNewFriend();

    List<IFriend> getFriendList();
}
