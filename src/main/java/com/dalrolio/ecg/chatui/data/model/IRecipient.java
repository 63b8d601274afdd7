/*
 * getRecipient returns the underlying friend, group or name as Object, so callers cast it by kind.
 */
package com.dalrolio.ecg.chatui.data.model;

/**
 * Whom a conversation is with: a friend, a group or a plain name.
 */
public interface IRecipient {

    Object getRecipient();

    String getName();

    String getRecipientId();
}
