/*
 * Wraps a user for shielding. Each isShield call asks the chat API's friend manager for the
 * current state, and shield and unshield requests are forwarded by friend id.
 */
package com.cyvalia.data.model.impl.friend;

import com.lanvetor.user.ECKUserItem;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;

public class ShieldFriend extends BaseFriend {

    public ShieldFriend(ECKUserItem friend) {
        super(friend);
    }

    @Override
    public String getName() {
        return friend == null ? null : friend.getUserInfo().userName;
    }

    @Override
    public boolean isShield() {
        return ChatApiManager.getInstance().getFriend().isShieldFriend(getFriendId());
    }

    @Override
    public void unShieldFriend() {
        ChatApiManager.getInstance().getFriend().unShieldFriend(getFriendId());
    }

    @Override
    public void shieldFriend() {
        ChatApiManager.getInstance().getFriend().shieldFriend(getFriendId());
    }
}
