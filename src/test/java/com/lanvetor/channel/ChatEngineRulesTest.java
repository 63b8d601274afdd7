/*
 * Tests engine rules on a one-to-one chat between the rig's user and a peer named bob. Each test
 * gets a fresh rig with the SDK logged in, bob connected in alliance wolves, and the SDK's
 * controller for bob's single chat. The checks look both at the controller's in-memory message
 * list and at what the message database returns for that channel.
 */
package com.lanvetor.channel;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.SharedPreManager;
import com.google.gson.Gson;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.db.ECKDBManager;
import com.lanvetor.network.ECKWebSocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatEngineRulesTest {

    private ChatEngineRig rig;
    private ChatEngineRig.Peer bob;
    private ECKChannelController single;

    @Before
    public void setUp() throws Exception {
        rig = new ChatEngineRig();
        rig.startSdk(false);
        // bob is an inner peer of this rig, so he connects to the rig's own server.
        bob = rig.new Peer("bob", "wolves");
        // The sends below with channel type 1000 and channel id bob land in this controller.
        single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
        rig.close();
    }

    @Test
    public void aMessageSentWithoutTheLinkIsKeptAsFailed() {
        // Dropping the link before sending forces the failure path.
        ECKWebSocketManager.getInstance().disconnect();
        ChatSDKManager.getInstance().getChatSDKApi().sendMessage(1000, "bob", "anyone there?", null, null, 0, null);

        // The message is listed at once, before its status settles, so the test takes its
        // reference now and watches it.
        ECKMessageInfo sent = single.channelInfo.getMessageList().get(0);
        await(() -> sent.messageStatu == ECKMessageStatu.SendFail);
        // The database must hold the failed status too.
        assertEquals(ECKMessageStatu.SendFail, ECKDBManager.getInstance().getMessageDB().queryMessageList(single.channelInfo).get(0).messageStatu);
    }

    @Test
    public void aMessageDeliveredAgainByHistoryIsKeptOnce() {
        bob.send(1000, rig.me, "only once");
        // Waits for the pushed message to arrive before the resync.
        await(() -> single.channelInfo.getMessageList().size() == 1);
        // the next sync asks for everything again
        SharedPreManager.setLong(RuntimeEnvironment.getApplication(), rig.me + "lastMsgTime", 0);
        // A one-element array lets the callback lambda set a flag that the test then reads.
        boolean[] synced = {false};
        ECKSynHistoryMsgManager.getInstance().requestHistoryMsgs(e -> synced[0] = true);
        await(() -> synced[0]);
        // With the sync time reset to 0, the server delivers the message again, yet memory and the
        // database must each still hold one copy.
        assertEquals(1, single.channelInfo.getMessageList().size());
        assertEquals(1, ECKDBManager.getInstance().getMessageDB().queryMessageList(single.channelInfo).size());
    }

    @Test
    public void historyForTheGameTopsUpFromTheDatabaseInTimeOrder() {
        bob.send(1000, rig.me, "first");
        bob.send(1000, rig.me, "second");
        bob.send(1000, rig.me, "third");
        await(() -> single.channelInfo.getMessageList().size() == 3);
        // Removing first and second from memory leaves only third there.
        single.channelInfo.getMessageList().remove(0);
        single.channelInfo.getMessageList().remove(0);

        // Asking for three from offset 0 must fill the gap from the database, oldest first; with
        // the last flag true and a count of 2, the newest come first, third then second.
        assertEquals("[first, second, third]", contents(ChatSDKManager.getInstance().getChatSDKApi().queryHistoryMessage(1000, "bob", 0, 3, false)));
        assertEquals("[third, second]", contents(ChatSDKManager.getInstance().getChatSDKApi().queryHistoryMessage(1000, "bob", 0, 2, true)));
    }

    /**
     * Parses the JSON array the API returns and lists each message's content, for example [first,
     * second].
     */
    private static String contents(String json) {
        List<String> contents = new ArrayList<>();
        for (Object message : new Gson().fromJson(json, List.class)) {
            contents.add((String) ((Map<?, ?>) message).get("content"));
        }
        return contents.toString();
    }
}
