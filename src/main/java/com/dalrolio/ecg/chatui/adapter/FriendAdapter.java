/*
 * Binds friends to rows of a name and an action view; the text comes from a fixed action string
 * or, in picker mode, from whether the id is in the shared chosen list, read afresh on each bind.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.ArrayList;

/**
 * Friend rows: the name, and a clickable action text (unshield, or the chosen mark of a picker).
 */
public class FriendAdapter extends BaseQuickAdapter<IFriend, BaseViewHolder> {
    private final String mAction;
    /**
     * Held by reference, not copied, so the picker's later changes show after a refresh.
     */
    private final ArrayList<String> mChosen;

    /**
     * @param action the action text of every row, or null for rows with no action
     * @param chosen the chosen ids of a picker (rows show a mark when chosen), or null
     */
    public FriendAdapter(String action, ArrayList<String> chosen) {
        super(R.layout.ecg_chatui_item_friend);
        mAction = action;
        mChosen = chosen;
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriend item) {
        // A chosen list wins over mAction: a chosen id shows the mark and any other shows an
        // empty, non-null text, so picker rows keep the action view visible.
        String action = mChosen == null ? mAction : (mChosen.contains(item.getFriendId()) ? "\u2713" : "");
        helper.setText(R.id.ecg_chatui_friend_item_name, item.getName())
                .setText(R.id.ecg_chatui_friend_item_action, action)
                .setGone(R.id.ecg_chatui_friend_item_action, action != null)
                .addOnClickListener(R.id.ecg_chatui_friend_item_action);
    }
}
