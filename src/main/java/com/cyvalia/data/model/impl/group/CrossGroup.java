/*
 * Represents a CROSS-type channel, which may be quit but cannot be renamed or given new members.
 */
package com.cyvalia.data.model.impl.group;

import com.lanvetor.channel.ECKChannelController;
import com.dalrolio.ecg.chatui.data.model.GroupType;

public class CrossGroup extends BaseGroup {

    public CrossGroup(ECKChannelController group) {
        super(group);
    }

    @Override
    public GroupType getType() {
        return GroupType.CROSS;
    }
}
