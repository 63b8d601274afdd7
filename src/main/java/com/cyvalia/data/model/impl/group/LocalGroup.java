/*
 * Represents the LOCAL channel, which can be built without a controller and reports no members,
 * with getMembers returning null and hasMember false.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.ui.manager.ConfigManager;

import java.util.List;

public class LocalGroup extends BaseGroup {

    public LocalGroup() {
        this(null);
    }

    public LocalGroup(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.LOCAL;
    }

    @Override
    public String getName() {
        // The fixed language key is resolved with an extra argument: the game language from
        // ConfigManager, passed through LanguageManager.getOriginalLangByKey.
        return LanguageManager.getLangKey("132280",LanguageManager.getOriginalLangByKey(ConfigManager.getGameLang()));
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
