/*
 * Checks the history sync that runs at login. Bob sends messages to the country channel, to a
 * group and to the rig's user before the SDK starts, and each must appear in its channel once the
 * SDK logs in. A stub game bridge records the game calls that carry a parameter, so the test can
 * see what was passed to the game. The sync time stored in shared preferences must end at the last
 * message's time.
 */
package com.lanvetor.channel;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.SharedPreManager;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.lanvetor.ChatEngineRig;
import com.lanvetor.common.ECKChannelType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.lanvetor.ChatEngineRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ECKSynHistoryMsgManagerTest {

    private ChatEngineRig rig;
    /**
     * Each entry is a function name and its parameter joined by a space.
     */
    private final List<String> toGame = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        rig = new ChatEngineRig();
        // Only callVoidFun with a parameter is recorded; the string calls answer null.
        UnityManager.getInstance().setFunCall(new UnityFunCall() {
            public String callStringFun(String funName) {
                return null;
            }

            public String callStringFun(String funName, String param) {
                return null;
            }

            public void callVoidFun(String funName) {
            }

            public void callVoidFun(String funName, String param) {
                toGame.add(funName + " " + param);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The bridge is a singleton, so the stub is removed to keep it out of later tests.
        UnityManager.getInstance().setFunCall(null);
        rig.close();
    }

    @Test
    public void loginSyncsTheMessagesSentWhileAway() {
        Map<String, Object> group = new HashMap<>();
        group.put("groupId", "g-raid");
        group.put("name", "Raid");
        group.put("owner", "bob");
        group.put("members", Arrays.asList("bob", rig.me));
        // The group is registered on the server, with both users as members, before anyone chats
        // in it.
        rig.server.groups.put("g-raid", group);
        ChatEngineRig.Peer bob = rig.new Peer("bob", "wolves");
        // These are sent before the SDK starts, so they can only reach the user through the login
        // sync; channel type 1 with id 7 is the country channel checked below.
        bob.send(1, "7", "while you were away");
        bob.send(2000, "g-raid", "raid at nine");
        // The ack's msg.time comes back as a Double from Gson and is cut to a long to compare with
        // the stored sync time.
        long last = ((Number) ((Map<?, ?>) bob.send(1000, rig.me, "last words").get("msg")).get("time")).longValue();

        // true turns on last-message notification, which the game-call checks below rely on.
        rig.startSdk(true);

        ECKChannelController single = ECKChannelManager.getInstance().getChannelController("bob", ECKChannelType.SINGLE);
        // The sync is asynchronous, so the test waits for the single chat to fill.
        await(() -> !single.channelInfo.getMessageList().isEmpty());
        assertEquals("last words", single.channelInfo.getMessageList().get(0).messageContent);
        assertEquals("while you were away", ECKChannelManager.getInstance()
                .getSpecialChannelController(ECKChannelType.COUNTRY).channelInfo.getMessageList().get(0).messageContent);
        ECKChannelInfo raid = ECKChannelManager.getInstance().getChannelController("g-raid", ECKChannelType.GROUP).channelInfo;
        assertEquals("raid at nine", raid.getMessageList().get(0).messageContent);
        // The group name and members must match the group record registered above.
        assertEquals("Raid", raid.groupName);
        assertEquals(Arrays.asList("bob", rig.me), raid.memberUids);
        assertEquals(last, SharedPreManager.getLong(RuntimeEnvironment.getApplication(), rig.me + "lastMsgTime"));
        // Exactly one game call with a parameter is expected, and it carries the last private
        // message; on failure the recorded calls are shown.
        assertTrue(toGame.toString(), toGame.size() == 1 && toGame.get(0).contains("last words"));
        // The CUSTOM tab's last message must be the private one as well.
        assertTrue(ChatSDKManager.getInstance().getChatSDKApi().queryLastMessage(ChatTab.CUSTOM.value()).contains("last words"));
        bob.close();
    }
}
