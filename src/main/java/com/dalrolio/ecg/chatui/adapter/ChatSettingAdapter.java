/*
 * Binds a list of setting titles, each into a row inflated from the setting item layout.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * Setting rows of the chat info screen, one title each.
 */
public class ChatSettingAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ChatSettingAdapter() {
        // A single row layout; the item's text is its only content.
        super(R.layout.ecg_chatui_item_chat_setting);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.ecg_chatui_chat_setting_title, item);
    }
}
