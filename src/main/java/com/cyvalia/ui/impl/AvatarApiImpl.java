/*
 * Fills an AvatarView from a friend, a conversation or a group, and falls back to the view's
 * default image whenever the data it needs is missing. The friend path and the single-conversation
 * path both end in the private ECKUserItem overload. That overload shows the default first and
 * then asks AvatarHelper to load the user's head picture URL over it. Group conversations and
 * groups only ever get the default avatar. Each public method returns without touching the view
 * when the view is null.
 */
package com.cyvalia.ui.impl;

import android.text.TextUtils;

import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.user.ECKUserItem;
import com.lanvetor.user.ECKUserManager;
import com.cyvalia.utils.AvatarHelper;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class AvatarApiImpl implements AvatarApi
{
    @Override
    public void setAvatar(AvatarView avatarView, IFriend friend)
    {
        if(avatarView == null)
            return;

        // Only the friend id is null-checked here; the object from getFriend() is cast to
        // ECKUserItem, and a null item is handled by the private overload.
        if(friend != null && friend.getFriendId() != null) {
            setAvatar(avatarView, (ECKUserItem) friend.getFriend());
        }else {
            avatarView.setDefaultAvatar();
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IConversation conversation) {
        if(avatarView == null)
            return;


        if(conversation == null){
            avatarView.setDefaultAvatar();
        }else {
            ConversationType type =  conversation.getType();
            if(ConversationType.SINGLE == type){
                IRecipient recipient = conversation.getRecipient();
                // The recipient wrapped in the conversation comes first (instanceof already
                // rejects null); otherwise the underlying channel's id is treated as the peer's
                // user id and looked up through ECKUserManager.
                if(recipient != null && recipient instanceof BaseRecipient.SingleRecipient){
                    setAvatar(avatarView, ((BaseRecipient.SingleRecipient)recipient).getRecipient());
                }else {
                    ECKChannelController channel = (ECKChannelController)conversation.getConversation();
                    if(channel != null && channel.channelInfo != null && !TextUtils.isEmpty(channel.channelInfo.getChannelId())) {
                        String userId = channel.channelInfo.getChannelId();
                        setAvatar(avatarView, ECKUserManager.getInstance().getUserItem(userId));
                    }else {
                        avatarView.setDefaultAvatar();
                    }
                }
            }else if(ConversationType.GROUP == type){
                avatarView.setDefaultAvatar();
            }else {
                avatarView.setDefaultAvatar();
            }
        }
    }

    @Override
    public void setAvatar(AvatarView avatarView, IGroup group) {

        if(avatarView == null)
            return;


        if(group == null){
            avatarView.setDefaultAvatar();
        }else {
            avatarView.setDefaultAvatar();
        }
    }

    /**
     * Resolves a user item to an image: a missing item, missing user info or empty headPicUrl
     * leaves the default avatar.
     */
    private void setAvatar(AvatarView avatarView, ECKUserItem userItem){
        if(userItem != null && userItem.getUserInfo() != null){
            String headPicture = userItem.getUserInfo().headPicUrl;
            if(TextUtils.isEmpty(headPicture)){
                avatarView.setDefaultAvatar();
            }else {
                // The default is set before the load starts so the view shows something while
                // AvatarHelper fetches the URL; the same default is also passed to the loader.
                avatarView.setDefaultAvatar();
                AvatarHelper.loadAvatar(avatarView.getAvatarView(), headPicture, avatarView.getDefaultAvatar());
            }
        }else {
            avatarView.setDefaultAvatar();
        }
    }
}
