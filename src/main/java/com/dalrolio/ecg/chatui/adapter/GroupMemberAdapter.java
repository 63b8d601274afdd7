/*
 * A RecyclerView adapter that binds each IFriendView to one tile of a fixed layout; the base
 * adapter inflates the layout and calls convert for every row it binds.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

/**
 * Member tiles of the chat info screen: each member's name, and the add tile.
 */
public class GroupMemberAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    public GroupMemberAdapter() {
        super(R.layout.ecg_chatui_item_group_member);
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        // Only the name is set here, so every other view in the tile keeps what the layout gives
        // it.
        helper.setText(R.id.ecg_chatui_group_member_name, item.getName());
    }
}
