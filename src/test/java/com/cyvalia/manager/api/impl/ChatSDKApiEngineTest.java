/*
 * End-to-end Robolectric tests of the chat SDK against ChatEngineRig's fake server. They cover
 * start-up, sending to and receiving from each channel type, and restoring stored chats after a
 * restart. The helpers check that each sent message reaches SendSuccess and gets a UUID, and read
 * the newest message from a channel controller.
 */
package com.cyvalia.manager.api.impl;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelController;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.common.ECKMessageStatu;
import com.lanvetor.globalconfig.ECKGlobalConfig;
import com.lanvetor.manager.ECKSwitchManager;
import com.lanvetor.network.ECKWebSocketManager;
import com.lanvetor.user.ECKUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatSDKApiEngineTest {

    /**
     * A fresh rig per test, closed in tearDown.
     */
    private ChatEngineRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ChatEngineRig();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void initSdkFetchesSwitchesAndConfigThenConnects() {
        // Config and shields are seeded before startSdk, because start-up fetches them from the
        // server.
        rig.server.config.put("debugMode", true);
        rig.server.config.put("showSystemMessage", true);
        rig.server.shieldsOf(rig.me).add("troll");

        rig.startSdk(false);

        assertTrue(ECKSwitchManager.getInstance().isDebugMode());
        assertTrue(ECKGlobalConfig.getInstance().showSystemMessage);
        assertTrue(ECKUserManager.getInstance().isShieldUser("troll"));
        assertEquals("Me", rig.server.users.get(rig.me).get("userName"));
        // Room keys pair a channel type with a channel ID: country 1 with "7", alliance 2 with
        // "7_wolves".
        assertTrue(rig.server.rooms.get("1/7").contains(rig.me));
        assertTrue(rig.server.rooms.get("2/7_wolves").contains(rig.me));
        // the country and alliance channels exist, so a conversation with anyone can be opened
        assertEquals(2, ECKChannelManager.getInstance().getChannelList().size());
        assertNotNull(ChatApiManager.getInstance().getConversation().queryConversation("stranger", ConversationType.SINGLE.value()));
    }

    @Test
    public void sendsToEachChannelAndReceivesOthersOnTheRightOne() {
        rig.startSdk(false);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        // The group exists only on the server. The client learns of it when it first sends there.
        String group = createGroup(rig.me, "bob");

        send(ECKChannelType.COUNTRY, null, "hello kingdom");
        send(ECKChannelType.ALLIANCE, null, "hello wolves");
        send(ECKChannelType.SINGLE, "bob", "hello bob");
        send(ECKChannelType.GROUP, group, "hello group");
        // The group message is sent last, so once it has been pushed the earlier pushes can be
        // read directly.
        await(() -> bob.pushed(2000, "hello group") != null);
        assertEquals("7", bob.pushed(1, "hello kingdom").get("channelId"));
        assertEquals("7_wolves", bob.pushed(2, "hello wolves").get("channelId"));
        // A single chat's channel ID joins both user IDs, for example "me_bob".
        assertEquals(rig.me + "_bob", bob.pushed(1000, "hello bob").get("channelId"));
        assertEquals(group, bob.pushed(2000, "hello group").get("channelId"));

        // Bob addresses rig.me, but the message must land in the local channel keyed "bob".
        bob.send(1, "7", "from bob to kingdom");
        bob.send(2, "7_wolves", "from bob to wolves");
        bob.send(1000, rig.me, "from bob to me");
        bob.send(2000, group, "from bob to group");
        ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        ECKChannelController groupChannel = ECKChannelManager.getInstance().getChannelController(group, ECKChannelType.GROUP);
        // Waiting for the group message, the last one bob sends, before reading the other
        // channels.
        await(() -> last(groupChannel).messageContent.equals("from bob to group"));
        assertEquals("from bob to me", last(single).messageContent);
        assertEquals("from bob to kingdom", last(special(ECKChannelType.COUNTRY)).messageContent);
        assertEquals("from bob to wolves", last(special(ECKChannelType.ALLIANCE)).messageContent);
        // Bob's profile is fetched from the server, which names him "Name of bob".
        assertEquals("Name of bob", ECKUserManager.getInstance().getUserItem("bob").getUserInfo().userName);
        bob.close();
    }

    @Test
    public void storedSingleAndGroupChatsComeBackAfterARestart() {
        rig.startSdk(false);
        String group = createGroup(rig.me, "bob");
        send(ECKChannelType.SINGLE, "bob", "hello bob");
        send(ECKChannelType.GROUP, group, "hello group");

        // a new process on the same database, and the server has nothing new
        ECKWebSocketManager.getInstance().disconnect();
        ECKChannelManager.getInstance().clear();
        rig.server.messages.clear();
        rig.startSdk(false);

        // Four conversations: country, alliance, bob and the group, all read back from the
        // database.
        assertEquals(4, ChatApiManager.getInstance().getConversation().queryConversationList().getConversationList().size());
        String last = ChatSDKManager.getInstance().getChatSDKApi().queryLastMessage(ECKChannelType.GROUP.value(), group);
        // The message text is the failure message, so a mismatch prints the JSON that was
        // returned.
        assertTrue(String.valueOf(last), String.valueOf(last).contains("\"hello group\""));
    }

    /**
     * The first member becomes owner. The ID is always "g-test", so a second call replaces the
     * first group.
     */
    private String createGroup(String... members) {
        Map<String, Object> group = new java.util.HashMap<>();
        group.put("groupId", "g-test");
        group.put("owner", members[0]);
        group.put("members", Arrays.asList((Object[]) members));
        rig.server.groups.put("g-test", group);
        return "g-test";
    }

    private void send(ECKChannelType type, String id, String content) {
        // Special channels get a null ID. The last argument attaches extra JSON to the message.
        ChatSDKManager.getInstance().getChatSDKApi().sendMessage(type.value(), id, content, null, null, 0, "{\"vip\":1}");
        // Country and alliance live in special controllers, while single and group controllers are
        // looked up by ID.
        ECKChannelController controller = ECKChannelManager.isSpecialChannel(type) ? special(type)
                : ECKChannelManager.getInstance().getChannelController(id, type);
        ECKMessageInfo sent = last(controller);
        assertEquals(content, sent.messageContent);
        // The UUID is checked only after the server has confirmed the send.
        await(() -> sent.messageStatu == ECKMessageStatu.SendSuccess);
        assertNotNull(sent.messageUuid);
    }

    private static ECKChannelController special(ECKChannelType type) {
        return ECKChannelManager.getInstance().getSpecialChannelController(type);
    }

    /**
     * Throws when the channel has no messages.
     */
    private static ECKMessageInfo last(ECKChannelController controller) {
        List<ECKMessageInfo> list = controller.channelInfo.getMessageList();
        return list.get(list.size() - 1);
    }
}
