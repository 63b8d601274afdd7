/*
 * Represents a COUNTRY-type channel whose members come from GroupHelper's country lookup. As
 * COUNTRY, BaseGroup forbids adding members, renaming and quitting, while the name still comes
 * from the channel info.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.cyvalia.utils.GroupHelper;
import com.dalrolio.ecg.chatui.data.model.GroupType;
import com.dalrolio.ecg.chatui.data.model.IFriend;

import java.util.List;

public class CountryGroup extends BaseGroup {

    public CountryGroup(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.COUNTRY;
    }

    @Override
    public List<IFriend> getMembers() {
        return GroupHelper.getCountryMembers(group);
    }
}
