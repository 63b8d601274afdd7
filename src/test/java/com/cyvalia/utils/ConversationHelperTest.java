/*
 * Checks that queryAndSortConversationList puts a conversation with a message ahead of those
 * without, and that those without keep the order they were added in. ECKChannelManager is a shared
 * singleton, so it is cleared before the test and again after it to keep its controllers out of
 * other tests.
 */
package com.cyvalia.utils;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelInfo;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConversationHelperTest {

    @After
    public void tearDown() {
        ECKChannelManager.getInstance().clear();
    }

    @Test
    public void conversationsWithoutMessagesKeepTheirOrderAfterTheOthers() {
        ECKChannelManager.getInstance().clear();
        // Added as quiet1, quiet2, talk, so talk starts last and has to move up because of its
        // message.
        for (String id : new String[]{"quiet1", "quiet2", "talk"}) {
            ECKChannelManager.getInstance().addChannelController(new ECKChannelController(new ECKChannelInfo(id, ECKChannelType.GROUP)));
        }
        ECKMessageInfo message = new ECKMessageInfo();
        message.messageContent = "hi";
        // serverTime 500 gives talk a time to sort by; the two quiet channels have no message at
        // all.
        message.serverTime = 500;
        ECKChannelManager.getInstance().getChannelController("talk", ECKChannelType.GROUP).channelInfo
                .addMessageItemList(Collections.singletonList(message));

        List<String> ids = new ArrayList<>();
        for (IConversation conversation : ConversationHelper.queryAndSortConversationList()) {
            // getConversation returns the underlying ECKChannelController here, and its channel
            // info gives the id.
            ids.add(((ECKChannelController) conversation.getConversation()).channelInfo.getChannelId());
        }
        // talk first, then quiet1 and quiet2 still in insertion order.
        assertEquals("[talk, quiet1, quiet2]", ids.toString());
    }
}
