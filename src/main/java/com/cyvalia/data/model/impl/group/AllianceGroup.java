/*
 * Represents a channel of ALLIANCE type. Its name comes from a fixed language key rather than from
 * the channel info, and its members come from GroupHelper's alliance lookup. Because the type is
 * ALLIANCE, BaseGroup forbids adding members, renaming and quitting.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.cyvalia.utils.GroupHelper;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

public class AllianceGroup extends BaseGroup {

    public AllianceGroup(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.ALLIANCE;
    }

    @Override
    public String getName() {
        return LanguageManager.getLangKey("115000");
    }

    @Override
    public List<IFriend> getMembers() {
        return GroupHelper.getAllianceMembers(group);
    }
}
