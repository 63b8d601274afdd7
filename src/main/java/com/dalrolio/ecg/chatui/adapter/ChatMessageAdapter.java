/*
 * Binds a conversation's messages with two row kinds: getDefItemViewType picks a dragon-mate view
 * for DRAGON_MATE messages and a plain view otherwise, onCreateDefViewHolder builds the view in
 * code, and convert hands the message to it.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.view.MessageDragonMateItemView;
import com.dalrolio.ecg.chatui.view.MessageItemView;

/**
 * The messages of one conversation, oldest first: dragon-mate messages as cards, the others as
 * text rows.
 */
public class ChatMessageAdapter extends BaseQuickAdapter<IMessage, BaseViewHolder> {
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_DRAGON_MATE = 1;

    public ChatMessageAdapter() {
        // Layout 0 because no layout is inflated; rows are built in code in onCreateDefViewHolder.
        super(0);
    }

    @Override
    protected int getDefItemViewType(int position) {
        IMessage message = getItem(position);
        // A null item falls back to the text row.
        return message != null && message.getType() == IMessage.Type.DRAGON_MATE ? TYPE_DRAGON_MATE : TYPE_TEXT;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        MessageItemView view = viewType == TYPE_DRAGON_MATE
                ? new MessageDragonMateItemView(parent.getContext()) : new MessageItemView(parent.getContext());
        return new BaseViewHolder(view);
    }

    /**
     * Each view does its own binding from the message.
     */
    @Override
    protected void convert(BaseViewHolder helper, IMessage item) {
        ((MessageItemView) helper.itemView).setMessage(item);
    }
}
