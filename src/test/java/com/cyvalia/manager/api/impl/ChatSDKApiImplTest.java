/*
 * Robolectric tests of the ChatSDKApi surface the game uses, with GameCalls capturing every call
 * to the game. They cover start-up, last-message and history queries returned as JSON, user
 * updates, and live messages turning into the game's last message per chat tab.
 */
package com.cyvalia.manager.api.impl;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.GameCalls;
import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.google.gson.Gson;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.channel.ECKChannelManager;
import com.lanvetor.channel.ECKMessageInfo;
import com.lanvetor.common.ECKChannelType;
import com.lanvetor.db.DBManager;
import com.lanvetor.user.ECKUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatSDKApiImplTest {
    private ChatEngineRig rig;
    private GameCalls game;
    private ChatSDKApi api;

    @Before
    public void setUp() throws Exception {
        // Installed before the rig, so calls made during start-up are recorded.
        game = GameCalls.install();
        rig = new ChatEngineRig();
        api = ChatSDKManager.getInstance().getChatSDKApi();
    }

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void initSdkOpensTheUsersDatabaseAndTellsTheGame() {
        rig.startSdk(false);

        assertTrue(DBManager.getInstance().isDBAvailable());
        // The game is told of init asynchronously, hence the await.
        await(() -> game.calls.contains("notifyChatInitFinish"));
    }

    @Test
    public void lastAndHistoryQueriesAnswerJsonAndUpdateUserChangesTheUser() {
        rig.startSdk(false);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "one");
        bob.send(1, "7", "two");
        api.sendMessage(ECKChannelType.COUNTRY.value(), null, "three", null, null, 0, null);
        List<ECKMessageInfo> country = ECKChannelManager.getInstance().getSpecialChannelController(ECKChannelType.COUNTRY).channelInfo.getMessageList();
        // Waits until the player's own message, the third, is stored and has a UUID.
        await(() -> country.size() == 3 && country.get(2).messageUuid != null);

        assertEquals("three", json(api.queryLastMessage(ECKChannelType.COUNTRY.value(), null)).get("content"));
        assertEquals("three", json(api.queryLastMessage(ChatTab.COUNTRY.value())).get("content"));
        // No single or group chat yet, so the custom tab has no last message.
        assertNull(api.queryLastMessage(ChatTab.CUSTOM.value()));
        List<Map<String, Object>> history = new Gson().fromJson(
                api.queryHistoryMessage(ECKChannelType.COUNTRY.value(), null, country.get(2).serverTime, 5, true), List.class);
        assertEquals(2, history.size());
        assertEquals("two", history.get(0).get("content"));
        assertEquals("bob", history.get(1).get("senderId"));
        // From time 0 with a limit of 2 and false: two messages, with "three" second.
        history = new Gson().fromJson(api.queryHistoryMessage(ECKChannelType.COUNTRY.value(), null, 0, 2, false), List.class);
        assertEquals(2, history.size());
        assertEquals("three", history.get(1).get("content"));

        // Only the changed name is asserted.
        api.updateUser(rig.me, "Renamed", "", 7, 1, 1, "en", 4, "WLV", "wolves", 1, "k7");
        assertEquals("Renamed", ECKUserManager.getInstance().getCurrentUserItem().getUserInfo().userName);
        bob.close();
    }

    @Test
    public void liveMessagesBecomeTheGamesLastMessage() {
        rig.startSdk(true);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        bob.send(1, "7", "one");
        // Waits for the first live message before sending the second, so the notification checked
        // below is for "two".
        await(() -> api.queryLastMessage(ChatTab.COUNTRY.value()) != null);
        bob.send(1, "7", "two");
        await(() -> game.calls.stream().anyMatch(call -> call.startsWith("notifyLastMessage") && call.contains("\"two\"")));
        assertEquals("two", json(api.queryLastMessage(ChatTab.COUNTRY.value())).get("content"));

        api.sendMessage(ECKChannelType.SINGLE.value(), "bob", "to bob", null, null, 0, null);
        // A single chat fills the custom tab's last message.
        await(() -> api.queryLastMessage(ChatTab.CUSTOM.value()) != null);
        assertEquals("to bob", json(api.queryLastMessage(ChatTab.CUSTOM.value())).get("content"));
        bob.close();
    }

    /**
     * Parses a JSON object answer into a map of its fields.
     */
    private static Map<String, Object> json(String text) {
        return new Gson().fromJson(text, Map.class);
    }
}
