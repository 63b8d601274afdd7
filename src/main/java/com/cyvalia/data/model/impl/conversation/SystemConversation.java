/*
 * Merges the country and alliance conversations into one system conversation for the UI,
 * identified by ID rather than by a channel. Each getter copes with either part being null.
 */
package com.cyvalia.data.model.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;

/**
 * The system messages of the country and alliance channels as one conversation
 * ("system_conversation_id"); either part may be missing.
 */
public class SystemConversation implements IConversation {

    public static final String ID = "system_conversation_id";

    private final IConversation country;
    private final IConversation alliance;

    public SystemConversation(IConversation country, IConversation alliance) {
        this.country = country;
        this.alliance = alliance;
    }

    @Override
    public Object getConversation() {
        // The country part's channel wins. The alliance's channel is used only when there is no
        // country part, and the result is null when neither exists.
        return country != null ? country.getConversation() : alliance == null ? null : alliance.getConversation();
    }

    @Override
    public ConversationType getType() {
        return ConversationType.SYSTEM;
    }

    @Override
    public IRecipient getRecipient() {
        // A plain recipient carrying the fixed ID, not a group.
        return new BaseRecipient.Recipient(ID);
    }

    /** The newer of the two parts' last messages. */
    @Override
    public IMessage getLastMessage() {
        IMessage countryMessage = country == null ? null : country.getLastMessage();
        IMessage allianceMessage = alliance == null ? null : alliance.getLastMessage();
        if (countryMessage == null || allianceMessage == null) {
            return countryMessage == null ? allianceMessage : countryMessage;
        }
        // Ties go to the country message: if both are at time 500, the country one is returned.
        return countryMessage.getTime() >= allianceMessage.getTime() ? countryMessage : allianceMessage;
    }

    @Override
    public boolean isSingle() {
        return false;
    }
}
