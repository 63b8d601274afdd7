/*
 * Holds groups as raw IGroup with a hasNewGroup flag, in the same shape as IFriendList.
 */
package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

public interface IGroupList {

    boolean hasNewGroup();

    List<IGroup> getGroupList();
}
