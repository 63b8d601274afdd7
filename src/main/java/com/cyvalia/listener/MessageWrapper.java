/*
 * One shared MessageWrapper keeps a list of MessageListener objects and passes each notify call to
 * all of them in registration order. Registration ignores null and duplicates.
 */
package com.cyvalia.listener;

import com.lanvetor.channel.ECKMessageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the engine's message events (sent, received, deleted) on to every registered listener.
 */
public class MessageWrapper {

    private static final MessageWrapper instance = new MessageWrapper();

    /**
     * Copy-on-write, so a listener may register or unregister from inside a callback without
     * breaking the loop in progress; that loop still sees the list as it was when it began.
     */
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static MessageWrapper getInstance() {
        return instance;
    }

    public void registerMessageListener(MessageListener listener) {
        // contains uses equals, so a listener registered twice still gets each event only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public void notifySendSuccess(ECKMessageInfo messageInfo) {
        for (MessageListener listener : listeners) {
            listener.sendMessageSuccess(messageInfo);
        }
    }

    public void notifyReceive(ECKMessageInfo messageInfo) {
        for (MessageListener listener : listeners) {
            listener.receiveMessage(messageInfo);
        }
    }

    public void notifyDelete() {
        for (MessageListener listener : listeners) {
            listener.onMessageDelete();
        }
    }
}
