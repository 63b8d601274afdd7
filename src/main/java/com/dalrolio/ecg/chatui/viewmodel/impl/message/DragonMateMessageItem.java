/*
 * Wraps a message without changes, so that UIApi.setDragonContent gets a type of its own.
 * getMessage returns the very same object.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A dragon-mate message as its card shows it (UIApi.setDragonContent).
 */
public class DragonMateMessageItem {
    private final IMessage mMessage;

    public DragonMateMessageItem(IMessage message) {
        mMessage = message;
    }

    public IMessage getMessage() {
        return mMessage;
    }
}
