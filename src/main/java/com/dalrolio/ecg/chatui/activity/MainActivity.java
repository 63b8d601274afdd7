/*
 * Stores the latest count passed to updateUnreadCount, replacing the previous one.
 */
package com.dalrolio.ecg.chatui.activity;

/**
 * A chat home that hosts a ConversationFragment and takes its unread count.
 */
public class MainActivity extends BaseFragmentActivity {
    private int mUnreadCount;

    public void updateUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }
}
