/*
 * Represents the GLOBAL channel, which can be built without a controller. Its name comes from a
 * fixed language key. It reports no members, with getMembers returning null and hasMember false,
 * so the base lookup is skipped.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class GlobalGroup extends BaseGroup {

    public GlobalGroup() {
        this(null);
    }

    public GlobalGroup(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.GLOBAL;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("132281");
    }

    @Override
    public List<IFriend> getMembers() {
        return null;
    }

    @Override
    public boolean hasMember() {
        return false;
    }
}
