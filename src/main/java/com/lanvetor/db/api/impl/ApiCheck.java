/*
 * Static argument checks run before database work; each either returns normally or throws
 * IllegalArgumentException, so a normal return means the input has what storing or lookup needs.
 */
package com.lanvetor.db.api.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.user.ECKUserInfo;

import java.util.List;

/**
 * Argument checks of the database APIs: each throws IllegalArgumentException on what can't be
 * stored or looked up.
 */
class ApiCheck {

    static void checkChannel(ECKChannelInfo channelInfo) {
        // A channel is rejected when it is null, when its id is null or empty (TextUtils.isEmpty
        // covers both), or when it has no type.
        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType() == null) {
            throw new IllegalArgumentException("channel needs an id and a type");
        }
    }

    static void checkMessage(ECKChannelInfo channelInfo, ECKMessageInfo messageInfo) {
        // The channel is checked first, so a bad channel reports its own error even when the
        // message is also null.
        checkChannel(channelInfo);
        if (messageInfo == null) {
            throw new IllegalArgumentException("no message");
        }
    }

    static void checkMessages(ECKMessageInfo[] messages) {
        if (messages == null || messages.length == 0) {
            throw new IllegalArgumentException("no messages");
        }
    }

    static void checkMessages(List<ECKMessageInfo> messages) {
        if (messages == null || messages.isEmpty()) {
            throw new IllegalArgumentException("no messages");
        }
    }

    static void checkString(String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("empty id");
        }
    }

    static void checkUser(ECKUserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId)) {
            throw new IllegalArgumentException("user needs a userId");
        }
    }
}
