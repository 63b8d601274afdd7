/*
 * Wraps a user whose display name never carries the alliance prefix; with no user or an empty name
 * it still falls back to DEFAULT_NAME.
 */
package com.cyvalia.data.model.impl.friend;

import android.text.TextUtils;

import com.lanvetor.user.ECKUserItem;

public class MemberFriend extends BaseFriend {

    public MemberFriend(ECKUserItem friend) {
        super(friend);
    }

    @Override
    public String getName() {
        if (friend == null || TextUtils.isEmpty((friend.getUserInfo().userName))) {
            return DEFAULT_NAME;
        }
        return friend.getUserInfo().userName;
    }
}
