/*
 * Holds a caller-supplied list of groups, returned as the same reference, and a flag telling
 * whether a new group exists. Both are fixed at construction.
 */
package com.cyvalia.data.model.impl.group;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import java.util.List;

public class GroupList implements IGroupList {
    private List<IGroup> groups;
    private boolean hasNewGroup;

    public GroupList(List<IGroup> groups) {
        // When no flag is given, the list reports that there is no new group.
        this(groups, false);
    }

    public GroupList(List<IGroup> groups, boolean hasNewGroup) {
        this.groups = groups;
        this.hasNewGroup = hasNewGroup;
    }

    @Override
    public boolean hasNewGroup() {
        return hasNewGroup;
    }

    @Override
    public List<IGroup> getGroupList() {
        return groups;
    }
}
