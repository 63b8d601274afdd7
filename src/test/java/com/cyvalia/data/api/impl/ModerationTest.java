/*
 * Robolectric test that drives shield, report and ban through ChatApiManager against the
 * ChatEngineRig's fake server. It checks both the local state and what the server recorded. A
 * peer, bob, supplies a real stored message to report and sends messages to show the effect of the
 * ban. Each test gets a new rig in setUp, which tearDown closes.
 */
package com.cyvalia.data.api.impl;

import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.manager.ChatApiManager;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.user.ECKUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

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
    public void shieldReportAndBanReachTheServerAndTheLocalLists() {
        rig.startSdk(false);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        // Type 1000 is the single-chat channel, so this lands in the conversation keyed "bob".
        bob.send(1000, rig.me, "buy gold at cheap-gold");
        // Delivery is asynchronous, so the test waits before reading the message's UUID.
        await(() -> !ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE).channelInfo.getMessageList().isEmpty());
        String messageId = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE)
                .channelInfo.getMessageList().get(0).messageUuid;

        // Shielding shows up in the local user manager and shield list at once, but reaches the
        // server later, hence the await.
        ChatApiManager.getInstance().getFriend().shieldFriend("bob");
        assertTrue(ECKUserManager.getInstance().isShieldUser("bob"));
        assertEquals("bob", ChatApiManager.getInstance().getFriend().queryShieldFriendList().getFriendList().get(0).getFriendId());
        await(() -> rig.server.shieldsOf(rig.me).contains("bob"));
        ChatApiManager.getInstance().getFriend().unShieldFriend("bob");
        assertFalse(ECKUserManager.getInstance().isShieldUser("bob"));
        await(() -> rig.server.shieldsOf(rig.me).isEmpty());

        assertTrue(ChatApiManager.getInstance().getGame().reportMessage("bob", "bob", messageId, ConversationType.SINGLE).blockingGet());
        assertTrue(ChatApiManager.getInstance().getGame().reportPhoto("bob").blockingGet());
        // The server records reports in call order: the message report first, then the photo
        // report.
        assertEquals(messageId, rig.server.reports.get(0).get("messageId"));
        assertEquals(1000, ((Number) rig.server.reports.get(0).get("channelType")).intValue());
        assertEquals("/report/photo", rig.server.reports.get(1).get("kind"));
        assertEquals("bob", rig.server.reports.get(1).get("targetUserId"));

        // Bans bob for 60 000 ms.
        assertTrue(ChatApiManager.getInstance().getGame().banMessage("bob", 60 * 1000).blockingGet());
        // While banned, bob's country-channel send is acknowledged with code 0. After the unban
        // the same kind of send gets code 1.
        assertEquals(0, code(bob.send(1, "7", "still here")));
        assertTrue(ChatApiManager.getInstance().getGame().unBanMessage("bob").blockingGet());
        assertEquals(1, code(bob.send(1, "7", "back again")));
        bob.close();
    }

    /**
     * Reads the numeric "code" field of a peer's acknowledgement map.
     */
    private static int code(Map<String, Object> ack) {
        return ((Number) ack.get("code")).intValue();
    }
}
