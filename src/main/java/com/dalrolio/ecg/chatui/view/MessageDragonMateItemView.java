/*
 * Shows a dragon-mate message in its own layout. The base view fills the fields it shares with
 * plain messages, then UIApi fills the card. setDragonMateContent and setDragonImage are the entry
 * points that set the card's texts and its four pictures, so changes to the layout ids must stay
 * in step with these methods.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.DragonMateMessageItem;

/**
 * A dragon-mate message: a card with a title, a text with clickable words, and four pictures
 * (the sender's dragon, the mate, the other dragon, the dragon type), filled by UIApi.
 */
public class MessageDragonMateItemView extends MessageItemView {
    public MessageDragonMateItemView(Context context) {
        super(context, R.layout.ecg_chatui_view_message_dragon_mate);
    }

    @Override
    public void setMessage(IMessage message) {
        // The base class fills the name, time and avatar first. Its content step runs only if this
        // layout holds a view with the content id.
        super.setMessage(message);
        ChatUIManager.getInstance().getUIApi().setDragonContent(this, new DragonMateMessageItem(message));
        // The whole card takes the message click, not only its text. It is wired after
        // setDragonContent, so it always ends up on the card.
        findViewById(R.id.ecg_chatui_dragon_mate_card).setOnClickListener(ChatUIManager.getInstance().getUIApi().getMessageClick(this, message));
    }

    public void setDragonMateContent(Spannable title, Spannable content) {
        ((TextView) findViewById(R.id.ecg_chatui_dragon_mate_title)).setText(title);
        TextView contentView = findViewById(R.id.ecg_chatui_dragon_mate_content);
        contentView.setText(content);
        // Without LinkMovementMethod, the clickable spans in the content would not react to taps
        // and would behave as plain text.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each argument is a drawable resource id and goes straight to setImageResource on the
     * matching picture.
     */
    public void setDragonImage(int dragonIcon, int myMate, int otherMate, int dragonType) {
        ((ImageView) findViewById(R.id.ecg_chatui_dragon_mate_icon)).setImageResource(dragonIcon);
        ((ImageView) findViewById(R.id.ecg_chatui_dragon_mate_my_mate)).setImageResource(myMate);
        ((ImageView) findViewById(R.id.ecg_chatui_dragon_mate_other_mate)).setImageResource(otherMate);
        ((ImageView) findViewById(R.id.ecg_chatui_dragon_mate_type)).setImageResource(dragonType);
    }
}
