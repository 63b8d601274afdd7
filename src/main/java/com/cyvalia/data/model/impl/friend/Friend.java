/*
 * Wraps a user as an accepted friend, behaving like BaseFriend except that isAccept returns true.
 */
package com.cyvalia.data.model.impl.friend;

import com.lanvetor.user.ECKUserItem;

public class Friend extends BaseFriend {

    public Friend(ECKUserItem friend) {
        super(friend);
    }

    @Override
    public boolean isAccept() {
        return true;
    }
}
