/*
 * Type sorts messages for display, and State has a single constant. When isSpecialMessage is true,
 * getSpecialContent supplies a Spannable beside the plain getContent. Times are longs.
 */
package com.dalrolio.ecg.chatui.data.model;

import android.text.Spannable;

/**
 * One chat message as the UI sees it; getMessage() is the engine's ECKMessageInfo.
 */
public interface IMessage {

    enum Type {
        TEXT, DRAFT, AUDIO, EMOJ, MEMBER_ATTRIBUTE, TIP, DRAGON_MATE
    }

    enum State {
        PENDING
    }

    Object getMessage();

    Type getType();

    boolean isReceive();

    IFriend getSender();

    boolean isSpecialMessage();

    Spannable getSpecialContent();

    String getContent();

    long getTime();
}
