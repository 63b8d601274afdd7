/*
 * Backs one member tile of the chat info screen. It holds the friend and a list of setting titles
 * translated up front. wrap decides the shield or unshield label from the friend's current shield
 * state. AddMemberItem reuses the tile with no friend and a "+" name.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageKey;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

/**
 * A member tile of the chat info screen; the friend of a single chat carries the chat's settings.
 */
public class BaseFriendItem implements IFriendView {
    private final IFriend friend;
    private final List<String> settings = new ArrayList<>();

    /**
     * Keys are translated once, here, so a later language change needs a new item. With no keys
     * the list stays empty and hasSetting is false.
     */
    public BaseFriendItem(IFriend friend, String... settingKeys) {
        this.friend = friend;
        for (String key : settingKeys) {
            settings.add(LanguageManager.getLangKey(key));
        }
    }

    /** The friend of a single chat, with its shield setting. */
    public static IFriendView wrap(IFriend friend) {
        // friend must not be null here. The state is read once, and the tile offers its opposite:
        // a shielded friend gets the unshield title, any other friend gets the shield title.
        boolean shield = ChatApiManager.getInstance().getFriend().isShieldFriend(friend.getFriendId());
        return new BaseFriendItem(friend, shield ? LanguageKey.KEY_UNSHIELD : LanguageKey.KEY_SHIELD);
    }

    @Override
    public IFriend getFriend() {
        return friend;
    }

    @Override
    public CharSequence getName() {
        // A null friend, as in AddMemberItem, shows an empty name instead of failing.
        return friend == null ? "" : friend.getName();
    }

    @Override
    public boolean hasSetting() {
        return !settings.isEmpty();
    }

    @Override
    public List<String> getSettings() {
        return settings;
    }

    /** The tile that opens the member choice. */
    public static class AddMemberItem extends BaseFriendItem {
        public AddMemberItem() {
            // The single null argument binds to friend and leaves the varargs empty, so this tile
            // has neither a friend nor settings.
            super(null);
        }

        @Override
        public CharSequence getName() {
            return "+";
        }
    }
}
