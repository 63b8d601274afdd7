/*
 * Wraps a pending friend request, created through BaseFriend.wrapNew. isAccept is false, and
 * accepting or refusing sends this friend's id to the chat API's friend manager.
 */
package com.cyvalia.data.model.impl.friend;

import com.lanvetor.user.ECKUserItem;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

public class NewFriend extends BaseFriend {

    public NewFriend(ECKUserItem friend) {
        super(friend);
    }

    @Override
    public boolean isAccept() {
        return false;
    }

    @Override
    public void acceptFriend() {
        ChatApiManager.getInstance().getFriend().acceptFriend(getFriendId());
    }

    @Override
    public void refuseFriend() {
        ChatApiManager.getInstance().getFriend().refuseFriend(getFriendId());
    }
}
