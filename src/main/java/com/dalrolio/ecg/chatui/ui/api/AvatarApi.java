/*
 * The three overloads share one name, so the one called depends on the static type of the second
 * argument. A friend, a conversation and a group each get their own.
 */
package com.dalrolio.ecg.chatui.ui.api;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * Puts the avatar of a friend, a conversation or a group into an AvatarView (AvatarApiImpl).
 */
public interface AvatarApi {
    void setAvatar(AvatarView avatarView, IFriend friend);

    void setAvatar(AvatarView avatarView, IConversation conversation);

    void setAvatar(AvatarView avatarView, IGroup group);
}
