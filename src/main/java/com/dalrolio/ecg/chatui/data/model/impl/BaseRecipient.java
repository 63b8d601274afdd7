/*
 * Wraps a message target of type T behind IRecipient: a friend, a group or a bare string. Each
 * subclass maps its wrapped value to a display name and an id, and getRecipient returns the
 * wrapped value as given; a null friend or group yields null for both name and id.
 */
package com.dalrolio.ecg.chatui.data.model.impl;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IRecipient;

/**
 * 消息的接收者
 * 
 *
 */
public abstract class BaseRecipient<T> implements IRecipient
{
    /**
     * Set once by the constructor. SingleRecipient and GroupRecipient check it for null before
     * calling into it.
     */
    protected T recipient;

    public BaseRecipient(T recipient)
    {
        this.recipient = recipient;
    }

    @Override
    public T getRecipient()
    {
        return recipient;
    }

    /**
     * 
     * 单人消息
     *
     */
    public static class SingleRecipient extends BaseRecipient<IFriend>
    {
        public SingleRecipient(IFriend recipient)
        {
            super(recipient);
        }

        @Override
        public String getName()
        {
            return recipient == null ? null : recipient.getName();
        }

        @Override
        public String getRecipientId()
        {
            return recipient == null ? null : recipient.getFriendId();
        }
    }

    /**
     * 
     * 群聊天消息
     *
     */
    public static class GroupRecipient extends BaseRecipient<IGroup>
    {
        public GroupRecipient(IGroup recipient)
        {
            super(recipient);
        }

        @Override
        public String getName()
        {
            return recipient == null ? null : recipient.getName();
        }

        @Override
        public String getRecipientId()
        {
            return recipient == null ? null : recipient.getGroupId();
        }
    }

    /**
     * Plain-name target: the string itself serves as the name, and there is no id, so
     * getRecipientId returns null.
     */
    public static class Recipient extends BaseRecipient<String>
    {
        public Recipient(String recipient)
        {
            super(recipient);
        }

        @Override
        public String getName()
        {
            return recipient;
        }

        @Override
        public String getRecipientId()
        {
            return null;
        }
    }
}
