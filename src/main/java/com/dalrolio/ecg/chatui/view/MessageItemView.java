/*
 * Fills one message row from an IMessage. Name and avatar come from the sender, the time text and
 * content come from UIApi, and the avatar picture comes from AvatarApi, which ChatUIManager must
 * already hold. Both getters are read on every bind, so binding before ChatUIManager.init fails.
 * Subclasses reuse the binding with their own layout.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * One message of a conversation: the sender's avatar and name, the time and the text, on the left
 * for others' messages and on the right for the user's own. A click on the text goes to UIApi's
 * message click (quick actions), on another's avatar to the game's player view.
 */
public class MessageItemView extends LinearLayout {
    private IMessage mMessage;

    public MessageItemView(Context context) {
        this(context, R.layout.ecg_chatui_view_message_item);
    }

    /**
     * Subclass layouts must contain the name, time and avatar ids, because setMessage uses them
     * without a null check. The content view is optional.
     */
    protected MessageItemView(Context context, int layoutId) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }

    public IMessage getMessage() {
        return mMessage;
    }

    public void setMessage(final IMessage message) {
        mMessage = message;
        ChatUIManager ui = ChatUIManager.getInstance();
        // Received messages line up at the start and the user's own at the end. The bubble
        // background below follows the same test.
        setGravity(message.isReceive() ? Gravity.START : Gravity.END);
        TextView name = findViewById(R.id.ecg_chatui_message_name);
        // A message without a sender shows an empty name instead of failing.
        name.setText(message.getSender() == null ? null : message.getSender().getName());
        ((TextView) findViewById(R.id.ecg_chatui_message_time)).setText(ui.getUIApi().getTime(message.getTime()));
        AvatarView avatar = findViewById(R.id.ecg_chatui_message_avatar);
        // The sender is passed through as is, even when it is null.
        ui.getAvatarApi().setAvatar(avatar, message.getSender());
        // The listener is explicitly cleared for the user's own messages. A row reused from a
        // received message would otherwise keep opening the earlier sender's player view.
        avatar.setOnClickListener(!message.isReceive() ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatApiManager.getInstance().getGame().showPlayer(message.getSender());
            }
        });
        TextView content = findViewById(R.id.ecg_chatui_message_content);
        // A layout without a content view, such as a card layout, skips the bubble, the text and
        // the click.
        if (content != null) {
            content.setBackgroundResource(message.isReceive() ? R.drawable.ecg_chatui_bubble_left : R.drawable.ecg_chatui_bubble_right);
            content.setText(ui.getUIApi().getMessageContent(message));
            content.setOnClickListener(ui.getUIApi().getMessageClick(this, message));
        }
    }
}
