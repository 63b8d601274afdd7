/*
 * Ties each main-screen tab to the fixed integer the game expects. The id is stored explicitly, so
 * reordering the constants leaves it unchanged.
 */
package com.dalrolio.ecg.chatui.ui.model;

/**
 * The tabs of the main chat screen. The value is the tab id the game uses (queryLastMessage,
 * notifyCurrentChatTab); the position of a tab on screen is ChatTabManager's.
 */
public enum ChatTab {
    COUNTRY(0), ALLIANCE(1), CUSTOM(2);

    private final int value;

    ChatTab(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
