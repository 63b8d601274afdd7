/*
 * Binds each conversation view model to a swipeable row, setting its title and preview, and
 * registers the content and delete views as child clicks for the host to handle.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

/**
 * Rows of a conversation list: title and last-message preview, with a delete button that a swipe
 * reveals on the rows that can be deleted.
 */
public class ConversationAdapter extends BaseQuickAdapter<IConversationView, BaseViewHolder> {

    public ConversationAdapter() {
        super(R.layout.ecg_chatui_item_conversation);
    }

    @Override
    protected void convert(BaseViewHolder helper, IConversationView item) {
        // A row bound to another item starts closed.
        ((SwipeLayout) helper.itemView).close();
        // The delete button shows only when deleteEnable is true; both the content and delete
        // views report through the item child click listener, so the host tells them apart by view
        // id.
        helper.setText(R.id.ecg_chatui_fragment_messages_item_title, item.getTitle())
                .setText(R.id.ecg_chatui_fragment_messages_item_text, item.getContent())
                .setGone(R.id.ecg_chatui_fragment_messages_item_delete, item.deleteEnable())
                .addOnClickListener(R.id.ecg_chatui_fragment_messages_item_content,
                        R.id.ecg_chatui_fragment_messages_item_delete);
    }
}
