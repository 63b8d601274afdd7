/*
 * Holds a caller-supplied list of friends, returning that same list reference and always reporting
 * that there is no new friend.
 */
package com.cyvalia.data.model.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import java.util.List;

public class FriendList implements IFriendList {
    private List<IFriend> friends;

    public FriendList(List<IFriend> friends) {
        this.friends = friends;
    }

    @Override
    public boolean hasNewFriend() {
        return false;
    }

    @Override
    public List<IFriend> getFriendList() {
        return friends;
    }
}
