/*
 * Represents an ordinary GROUP channel, the only type for which BaseGroup allows adding members
 * and renaming.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.GroupType;

public class Group extends BaseGroup {

    public Group(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.GROUP;
    }
}
