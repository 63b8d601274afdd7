/*
 * What a member tile needs: its friend, a display name and the localized setting titles.
 * hasSetting tells whether that list has any entries.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.data.model.IFriend;

import java.util.List;

/**
 * One member tile of a chat info screen, with the settings of that chat (setting titles).
 */
public interface IFriendView {
    IFriend getFriend();

    CharSequence getName();

    boolean hasSetting();

    List<String> getSettings();
}
